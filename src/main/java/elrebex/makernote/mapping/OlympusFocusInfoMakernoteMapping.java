/*
 * Maps two tags of the Olympus focus-info makernote directory: image stabilization is copied as a
 * string into IMAGE_STABILIZATION, and the auto-focus code is turned into a FOCUS_MODE label.
 * Together with the equipment mapping it fills the lens, stabilization and focus fields for these
 * makernotes.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.OlympusFocusInfoMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class OlympusFocusInfoMakernoteMapping extends DirectoryTagMapper<OlympusFocusInfoMakernoteDirectory> {

    public OlympusFocusInfoMakernoteMapping() {
        super(OlympusFocusInfoMakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<OlympusFocusInfoMakernoteDirectory> builder) {
        builder.putStringTags(OlympusFocusInfoMakernoteDirectory.TagImageStabilization, ExifTag.IMAGE_STABILIZATION)
                .putIntegerAs(OlympusFocusInfoMakernoteDirectory.TagAutoFocus, ExifTag.FOCUS_MODE,
                        integer -> {
                            String focusMode;
                            // Unlike the Panasonic table, here 0 means manual and 1 means auto;
                            // any other code returns "Unknown".
                            switch (integer) {
                                case 0:
                                    focusMode = "Manual Focus";
                                    break;
                                case 1:
                                    focusMode = "Auto Focus";
                                    break;
                                default:
                                    focusMode = "Unknown";
                            }
                            return focusMode;
                        });
    }
}
