package elrebex.model.tags;

import com.drew.metadata.Directory;
import elrebex.model.MediaItem;

public class GenericTagBuilder<D extends Directory> extends DirectoryTagBuilder<D, GenericTagBuilder<D>>
    {

        protected GenericTagBuilder(OptionalDirectory<D> directory, MediaItem imageFile)
            {
                super(directory, imageFile);
            }

        /**
         * The directory must be non-null, or the OptionalDirectory constructor throws.
         */
        public static <D extends Directory> GenericTagBuilder<D> of(D dir, MediaItem imageFile)
            {
                return new GenericTagBuilder<D>(OptionalDirectory.of(dir), imageFile);
            }
    }
