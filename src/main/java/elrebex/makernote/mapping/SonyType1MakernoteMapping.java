/*
 * Maps a Sony type 1 makernote directory onto the common fields: color temperature and image
 * stabilisation are copied as strings, and two different focus-mode tags are each translated by
 * their own table into FOCUS_MODE. The two tables do not agree on codes, so the same label can
 * come from different numbers; for example "AF-S" is code 2 of the first tag but code 1 of the
 * second.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.SonyType1MakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class SonyType1MakernoteMapping extends DirectoryTagMapper<SonyType1MakernoteDirectory> {

    public SonyType1MakernoteMapping() {
        super(SonyType1MakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<SonyType1MakernoteDirectory> builder) {
        builder.putStringTags(SonyType1MakernoteDirectory.TAG_COLOR_TEMPERATURE, ExifTag.COLOR_TEMPERATURE)
                .putStringTags(SonyType1MakernoteDirectory.TAG_IMAGE_STABILISATION, ExifTag.IMAGE_STABILIZATION)
                .putIntegerAs(SonyType1MakernoteDirectory.TAG_FOCUS_MODE, ExifTag.FOCUS_MODE, integer -> {
                    String focusMode;
                    // Codes 1 and 5 are absent from this table and give "Unknown", as does
                    // anything above 7; code 0 is manual focus.
                    switch (integer) {
                        case 0:
                            focusMode = "Manual Focus";
                            break;
                        case 2:
                            focusMode = "AF-S";
                            break;
                        case 3:
                            focusMode = "AF-C";
                            break;
                        case 4:
                            focusMode = "AF-A";
                            break;
                        case 6:
                            focusMode = "DMF";
                            break;
                        case 7:
                            focusMode = "AF-D";
                            break;
                        default:
                            focusMode = "Unknown";
                    }
                    return focusMode;
                })
                .putIntegerAs(SonyType1MakernoteDirectory.TAG_FOCUS_MODE_2, ExifTag.FOCUS_MODE, integer -> {
                    String focusMode;
                    // This second table has no manual-focus entry; codes 0 and 3 and anything
                    // above 4 return "Unknown".
                    switch (integer) {
                        case 1:
                            focusMode = "AF-S";
                            break;
                        case 2:
                            focusMode = "AF-C";
                            break;
                        case 4:
                            focusMode = "Permanent AV";
                            break;
                        default:
                            focusMode = "Unknown";
                    }
                    return focusMode;
                });
    }
}
