/*
 * Records on the MediaItem whether an EXIF thumbnail can be located and, if so, its offset, length
 * and compression. It writes to the item directly instead of through the builder's put methods,
 * using the builder only to reach the item and directory.
 */
package elrebex.mapping.exif;

import com.drew.metadata.exif.ExifThumbnailDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.MediaItem;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tags.GenericTagBuilder;

/**
 * Special case mapping for thumbnail data found in images.
 */
public class ExifThumbnailMapper extends DirectoryTagMapper<ExifThumbnailDirectory> {

    public ExifThumbnailMapper() {
        super(ExifThumbnailDirectory.class);
    }
    
    @Override
    public void populate(GenericTagBuilder<ExifThumbnailDirectory> builder) {
        MediaItem item = builder.getMediaItem();
        // orElseThrow throws NoSuchElementException when the builder holds no directory.
        ExifThumbnailDirectory directory = builder.getDirectory().getDirectory().orElseThrow();
        // All three tags must be present; if any one is missing, the offset, length and
        // compression tags stay unset.
        boolean available = directory.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH) && 
                directory.containsTag(ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET) &&
                directory.containsTag(ExifThumbnailDirectory.TAG_COMPRESSION);
        
        // The flag is written in both cases, so false is stored too.
        item.setTag(ElreBexTag.THUMBNAIL_AVAILABLE, available);
        
        if (available) {
            item.setTag(ElreBexTag.THUMBNAIL_OFFSET, directory.getInteger(ExifThumbnailDirectory.TAG_THUMBNAIL_OFFSET))
                .setTag(ElreBexTag.THUMBNAIL_LENGTH, directory.getInteger(ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH))
                .setTag(ElreBexTag.THUMBNAIL_COMPRESSION, directory.getInteger(ExifThumbnailDirectory.TAG_COMPRESSION));
        }
    }
}
