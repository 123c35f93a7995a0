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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading a file's tags: the date used for files without an EXIF date (the Options setting "noexifdate"), the exposure time. */
class MetadataProcessorTest {

    @TempDir
    Path dir;

    private final ApplicationProperties settings = ColumnSettings.getInstance().getSettings();

    private MediaItem read(String resource) throws Exception {
        Path source = Path.of(MetadataProcessorTest.class.getResource(resource).toURI());
        Path file = Files.copy(source, dir.resolve(source.getFileName()));
        Files.setLastModifiedTime(file, FileTime.from(LocalDateTime.of(2020, 2, 3, 4, 5, 6).atZone(ZoneId.systemDefault()).toInstant()));
        return MetadataProcessor.processAll(List.of(MediaItem.create(file)), null).get(0);
    }

    @AfterEach
    void restoreDefault() {
        settings.setNoExifDate(DateSource.FILE_CREATION_DATE);
    }

    @Test
    void modificationDateStandsInForAMissingExifDate() throws Exception {
        settings.setNoExifDate(DateSource.FILE_MODIFICATION_DATE);
        MediaItem png = read("/media/sub/image.png");
        assertEquals(LocalDateTime.of(2020, 2, 3, 4, 5, 6), png.getDateTag(SharedTag.ORIGINAL_DATETIME).orElseThrow());
        assertEquals("2020", png.getStringTag(SharedTag.DIGITIZED_YEAR).orElseThrow());
        assertEquals("2021", read("/media/photo.jpg").getStringTag(SharedTag.ORIGINAL_YEAR).orElseThrow());
    }

    @Test
    void doNotSortLeavesOnlyFilesWithoutExifDateUnsortable() throws Exception {
        settings.setNoExifDate(DateSource.DO_NOT_SORT);
        assertFalse(read("/media/sub/image.png").isSortable());
        assertTrue(read("/media/photo.jpg").isSortable());
    }

    @Test
    void exposureTimeShowsTheRoundedReciprocal() throws Exception {
        assertEquals("1/105", read("/media/photo.jpg").getStringTag(ExifTag.EXPOSUERE_TIME).orElseThrow());
    }
}
