/*
 * Registers one mapping for Samsung type 2 makernotes, taking the lens type tag into LENS as a
 * string.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.SamsungType2MakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class SamsungType2MakernoteMapping extends DirectoryTagMapper<SamsungType2MakernoteDirectory> {

    public SamsungType2MakernoteMapping() {
        super(SamsungType2MakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<SamsungType2MakernoteDirectory> builder) {
        // No focus, stabilization or color temperature tag is read from this directory.
        builder.putStringTags(SamsungType2MakernoteDirectory.TagLensType, ExifTag.LENS);
    }
}
