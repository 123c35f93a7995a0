/*
 * Maps a metadata-extractor Canon makernote directory onto the program's common ExifTag fields.
 * The constructor passes the directory class to DirectoryTagMapper, and populate chains builder
 * calls: two tags are copied as descriptions, the first camera-settings focus-mode code is
 * translated to a label, and the subject distance goes through mapDistance.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.CanonMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class CanonMakernoteMapping extends DirectoryTagMapper<CanonMakernoteDirectory> {

    public CanonMakernoteMapping() {
        super(CanonMakernoteDirectory.class);
    }

    /**
     * Each call in the chain returns the builder so the next one can be attached, and the calls
     * run in the order written.
     */
    @Override
    public void populate(GenericTagBuilder<CanonMakernoteDirectory> builder) {
        // Tags 149 and 174 are read through the directory's description, so the
        // library's formatted text lands in LENS and COLOR_TEMPERATURE.
        builder.putDescription(CanonMakernoteDirectory.TAG_LENS_MODEL, ExifTag.LENS)
                .putDescription(CanonMakernoteDirectory.TAG_COLOR_TEMPERATURE, ExifTag.COLOR_TEMPERATURE)
                .putIntegerAs(CanonMakernoteDirectory.CameraSettings.TAG_FOCUS_MODE_1, ExifTag.FOCUS_MODE, integer -> {
                    // The switch covers codes 0 to 6 and the larger values 16, 256, 257, 512 and
                    // 519; any other code, such as 7 or 255, falls to the default and yields
                    // "Unknown".
                    String focusMode;
                    switch (integer) {
                        case 0:
                            focusMode = "One-shot AF";
                            break;
                        case 1:
                            focusMode = "AI Servo AF";
                            break;
                        case 2:
                            focusMode = "AI Focus AF";
                            break;
                        case 3:
                            // Codes 3 and 6 both give a manual-focus label, so the raw code is
                            // kept in parentheses to keep the two labels distinct.
                            focusMode = "Manual Focus (3)";
                            break;
                        case 4:
                            focusMode = "Single";
                            break;
                        case 5:
                            focusMode = "Continuous";
                            break;
                        case 6:
                            focusMode = "Manual Focus (6)";
                            break;
                        case 16:
                            focusMode = "Pan Focus";
                            break;
                        case 256:
                            focusMode = "AF + MF";
                            break;
                        case 257:
                            focusMode = "Live View";
                            break;
                        case 512:
                            focusMode = "Movie Snap Focus";
                            break;
                        case 519:
                            focusMode = "Movie Servo AF";
                            break;
                        default:
                            focusMode = "Unknown";
                    }
                    return focusMode;
                })
                .mapDistance(CanonMakernoteDirectory.FocalLength.TAG_SUBJECT_DISTANCE, ExifTag.SUBJECT_DISTANCE);
    }
}
