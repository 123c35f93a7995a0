/*
 * Maps four tags of a Panasonic makernote directory: lens type, color temperature and image
 * stabilization are copied as strings into LENS, COLOR_TEMPERATURE and IMAGE_STABILIZATION, and
 * the focus-mode code is turned into a FOCUS_MODE label. All four calls are chained on the same
 * builder, and only the focus mode goes through a conversion table.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.PanasonicMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class PanasonicMakernoteMapping extends DirectoryTagMapper<PanasonicMakernoteDirectory> {

    public PanasonicMakernoteMapping() {
        super(PanasonicMakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<PanasonicMakernoteDirectory> builder) {
        builder.putStringTags(PanasonicMakernoteDirectory.TAG_LENS_TYPE, ExifTag.LENS)
                .putStringTags(PanasonicMakernoteDirectory.TAG_COLOR_TEMP_KELVIN, ExifTag.COLOR_TEMPERATURE)
                .putStringTags(PanasonicMakernoteDirectory.TAG_IMAGE_STABILIZATION, ExifTag.IMAGE_STABILIZATION)
                .putIntegerAs(PanasonicMakernoteDirectory.TAG_FOCUS_MODE, ExifTag.FOCUS_MODE, integer -> {
                    String focusMode;
                    // The table starts at 1, so code 0 returns "Unknown", as do 3 and anything
                    // above 8; codes 6, 7 and 8 yield the short forms "AF-S", "AF-C" and "AF-F".
                    switch (integer) {
                        case 1:
                            focusMode = "Auto Focus";
                            break;
                        case 2:
                            focusMode = "Manual Focus";
                            break;
                        case 4:
                            focusMode = "Auto, Focus Button";
                            break;
                        case 5:
                            focusMode = "Auto, Continuous";
                            break;
                        case 6:
                            focusMode = "AF-S";
                            break;
                        case 7:
                            focusMode = "AF-C";
                            break;
                        case 8:
                            focusMode = "AF-F";
                            break;
                        default:
                            focusMode = "Unknown";
                    }
                    return focusMode;
                });
    }
}
