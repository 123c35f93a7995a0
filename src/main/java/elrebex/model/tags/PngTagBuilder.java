/*
 * Builder for a PNG directory that reads dates from the file's textual entries. It finds the first
 * text entry with a given key and stores its value as a date if the value parses.
 */
package elrebex.model.tags;

import com.drew.lang.KeyValuePair;
import com.drew.metadata.StringValue;
import com.drew.metadata.png.PngDirectory;
import elrebex.model.MediaItem;
import elrebex.model.tag.Tag;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Optional;

public class PngTagBuilder extends DirectoryTagBuilder<PngDirectory, PngTagBuilder>
    {

        public PngTagBuilder(OptionalDirectory<PngDirectory> directory, MediaItem mediaItem)
            {
                super(directory, mediaItem);
            }

        public static PngTagBuilder of(PngDirectory dir, MediaItem mediaItem)
            {
                return new PngTagBuilder(OptionalDirectory.of(dir), mediaItem);
            }

        public <U> PngTagBuilder putTextDate(String textKey, Tag destination)
            {
                findText(textKey).ifPresent(v -> {
                    // The text must be an ISO offset date-time; any other text is skipped, so the
                    // rest of the file is still read. The offset is discarded.
                    try {
                        // Example: "2021-03-04T10:15:30+01:00" is stored as 2021-03-04T10:15:30.
                        // The value goes through putTag, so an existing date is kept, unlike in
                        // putEarliestDate.
                        LocalDateTime date = OffsetDateTime.parse(v).toLocalDateTime();
                        putToAll(date, destination);
                    } catch (DateTimeParseException e) {
                        // no date from this entry
                    }
                });
                return this;
            }

        private Optional<String> findText(String key)
            {
                // Key matching is exact and case-sensitive, and only the first matching entry is
                // used; a file with no textual data gives empty.
                return this.getDirectory().<KeyValuePair>readList(PngDirectory.TAG_TEXTUAL_DATA).flatMap(l -> l.stream().filter(t -> t.getKey().equals(key)).findFirst())
                        .map(KeyValuePair::getValue).map(StringValue::toString);
            }
    }
