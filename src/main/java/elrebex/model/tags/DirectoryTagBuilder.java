/*
 * Copies values from one metadata-extractor directory into a media item's tags through chained
 * calls. Each put method reads one or two keys through OptionalDirectory and returns the builder
 * as its concrete subtype DM. A read that finds no value writes nothing. Writes go through
 * TagBuilder, so a tag that already holds a value keeps it, except in the two date methods, which
 * replace a stored date with an earlier one. The Mapped variants also store a display text
 * computed from the raw value read.
 */
package elrebex.model.tags;

import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import elrebex.model.MediaItem;
import elrebex.model.tag.Tag;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public abstract class DirectoryTagBuilder<D extends Directory, DM extends DirectoryTagBuilder<D, DM>> extends TagBuilder<DM>
    {
        /**
         * Always wraps a present directory, since OptionalDirectory rejects a null one.
         */
        private OptionalDirectory<D> directory;

        protected DirectoryTagBuilder(OptionalDirectory<D> directory, MediaItem mediaItem)
            {
                super(mediaItem);
                this.directory = Objects.requireNonNull(directory, "OptionalDirectory must be non null");
            }

        public OptionalDirectory<D> getDirectory()
            {
                return directory;
            }

        // an existing date is only replaced by an earlier one
        @SafeVarargs
        public final DM putEarliestDate(int exifKey, Tag... tags)
            {
                // Example: with 2021-05-01T10:00 stored and 2021-04-30T08:00 read, the stored
                // value is replaced, but reading 2021-05-02 keeps the old one. A tag with no value
                // takes any date.
                this.directory.consumeDate(exifKey, date -> {
                    for (Tag tag : tags)
                        {
                            putTagOverriding(tag, date, DirectoryTagBuilder::isEarlier);
                        }
                });
                // Unchecked cast to the self type; it holds as long as each subclass passes itself
                // as DM.
                return (DM) this;
            }

        private static boolean isEarlier(LocalDateTime oldValue, LocalDateTime newValue)
            {
                return newValue.isBefore(oldValue);
            }

        @SafeVarargs
        public final DM putDateIf(int exifKey, Predicate<LocalDateTime> predicate, Tag... tags)
            {
                // Dates the predicate rejects are dropped before any write; accepted ones follow
                // the same earlier-wins rule as putEarliestDate.
                this.directory.readDate(exifKey).filter(predicate).ifPresent(date -> {
                    for (Tag tag : tags)
                        {
                            putTagOverriding(tag, date, DirectoryTagBuilder::isEarlier);
                        }
                });
                return (DM) this;
            }

        public DM putStringTags(int exifKey, Tag... tags)
            {
                // Blank strings are skipped and the rest are stripped before being written to
                // every tag; tags that already hold a value keep it.
                this.directory.consumeTrimmedString(exifKey, text -> putToAll(text, tags));
                return (DM) this;
            }

        public <U> DM putStringAs(int exifKey, final Tag tag, Function<String, U> mapper)
            {
                // Same as putStringMapped, but without a display text.
                return this.putStringMapped(exifKey, tag, mapper, null);
            }

        public <U> DM putStringMapped(final int exifKey, final Tag tag, final Function<String, U> mapper, final UnaryOperator<String> toTextMapper)
            {
                // Unlike putStringTags, the raw string is neither stripped nor checked for blanks
                // before mapper and toTextMapper see it.
                return this.<Integer, U, String>mapTag(this.directory::readString, exifKey, tag, mapper, toTextMapper);
            }

        public DM putStringEdited(final int exifKey, final Tag tag, UnaryOperator<String> toTextMapper)
            {
                return putStringMapped(exifKey, tag, Function.identity(), toTextMapper);
            }

        public DM putDescription(int exifKey, final Tag tag)
            {
                // Stores the library's description text for the key, stripped, and skips blank
                // ones.
                this.directory.consumeDescription(exifKey, value -> this.putTag(tag, value));
                return (DM) this;
            }

        public <U> DM putDescriptionMapped(final int exifKey, final Tag tag, final Function<String, U> mapper, final UnaryOperator<String> toTextMapper)
            {
                // Mapper and toTextMapper receive the description text unstripped.
                return this.<Integer, U, String>mapTag(this.directory::readDescription, exifKey, tag, mapper, toTextMapper);
            }

        public <U> DM putDescriptionAs(final int exifKey, final Tag tag, Function<String, U> mapper)
            {
                return this.putDescriptionMapped(exifKey, tag, mapper, null);
            }

        public DM putDescriptionEdited(final int exifKey, final Tag tag, UnaryOperator<String> toTextMapper)
            {
                return this.putDescriptionMapped(exifKey, tag, Function.identity(), toTextMapper);
            }

        public DM putIntegerFallback(final int primaryKey, final int fallbackKey, final Tag targetTag)
            {
                // The fallback key is read only when the primary key has no value, so a 0 read
                // from the primary key still wins.
                this.directory.readInteger(primaryKey).or(() -> this.directory.readInteger(fallbackKey)).ifPresent(value -> this.putTag(targetTag, value));
                return (DM) this;
            }

        public DM putIntegers(int exifKey, final Tag... tags)
            {
                this.directory.consumeInteger(exifKey, value -> putToAll(value, tags));
                return (DM) this;
            }

        public <U> DM putIntegerAs(final int exifKey, final Tag tag, final Function<Integer, U> mapper)
            {
                return this.putIntegerMapped(exifKey, tag, mapper, null);
            }

        public <U> DM putIntegerMapped(final int exifKey, final Tag tag, final Function<Integer, U> mapper, final Function<Integer, String> toTextMapper)
            {
                return this.<Integer, U, Integer>mapTag(this.directory::readInteger, exifKey, tag, mapper, toTextMapper);
            }

        public DM putLongs(int exifKey, final Tag... tags)
            {
                this.directory.consumeLong(exifKey, value -> putToAll(value, tags));
                return (DM) this;
            }

        /**
         * Writes the value to each tag in turn. Tags that share a root tag get only the first
         * write, because putTag keeps an existing value.
         */
        protected <E> void putToAll(E value, Tag... tags)
            {
                for (Tag tag : tags)
                    {
                        this.putTag(tag, value);
                    }
            }

        public <U> DM putLongMapped(final int exifKey, final Tag tag, final Function<Long, U> mapper, final Function<Long, String> toTextMapper)
            {
                return this.<Integer, U, Long>mapTag(this.directory::readLong, exifKey, tag, mapper, toTextMapper);
            }

        public <U> DM putLongAs(final int exifKey, final Tag tag, final Function<Long, U> mapper)
            {
                return this.putLongMapped(exifKey, tag, mapper, null);
            }

        public DM putLongFallback(final int primaryKey, final int fallbackKey, final Tag targetTag)
            {
                // As in putIntegerFallback, the fallback is read only when the primary key yields
                // nothing.
                this.directory.readLong(primaryKey).or(() -> this.directory.readLong(fallbackKey)).ifPresent(value -> this.putTag(targetTag, value));
                return (DM) this;
            }

        public DM putDoubles(int exifKey, final Tag... tags)
            {
                this.directory.consumeDouble(exifKey, value -> putToAll(value, tags));
                return (DM) this;
            }

        public <U> DM putDoubleMapped(final int exifKey, final Tag tag, final Function<Double, U> mapper, final Function<Double, String> toTextMapper)
            {
                return this.<Integer, U, Double>mapTag(this.directory::readDouble, exifKey, tag, mapper, toTextMapper);
            }

        public <U> DM putDoubleAs(final int exifKey, final Tag tag, final Function<Double, U> mapper)
            {
                // Same outcome as putDoubleMapped with no text: a null mapper result is turned
                // into an empty Optional and writes nothing.
                this.directory.readDouble(exifKey).map(mapper::apply).ifPresent(value -> this.putTag(tag, value));
                return (DM) this;
            }

        public DM putBytes(int exifKey, final Tag tag)
            {
                this.directory.consumeBytes(exifKey, value -> putTag(tag, value));
                return (DM) this;
            }

        /**
         * Both functions turn the Rational into a String, one for the stored value and one for the
         * display text.
         */
        public DM putRationalMapped(final int exifKey, final Tag tag, final Function<Rational, String> mapper, final Function<Rational, String> toTextMapper)
            {
                return this.<Integer, String, Rational>mapTag(this.directory::readRational, exifKey, tag, mapper, toTextMapper);
            }

        public <U> DM putBytesAs(final int exifKey, final Tag tag, final Function<byte[], U> mapper)
            {
                // Passes null as the text mapper, so only the mapped value is stored.
                return this.<Integer, U, byte[]>mapTag(this.directory::readBytes, exifKey, tag, mapper, null);
            }

        public DM putBoolean(int exifKey, final Tag tag)
            {
                this.directory.consumeBoolean(exifKey, value -> putTag(tag, value));
                return (DM) this;
            }

        public <T, R> DM putPair(final Tag primary, final Tag secondary, final Function<T, R> combiner)
            {
                // Reads the current value of primary from the media item, not from the directory,
                // and stores combiner's result under secondary. Nothing is written when primary is
                // unset or secondary already has a value.
                return this.<Tag, R, T>mapTag(this.getMediaItem()::getTag, primary, secondary, combiner, null);
            }

        @SuppressWarnings("unchecked")
        private <R, T> DM combineTags(final int firstExifKey, final int secondExifKey, final Tag targetTag, final BiFunction<T, T, R> mapper,
                final Function<Integer, Optional<T>> valueReader)
            {
                // The reader ignores its argument, so null is passed as the search value. It
                // yields a value only when both keys are present and mapper returns non-null.
                // Example: first key present, second missing, gives empty and no write.
                return this.<Object, R, R>mapTag(unused ->
                    {
                        Optional<T> primary = valueReader.apply(firstExifKey);
                        Optional<T> secondary = valueReader.apply(secondExifKey);

                        if (primary.isPresent() && secondary.isPresent())
                            {
                                return Optional.ofNullable(mapper.apply(primary.get(), secondary.get()));
                            }
                        return Optional.empty();
                    }, null, targetTag, Function.identity(), null);
            }

        public <R> DM putCombinedStrings(final int firstExifKey, final int secondExifKey, final Tag targetTag, final BiFunction<String, String, R> mapper)
            {
                // Each string is stripped, but blank strings still reach the mapper.
                return combineTags(firstExifKey, secondExifKey, targetTag, mapper, key -> this.directory.readString(key).map(String::strip));
            }

        public <R> DM putCombinedIntegers(final int firstExifKey, final int secondExifKey, final Tag targetTag, final BiFunction<Integer, Integer, R> mapper)
            {
                return combineTags(firstExifKey, secondExifKey, targetTag, mapper, key -> this.getDirectory().readInteger(key));
            }

        public <R> DM putCombinedDoubles(final int firstExifKey, final int secondExifKey, final Tag targetTag, final BiFunction<Double, Double, R> mapper)
            {
                return combineTags(firstExifKey, secondExifKey, targetTag, mapper, key -> this.getDirectory().readDouble(key));
            }

        @SuppressWarnings("unchecked")
        public <V, R> DM putCombinedTags(final Tag primaryTag, final Tag secondaryTag, final Tag targetTag, final BiFunction<V, V, R> mapper)
            {
                // Same both-present rule as combineTags, but the two values are read from the
                // media item. The casts to V are unchecked, so V must match the types actually
                // stored.
                return this.<Object, R, R>mapTag(object ->
                    {
                        MediaItem file = this.getMediaItem();
                        Optional<?> primary = file.getTag(primaryTag);
                        Optional<?> secondary = file.getTag(secondaryTag);

                        if (primary.isPresent() && secondary.isPresent())
                            {
                                return Optional.ofNullable(mapper.apply((V) primary.get(), (V) secondary.get()));
                            }
                        return Optional.empty();
                    }, null, targetTag, Function.identity(), null);
            }
    }
