/*
 * Copies test media into a temporary folder with a fixed modification time, reads them through
 * MetadataProcessor.processAll, and checks the dates, years, sortability and exposure text that
 * result. The tests change the date source for files without an EXIF date on the shared settings
 * object, and restoreDefault resets it after each test so that one test's choice does not reach
 * the next.
 */
package elrebex.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elrebex.model.ApplicationProperties;
import elrebex.model.MediaItem;
import elrebex.model.enums.DateSource;
import elrebex.model.tag.ExifTag;
import elrebex.model.tag.SharedTag;
import elrebex.profile2.ColumnSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading a file's tags: the date used for files without an EXIF date (the Options setting "noexifdate"), the exposure time. */
class MetadataProcessorTest {

    @TempDir
    Path dir;

    /**
     * The singleton's settings object is what the processor consults, so a change made here
     * affects what processAll does.
     */
    private final ApplicationProperties settings = ColumnSettings.getInstance().getSettings();

    private MediaItem item(String resource) throws Exception {
        Path source = Path.of(MetadataProcessorTest.class.getResource(resource).toURI());
        Path file = Files.copy(source, dir.resolve(source.getFileName()));
        // The copy gets a known modification time in the system time zone, which the
        // modification-date source must then report back as a local date and time.
        Files.setLastModifiedTime(file, FileTime.from(LocalDateTime.of(2020, 2, 3, 4, 5, 6).atZone(ZoneId.systemDefault()).toInstant()));
        return MediaItem.create(file);
    }

    private MediaItem read(String resource) throws Exception {
        // Runs processAll with no listener and returns the single item read.
        return MetadataProcessor.processAll(List.of(item(resource)), null).get(0);
    }

    @AfterEach
    void restoreDefault() {
        // Runs after every test, whether it passed or failed, and sets FILE_CREATION_DATE.
        settings.setNoExifDate(DateSource.FILE_CREATION_DATE);
    }

    @Test
    void modificationDateStandsInForAMissingExifDate() throws Exception {
        settings.setNoExifDate(DateSource.FILE_MODIFICATION_DATE);
        MediaItem png = read("/media/sub/image.png");
        assertEquals(LocalDateTime.of(2020, 2, 3, 4, 5, 6), png.getDateTag(SharedTag.ORIGINAL_DATETIME).orElseThrow());
        // The digitized year comes from the same replacement date as the original date when the
        // PNG has no date of its own.
        assertEquals("2020", png.getStringTag(SharedTag.DIGITIZED_YEAR).orElseThrow());
        // A file that has an EXIF date keeps its own year instead of the replacement.
        assertEquals("2021", read("/media/photo.jpg").getStringTag(SharedTag.ORIGINAL_YEAR).orElseThrow());
        // a PNG date text that is no ISO date (here RFC 1123) is skipped like a missing one
        MediaItem rfc = read("/png/rfc-date.png");
        // The file stays sortable because the replacement date fills in.
        assertTrue(rfc.isSortable());
        assertEquals(LocalDateTime.of(2020, 2, 3, 4, 5, 6), rfc.getDateTag(SharedTag.ORIGINAL_DATETIME).orElseThrow());
    }

    @Test
    void everyReadFileIsReported() throws Exception {
        List<MediaItem> reported = new CopyOnWriteArrayList<>();
        // Three files and a listener that sleeps 200 ms on each report; the list is thread-safe
        // because the listener may be called while other files are being read.
        MetadataProcessor.processAll(List.of(item("/media/photo.jpg"), item("/media/sub/image.png"), item("/png/rfc-date.png")), new ProgressListener() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void reportProgress(MediaItem mediaItem) {
                reported.add(mediaItem);
                // the other files are read meanwhile
                LockSupport.parkNanos(200_000_000);
            }
        });
        // Three reports must arrive even though each one is slow.
        assertEquals(3, reported.size());
    }

    @Test
    void doNotSortLeavesOnlyFilesWithoutExifDateUnsortable() throws Exception {
        settings.setNoExifDate(DateSource.DO_NOT_SORT);
        // The PNG has no EXIF date and gets no replacement, while the JPEG's own date keeps it
        // sortable.
        assertFalse(read("/media/sub/image.png").isSortable());
        assertTrue(read("/media/photo.jpg").isSortable());
    }

    @Test
    void exposureTimeShowsTheRoundedReciprocal() throws Exception {
        // The text is 1 over the reciprocal of the stored exposure, rounded to a whole number;
        // EXPOSUERE_TIME is the constant's name as it stands.
        assertEquals("1/105", read("/media/photo.jpg").getStringTag(ExifTag.EXPOSUERE_TIME).orElseThrow());
    }
}
