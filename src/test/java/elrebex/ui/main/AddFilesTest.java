/*
 * Runs a file search over the test resource folder, feeds the files it finds to the processing
 * task, and checks the tags read from each file and the embedded thumbnail. The search task's
 * getFoundFiles is the processing task's input. The processing task hands the items it reads to a
 * callback that must return a future; here the callback collects them and returns one that is
 * already completed. Both run methods are called directly with a progress monitor that ignores
 * every report.
 */
package elrebex.ui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elrebex.image.Thumbnails;
import elrebex.model.MediaItem;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.ExifTag;
import elrebex.model.tag.GpsTag;
import elrebex.model.tag.SharedTag;
import elrebex.model.tag.Tag;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** Adding a folder with subdirectories, as MainWindow.addFiles runs the two tasks. */
class AddFilesTest {

    /**
     * Returns the tag's text, or null when the item has no value for it, so a failed assertEquals
     * shows a missing tag as null.
     */
    private static String text(MediaItem item, Tag tag) {
        return item.getStringTag(tag).orElse(null);
    }

    @Test
    void addingAFolderReadsDateCameraSizeGpsAndThumbnail() throws Exception {
        Path folder = Path.of(AddFilesTest.class.getResource("/media").toURI());
        FileSearchTask search = new FileSearchTask(List.of(), List.of(folder), true, false);
        search.run(new NullProgressMonitor());
        List<MediaItem> read = new ArrayList<>();
        new FileProcessingTask(search.getFoundFiles(), items -> {
            read.addAll(items);
            return CompletableFuture.completedFuture(null);
        }).run(new NullProgressMonitor());

        // toMap throws on a duplicate key, so two found files with the same name would fail the
        // test here.
        Map<String, MediaItem> byName = read.stream().collect(Collectors.toMap(i -> i.getPath().getFileName().toString(), i -> i));
        // notes.txt is no media file; image.png lies in a subdirectory
        assertEquals(Set.of("photo.jpg", "image.png"), byName.keySet());
        MediaItem photo = byName.get("photo.jpg");
        assertEquals("2021-06-15 10:20:30", text(photo, SharedTag.ORIGINAL_DATETIME));
        assertEquals("2021", text(photo, SharedTag.ORIGINAL_YEAR));
        assertEquals("Canon", text(photo, ExifTag.MAKE));
        assertEquals("Canon EOS 5D", text(photo, ExifTag.MODEL));
        // The expected text is computed from the file on disk, so the check holds for any byte
        // count as long as the program shows it as the number followed by " B".
        assertEquals(Files.size(photo.getPath()) + " B", text(photo, ElreBexTag.FILE_SIZE_B));
        assertEquals("64", text(photo, ElreBexTag.IMAGE_WIDTH));
        assertEquals("48.8577,2.295", text(photo, GpsTag.GEOCOORDINATES));
        // LATITUDE2 is the latitude to two decimals: 48.8577 rounds to 48.86.
        assertEquals("48.86", text(photo, GpsTag.LATITUDE2));
        assertEquals("8", text(byName.get("image.png"), ElreBexTag.IMAGE_WIDTH));

        // the EXIF thumbnail reaches the preview; the display is closed again for the other tests
        Display display = new Display();
        try {
            // The thumbnail keeps its width of 16 inside the larger 100 by 100 box, and join waits
            // for the asynchronous load to finish.
            assertEquals(16, Thumbnails.loadEmbeddedThumbnail(display, photo, 100, 100).join().getImageData().width);
        } finally {
            display.dispose();
        }
    }
}
