/*
 * Converts the focus-mode code in a Kodak makernote directory into a FOCUS_MODE label; it is the
 * only mapping this class registers.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.KodakMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class KodakMakernoteMapping extends DirectoryTagMapper<KodakMakernoteDirectory> {

    public KodakMakernoteMapping() {
        super(KodakMakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<KodakMakernoteDirectory> builder) {
        builder.putIntegerAs(KodakMakernoteDirectory.TAG_FOCUS_MODE, ExifTag.FOCUS_MODE, integer -> {
            String focusMode;
            // Code 1 is not listed, so only 0 and 2 get names, and 1 returns "Unknown" along with
            // every other value.
            switch (integer) {
                case 0:
                    focusMode = "Normal";
                    break;
                case 2:
                    focusMode = "Macro";
                    break;
                default:
                    focusMode = "Unknown";
            }
            return focusMode;
        });
    }
}
