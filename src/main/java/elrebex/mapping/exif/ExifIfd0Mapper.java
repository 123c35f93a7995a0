package elrebex.mapping.exif;

import com.drew.metadata.exif.ExifIFD0Directory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.enums.Orientation;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.ExifTag;
import elrebex.model.tags.GenericTagBuilder;

/**
 * Maps tags from the ExifIFD0Directory instances.
 */
public final class ExifIfd0Mapper extends DirectoryTagMapper<ExifIFD0Directory> {
    
    public ExifIfd0Mapper() {
        super(ExifIFD0Directory.class);
    }
    
    @Override
    public void populate(GenericTagBuilder<ExifIFD0Directory> builder) {
        // TAG_ORIENTATION is read twice: as a description under ExifTag.ORIENTATION and as an
        // integer turned into an Orientation under ElreBexTag.ORIENTATION.
        builder.putDescription(ExifIFD0Directory.TAG_ARTIST, ExifTag.ARTIST)
                .putDescription(ExifIFD0Directory.TAG_ORIENTATION, ExifTag.ORIENTATION)
                .putDescription(ExifIFD0Directory.TAG_Y_RESOLUTION, ExifTag.Y_RESOLUTION)
                .putDescription(ExifIFD0Directory.TAG_X_RESOLUTION, ExifTag.X_RESOLUTION)
                .putStringTags(ExifIFD0Directory.TAG_SOFTWARE, ExifTag.SOFTWARE)
                .putStringTags(ExifIFD0Directory.TAG_MAKE, ExifTag.MAKE)
                .putStringTags(ExifIFD0Directory.TAG_MODEL, ExifTag.MODEL)
                .putStringTags(ExifIFD0Directory.TAG_COPYRIGHT, ExifTag.COPYRIGHT)
                .putStringTags(ExifIFD0Directory.TAG_IMAGE_DESCRIPTION, ExifTag.DESCRIPTION)
                .putIntegerAs(ExifIFD0Directory.TAG_ORIENTATION, ElreBexTag.ORIENTATION, Orientation::fromValue);
    }
}
