/*
 * Translates the focusing-mode code of a Casio type 1 makernote directory into a readable
 * FOCUS_MODE label through a single putIntegerAs mapping.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.CasioType1MakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class CasioType1MakernoteMapping extends DirectoryTagMapper<CasioType1MakernoteDirectory> {

    public CasioType1MakernoteMapping() {
        super(CasioType1MakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<CasioType1MakernoteDirectory> builder) {
        builder.putIntegerAs(CasioType1MakernoteDirectory.TAG_FOCUSING_MODE, ExifTag.FOCUS_MODE, integer -> {
            String focusMode;
            // Only codes 2, 3, 4, 5 and 7 have labels; 0, 1, 6 and any code above 7 fall to the
            // default, so a value of 6 reads as "Unknown" rather than raising an error.
            switch (integer) {
                case 2:
                    focusMode = "Macro";
                    break;
                case 3:
                    focusMode = "Auto focus";
                    break;
                case 4:
                    focusMode = "Manual focus";
                    break;
                case 5:
                    focusMode = "Infinity";
                    break;
                case 7:
                    focusMode = "Spot AF";
                    break;
                default:
                    focusMode = "Unknown";
            }
            return focusMode;
        });
    }
}
