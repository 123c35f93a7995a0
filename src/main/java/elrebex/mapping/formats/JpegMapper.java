/*
 * Copies the JPEG frame height and width as integers to ElreBexTag.IMAGE_HEIGHT and IMAGE_WIDTH,
 * through the GenericTagBuilder that the inherited convert creates.
 */
package elrebex.mapping.formats;

import com.drew.metadata.jpeg.JpegDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tags.GenericTagBuilder;

public final class JpegMapper extends DirectoryTagMapper<JpegDirectory> {

    public JpegMapper() {
        super(JpegDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<JpegDirectory> tagBuilder) {
        // Records the frame dimensions under the ElreBexTag keys only.
        tagBuilder.putIntegers(JpegDirectory.TAG_IMAGE_HEIGHT, ElreBexTag.IMAGE_HEIGHT)
                .putIntegers(JpegDirectory.TAG_IMAGE_WIDTH, ElreBexTag.IMAGE_WIDTH);
    }
}
