/*
 * Feeds the FOCUS_MODE output of a Casio type 2 makernote from two directory tags, each with its
 * own integer-to-label table. The first table only tells normal from macro, while the second names
 * manual, lock, single-area, multi-area and other modes, so the label "Macro" can come from code 1
 * of the first tag or code 2 of the second.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.CasioType2MakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class CasioType2MakernoteMapping extends DirectoryTagMapper<CasioType2MakernoteDirectory> {

    public CasioType2MakernoteMapping() {
        super(CasioType2MakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<CasioType2MakernoteDirectory> builder) {
        // Both mappings target ExifTag.FOCUS_MODE; the two lambdas are independent and share no
        // state.
        builder.putIntegerAs(CasioType2MakernoteDirectory.TAG_FOCUS_MODE_1, ExifTag.FOCUS_MODE, integer -> {
                    String focusMode;
                    // Any code other than 0 or 1, such as 2, returns "Unknown" from this first
                    // table.
                    switch (integer) {
                        case 0:
                            focusMode = "Normal";
                            break;
                        case 1:
                            focusMode = "Macro";
                            break;
                        default:
                            focusMode = "Unknown";
                    }
                    return focusMode;
                })
                .putIntegerAs(CasioType2MakernoteDirectory.TAG_FOCUS_MODE_2, ExifTag.FOCUS_MODE, integer -> {
                    String focusMode;
                    // Codes 4 and 7 are not listed and fall to "Unknown", as does any code above
                    // 8.
                    switch (integer) {
                        case 0:
                            focusMode = "Manual";
                            break;
                        case 1:
                            focusMode = "Focus Lock";
                            break;
                        case 2:
                            focusMode = "Macro";
                            break;
                        case 3:
                            focusMode = "Single-Area Auto Focus";
                            break;
                        case 5:
                            focusMode = "Infinity";
                            break;
                        case 6:
                            focusMode = "Multi-Area Auto Focus";
                            break;
                        case 8:
                            focusMode = "Super Macro";
                            break;
                        default:
                            focusMode = "Unknown";
                    }
                    return focusMode;
                });
    }
}
