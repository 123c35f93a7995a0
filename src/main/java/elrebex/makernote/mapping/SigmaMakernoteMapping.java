/*
 * Copies two Sigma makernote tags as strings, the auto-focus mode into FOCUS_MODE and the lens
 * range into LENS, with no conversion table.
 */
package elrebex.makernote.mapping;

import com.drew.metadata.exif.makernotes.SigmaMakernoteDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tags.GenericTagBuilder;
import elrebex.model.tag.ExifTag;

public final class SigmaMakernoteMapping extends DirectoryTagMapper<SigmaMakernoteDirectory> {

    public SigmaMakernoteMapping() {
        super(SigmaMakernoteDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<SigmaMakernoteDirectory> builder) {
        builder.putStringTags(SigmaMakernoteDirectory.TAG_AUTO_FOCUS_MODE, ExifTag.FOCUS_MODE)
                .putStringTags(SigmaMakernoteDirectory.TAG_LENS_RANGE, ExifTag.LENS);
    }
}
