package elrebex.model.tags;

import com.drew.metadata.Directory;
import elrebex.model.MediaItem;
import elrebex.model.tag.Tag;

public class GenericTagBuilder<D extends Directory> extends DirectoryTagBuilder<D, GenericTagBuilder<D>>
    {

        protected GenericTagBuilder(OptionalDirectory<D> directory, MediaItem mediaItem)
            {
                super(directory, mediaItem);
            }

        /**
         * The directory must be non-null, or the OptionalDirectory constructor throws.
         */
        public static <D extends Directory> GenericTagBuilder<D> of(D dir, MediaItem mediaItem)
            {
                return new GenericTagBuilder<D>(OptionalDirectory.of(dir), mediaItem);
            }

        /**
         * A distance held in centimetres, stored in metres with the " m" unit, e.g. 250 gives
         * "2.5 m", like the EXIF subject distance.
         */
        public GenericTagBuilder<D> mapDistance(int exifKey, Tag tag)
            {
                return putIntegerAs(exifKey, tag, centimetres -> centimetres / 100.0 + " m");
            }
    }
