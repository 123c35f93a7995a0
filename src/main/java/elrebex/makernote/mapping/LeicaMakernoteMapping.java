/*
 * Registers one mapping for Leica makernotes, copying the directory's color temperature tag as a
 * string into COLOR_TEMPERATURE.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.LeicaMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class LeicaMakernoteMapping extends DirectoryTagMapper<LeicaMakernoteDirectory> {

    public LeicaMakernoteMapping() {
        super(LeicaMakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<LeicaMakernoteDirectory> builder) {
        // No focus or lens tag is read from this directory type.
        builder.putStringTags(LeicaMakernoteDirectory.TAG_COLOR_TEMPERATURE, ExifTag.COLOR_TEMPERATURE);
    }
}
