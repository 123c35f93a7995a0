/*
 * Registers one mapping for the Olympus equipment makernote directory, carrying its lens type tag
 * into LENS as a string.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.OlympusEquipmentMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class OlympusEquipmentMakernoteMapping extends DirectoryTagMapper<OlympusEquipmentMakernoteDirectory> {

    public OlympusEquipmentMakernoteMapping() {
        super(OlympusEquipmentMakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<OlympusEquipmentMakernoteDirectory> builder) {
        // Only the lens field is drawn from this directory; focus mode and stabilization are
        // mapped from the focus-info directory by OlympusFocusInfoMakernoteMapping.
        builder.putStringTags(OlympusEquipmentMakernoteDirectory.TAG_LENS_TYPE, ExifTag.LENS);
    }
}
