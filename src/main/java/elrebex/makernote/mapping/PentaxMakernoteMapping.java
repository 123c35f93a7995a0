/*
 * Maps a Pentax makernote's focus mode into FOCUS_MODE from the directory's description text
 * rather than the raw code, expanding one label.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.PentaxMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class PentaxMakernoteMapping extends DirectoryTagMapper<PentaxMakernoteDirectory> {

    public PentaxMakernoteMapping() {
        super(PentaxMakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<PentaxMakernoteDirectory> builder) {
        builder.putDescriptionAs(PentaxMakernoteDirectory.TAG_FOCUS_MODE, ExifTag.FOCUS_MODE, string -> {
            String mode;
            // Only a description equal to "Auto" becomes "Auto Focus"; every other description,
            // such as "Manual", is returned unchanged.
            switch (string) {
                case "Auto":
                    mode = "Auto Focus";
                    break;
                default:
                    mode = string;
            }
            return mode;
        });
    }
}
