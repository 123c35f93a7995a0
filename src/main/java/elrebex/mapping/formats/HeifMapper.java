/*
 * Maps the HEIF image rotation to ElreBexTag.ORIENTATION through Orientation::fromValue, the same
 * key the IFD0 mapper fills from TAG_ORIENTATION.
 */
package elrebex.mapping.formats;

import com.drew.metadata.heif.HeifDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.enums.Orientation;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tags.GenericTagBuilder;

public final class HeifMapper extends DirectoryTagMapper<HeifDirectory> {

    public HeifMapper() {
        super(HeifDirectory.class);
    }

    @Override
    public void populate(GenericTagBuilder<HeifDirectory> tagBuilder) {
        tagBuilder.putIntegerAs(HeifDirectory.TAG_IMAGE_ROTATION, ElreBexTag.ORIENTATION, Orientation::fromValue);
    }

}
