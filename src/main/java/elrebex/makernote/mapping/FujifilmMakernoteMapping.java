/*
 * Copies a Fujifilm makernote's color temperature tag to COLOR_TEMPERATURE as a string and turns
 * its focus-mode code into a FOCUS_MODE label, with both registrations chained on the one builder.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.FujifilmMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class FujifilmMakernoteMapping extends DirectoryTagMapper<FujifilmMakernoteDirectory> {

    public FujifilmMakernoteMapping() {
        super(FujifilmMakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<FujifilmMakernoteDirectory> builder) {
        builder.putStringTags(FujifilmMakernoteDirectory.TAG_COLOR_TEMPERATURE, ExifTag.COLOR_TEMPERATURE)
                .putIntegerAs(FujifilmMakernoteDirectory.TAG_FOCUS_MODE, ExifTag.FOCUS_MODE, integer -> {
                    String focusMode;
                    // Only 0 and 1 are recognised; every other code, negative ones included, maps
                    // to "Unknown".
                    switch (integer) {
                        case 0:
                            focusMode = "Auto Focus";
                            break;
                        case 1:
                            focusMode = "Manual Focus";
                            break;
                        default:
                            focusMode = "Unknown";
                    }
                    return focusMode;
                });
    }
}
