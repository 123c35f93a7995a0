/*
 * Binds a mapper to the Nikon type 1 makernote directory without registering any tag mappings.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.NikonType1MakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;

public final class NikonType1MakernoteMapping extends DirectoryTagMapper<NikonType1MakernoteDirectory> {

    public NikonType1MakernoteMapping() {
        super(NikonType1MakernoteDirectory.class);
    }

    /**
     * The body is empty, so populate adds nothing to the builder and no ExifTag field is filled
     * from this directory.
     */
    @Override
    public void populate(GenericTagBuilder<NikonType1MakernoteDirectory> builder) {
    }
}
