/*
 * Writes values into a media item's tags for the builder subclasses, storing each value under the
 * tag's root tag. A value is stored only when the root tag is empty or an override rule accepts
 * it, and mapTag can add a display text.
 */
package elrebex.model.tags;

import elrebex.model.MediaItem;
import elrebex.model.tag.Tag;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public abstract class TagBuilder<DM extends TagBuilder<DM>>
    {
        private MediaItem mediaItem;

        public TagBuilder(MediaItem mediaItem)
            {
                this.mediaItem = Objects.requireNonNull(mediaItem, "MediaItem must be non null");
            }

        public MediaItem getMediaItem()
            {
                return mediaItem;
            }

        protected <U> void putTag(final Tag tag, U value)
            {
                putTagOverriding(tag, value, null);
            }

        protected <U> void putTagOverriding(final Tag tag, U value, ValueOverride<U> override)
            {
                // Null values, including null mapper results, are dropped without touching the
                // tag.
                if (value == null)
                    {
                        return;
                    }

                Tag parentTag = tag.getRootTag();
                Optional<U> oldValue = mediaItem.getTag(parentTag);

                // Without an override, the first stored value wins. Example: the root tag holds 5
                // and the new value is 7; with no override 5 stays, and with an override returning
                // true, 7 is stored.
                if (oldValue.isEmpty() || override != null && override.override(oldValue.get(), value))
                    {
                        mediaItem.setTag(parentTag, value);
                    }
            }

        protected <K, U, V> DM mapTag(final Function<K, Optional<V>> valueReader, K searchValue, final Tag tag, Function<V, U> mapper,
                Function<V, String> toTextMapper)
            {
                valueReader.apply(searchValue).ifPresent(v ->
                    {
                        U value = mapper == null ? (U) v : mapper.apply(v);
                        putTagOverriding(tag, value, null);

                        // The text comes from the raw value v, not the mapped one. It is set on
                        // the tag itself rather than its root, even when the value above was not
                        // stored.
                        if (toTextMapper != null)
                            {
                                String text = toTextMapper.apply(v);
                                if (text != null)
                                    {
                                        mediaItem.setTextTag(tag, text);
                                    }
                            }
                    });
                return (DM) this;
            }
    }
