/*
 * Registers one mapping for Leica type 5 makernotes, taking the lens model tag as a string into
 * the common LENS field.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.LeicaType5MakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class LeicaType5MakernoteMapping extends DirectoryTagMapper<LeicaType5MakernoteDirectory> {

    public LeicaType5MakernoteMapping() {
        super(LeicaType5MakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<LeicaType5MakernoteDirectory> builder) {
        // This is the only source of LENS for this directory; no other tag is mapped here.
        builder.putStringTags(LeicaType5MakernoteDirectory.TagLensModel, ExifTag.LENS);
    }
}
