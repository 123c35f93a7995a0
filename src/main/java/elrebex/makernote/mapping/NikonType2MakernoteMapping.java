/*
 * Maps a Nikon type 2 makernote's lens tag to LENS as a string and its AF type string to
 * FOCUS_MODE, rewriting one value on the way.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.NikonType2MakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class NikonType2MakernoteMapping extends DirectoryTagMapper<NikonType2MakernoteDirectory> {

    public NikonType2MakernoteMapping() {
        super(NikonType2MakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<NikonType2MakernoteDirectory> builder) {
        builder.putStringTags(NikonType2MakernoteDirectory.TAG_LENS, ExifTag.LENS)
                .putStringAs(NikonType2MakernoteDirectory.TAG_AF_TYPE, ExifTag.FOCUS_MODE, string -> {
                    String mode;
                    // Only the exact, case-sensitive string "MANUAL" is rewritten to "Manual
                    // Focus"; any other value, "manual" in lower case included, passes through as
                    // is.
                    switch (string) {
                        case "MANUAL":
                            mode = "Manual Focus";
                            break;
                        default:
                            mode = string;
                    }
                    return mode;
                });
    }
}
