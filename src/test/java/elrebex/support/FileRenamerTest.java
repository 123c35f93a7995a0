/*
 * Computes new names with FileRenamer.renameAll from a profile based on the default, then runs
 * that profile's file operation and checks the files on disk. Each item is a real file under src
 * tagged with 2024-01-15 12:30:05, so the default pattern yields the base name 20240115_1230 and
 * the target directory dst/2024/01/15. Counter rules are also checked on names alone, without any
 * file operation.
 */
package elrebex.support;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elrebex.model.ErrorEntry;
import elrebex.model.MediaItem;
import elrebex.model.Profile;
import elrebex.model.enums.FileAction;
import elrebex.model.enums.FileNameSeparator;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.SharedTag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New names from the default profile's patterns, then the file operation that FileSortTask runs. */
class FileRenamerTest {

    /**
     * The name the tag date yields with minute precision: the 5 seconds do not appear.
     */
    private static final String BASE = "20240115_1230";

    @TempDir
    Path dir;

    /**
     * Each file holds its own name as content, so after a move the test can tell which source
     * ended up where.
     */
    private MediaItem item(String name) throws IOException {
        Path file = Files.createDirectories(dir.resolve("src")).resolve(name);
        Files.writeString(file, name);
        MediaItem item = MediaItem.create(file);
        item.setTag(SharedTag.ORIGINAL_DATETIME, LocalDateTime.of(2024, 1, 15, 12, 30, 5));
        return item;
    }

    private Profile profile(FileAction action) {
        Profile profile = Profile.createDefault();
        profile.setFileOperation(action);
        profile.setTargetDirectory(dir.resolve("dst"));
        return profile;
    }

    /**
     * renameAll only assigns names; the operation's apply does the file work and returns
     * ErrorEntry results, which the tests read back in item order.
     */
    private static List<ErrorEntry> sort(Profile profile, List<MediaItem> items) {
        FileRenamer.renameAll(items, profile, Locale.ROOT);
        return profile.getFileOperation().getOperation().apply(items, null);
    }

    private static String newName(MediaItem item) {
        return item.<String>getTag(ElreBexTag.NEW_FILE_NAME).orElse(null);
    }

    @Test
    void copyShiftsTheDateAndTakesTheSidecar() throws IOException {
        MediaItem image = item("IMG_1.jpg");
        item("IMG_1.xmp");
        // Links IMG_1.xmp to the image as a sidecar, so the copy takes it along under the same new
        // base name.
        FileTransfers.linkSidecarFiles(List.of(image));
        Profile profile = profile(FileAction.COPY);
        profile.setUseExifDate(true);
        profile.setMinDigits(1);

        // With useExifDate and minDigits 1 the expected folder and name carry 2025, one year after
        // the tagged 2024 date.
        List<ErrorEntry> result = sort(profile, List.of(image));

        Path target = dir.resolve("dst/2025/01/15");
        assertAll(() -> assertTrue(result.get(0).isSuccess()),
            () -> assertTrue(Files.exists(target.resolve("20250115_1230.jpg"))),
            () -> assertTrue(Files.exists(target.resolve("20250115_1230.xmp"))),
            () -> assertTrue(Files.exists(dir.resolve("src/IMG_1.jpg"))));
    }

    @Test
    void moveCountsPastExistingNames() throws IOException {
        // An existing 20240115_1230.jpg in the target means neither moved item gets the bare name:
        // they become -01 and -02.
        Path target = Files.createDirectories(dir.resolve("dst/2024/01/15"));
        Files.writeString(target.resolve(BASE + ".jpg"), "old");
        List<MediaItem> items = List.of(item("IMG_1.jpg"), item("IMG_2.jpg"));

        List<ErrorEntry> result = sort(profile(FileAction.MOVE), items);

        assertAll(() -> assertTrue(result.stream().allMatch(ErrorEntry::isSuccess)),
            () -> assertEquals("IMG_1.jpg", Files.readString(target.resolve(BASE + "-01.jpg"))),
            () -> assertEquals("IMG_2.jpg", Files.readString(target.resolve(BASE + "-02.jpg"))),
            () -> assertFalse(Files.exists(dir.resolve("src/IMG_1.jpg"))));
    }

    @Test
    void renameInPlaceListsAFileRemovedBeforeSorting() throws IOException {
        MediaItem removed = item("IMG_2.jpg");
        List<MediaItem> items = List.of(item("IMG_1.jpg"), removed);
        // The second item is deleted after it was created, so it is still in the list but gone
        // from disk. The first is renamed, and the second gets a failed entry starting with "File
        // not found".
        Files.delete(removed.getPath());

        List<ErrorEntry> result = sort(profile(FileAction.RENAME), items);

        assertAll(() -> assertTrue(result.get(0).isSuccess()),
            () -> assertTrue(Files.exists(dir.resolve("src/" + BASE + ".jpg"))),
            () -> assertFalse(result.get(1).isSuccess()),
            () -> assertEquals(removed, result.get(1).getItem()),
            () -> assertTrue(result.get(1).getMessage().startsWith("File not found")));
    }

    /**
     * Only computes names for two items, with the profile adjusted by the given consumer.
     */
    private List<String> names(Consumer<Profile> settings) throws IOException {
        Profile profile = profile(FileAction.COPY);
        settings.accept(profile);
        List<MediaItem> items = List.of(item("IMG_1.jpg"), item("IMG_2.jpg"));
        FileRenamer.renameAll(items, profile, Locale.ROOT);
        return items.stream().map(FileRenamerTest::newName).toList();
    }

    @Test
    void counterRules() throws IOException {
        // With defaults the first item keeps the bare name and the colliding second gets "-01".
        // keepOriginal numbers every item from 01, createDirectories starts the collision count at
        // 00, and 3 digits with UNDERLINE give "_001".
        assertEquals(List.of(BASE + ".jpg", BASE + "-01.jpg"), names(p -> { }));
        assertEquals(List.of(BASE + "-01.jpg", BASE + "-02.jpg"), names(p -> p.setKeepOriginal(true)));
        assertEquals(List.of(BASE + ".jpg", BASE + "-00.jpg"), names(p -> p.setCreateDirectories(true)));
        assertEquals(List.of(BASE + ".jpg", BASE + "_001.jpg"), names(p -> {
            p.setCounterDigits(3);
            p.setSeparator(FileNameSeparator.UNDERLINE);
        }));
    }

    @Test
    void profileWithoutPatternsGivesAPreview() throws IOException {
        // A bare new Profile has no patterns set, and renameAll must still finish without
        // throwing.
        Profile profile = new Profile();
        profile.setTargetDirectory(dir.resolve("dst"));
        List<MediaItem> items = List.of(item("IMG_1.jpg"));
        assertDoesNotThrow(() -> FileRenamer.renameAll(items, profile, Locale.ROOT));
    }
}
