/*
 * Builder for a GPS directory that adds one step: handing the directory's decoded location to a
 * consumer the caller supplies.
 */
package elrebex.model.tags;

import com.drew.lang.GeoLocation;
import com.drew.metadata.exif.GpsDirectory;
import elrebex.model.MediaItem;
import elrebex.model.tag.Tag;

import java.util.function.BiConsumer;

public class GpsTagBuilder extends DirectoryTagBuilder<GpsDirectory, GpsTagBuilder>
    {

        public GpsTagBuilder(OptionalDirectory<GpsDirectory> directory, MediaItem mediaItem)
            {
                super(directory, mediaItem);
            }

        public static GpsTagBuilder of(GpsDirectory dir, MediaItem mediaItem)
            {
                return new GpsTagBuilder(OptionalDirectory.of(dir), mediaItem);
            }

        public <U> GpsTagBuilder putGeoLocation(BiConsumer<GeoLocation, BiConsumer<Tag, U>> locationConsumer)
            {
                // A null location from getGeoLocation is mapped to empty, so the consumer is not
                // called. The consumer receives putTag as its writer, so tags that are already set
                // keep their values.
                this.getDirectory().getDirectory().map(GpsDirectory::getGeoLocation).ifPresent(loc -> {
                    locationConsumer.accept(loc, this::putTag);
                });
                return this;
            }
    }
