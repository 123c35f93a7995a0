package elrebex.mapping.formats;

import com.drew.metadata.png.PngDirectory;

import elrebex.mapping.ConvertingTagMapper;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.SharedTag;
import elrebex.model.tags.PngTagBuilder;

public class PngMapper extends ConvertingTagMapper<PngDirectory, PngTagBuilder> {
	
    public PngMapper() {
        super(PngDirectory.class, PngTagBuilder::of);
    }

    @Override
    public void populate(PngTagBuilder tagBuilder) {
        // DIGITIZED_DATETIME is given both the chunk modification time and the "date:modify" text
        // entry; which one wins depends on the earliest-date handling in PngTagBuilder. Width and
        // height go to both the shared and the ElreBexTag keys.
        tagBuilder
            .putEarliestDate(PngDirectory.TAG_LAST_MODIFICATION_TIME, SharedTag.DIGITIZED_DATETIME)
            .putTextDate("date:create", SharedTag.ORIGINAL_DATETIME)
            .putTextDate("date:modify", SharedTag.DIGITIZED_DATETIME)
            .putIntegers(PngDirectory.TAG_IMAGE_WIDTH, SharedTag.WIDTH, ElreBexTag.IMAGE_WIDTH)
            .putIntegers(PngDirectory.TAG_IMAGE_HEIGHT, SharedTag.HEIGHT, ElreBexTag.IMAGE_HEIGHT);
    }
}
