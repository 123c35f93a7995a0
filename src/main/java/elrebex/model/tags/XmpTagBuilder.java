/*
 * Builder for an XMP directory that reads values by property name through an XmpPropertyReader,
 * rather than by numeric key, while keeping the numeric-key methods it inherits.
 */
package elrebex.model.tags;

import com.drew.metadata.xmp.XmpDirectory;
import elrebex.model.MediaItem;
import elrebex.model.tag.Tag;

import java.util.function.Function;
import java.util.function.UnaryOperator;

public final class XmpTagBuilder extends DirectoryTagBuilder<XmpDirectory, XmpTagBuilder>
    {

        private final XmpPropertyReader reader;

        private XmpTagBuilder(OptionalDirectory<XmpDirectory> directory, MediaItem mediaItem)
            {
                super(directory, mediaItem);
                // The get cannot fail, because OptionalDirectory.of has already rejected a null
                // directory.
                this.reader = new XmpPropertyReader(this, directory.getDirectory().get());
            }

        public static XmpTagBuilder of(XmpDirectory dir, MediaItem mediaItem)
            {
                return new XmpTagBuilder(OptionalDirectory.of(dir), mediaItem);
            }

        public XmpTagBuilder putXmpString(final String propertyName, final Tag targetTag)
            {
                // The found text is stored as is, and only if the tag has no value yet.
                this.reader.findProperty(propertyName).ifPresent(text -> putTag(targetTag, text));
                return this;
            }

        public <U> XmpTagBuilder putXmpAs(final String propertyName, final Tag targetTag, final Function<String, U> mapper)
            {
                return this.putXmpMapped(propertyName, targetTag, mapper, null);
            }

        public <U> XmpTagBuilder putXmpMapped(final String propertyName, final Tag targetTag, final Function<String, U> mapper,
                final UnaryOperator<String> toTextMapper)
            {
                // The reader's findProperty serves as the value reader, so the mapping, text and
                // first-value-wins rules match the numeric-key variants.
                return this.mapTag(reader::findProperty, propertyName, targetTag, mapper, toTextMapper);
            }

        public XmpTagBuilder putXmpEdited(final String propertyName, final Tag targetTag, UnaryOperator<String> toTextMapper)
            {
                return putXmpMapped(propertyName, targetTag, Function.identity(), toTextMapper);
            }
    }
