/*
 * Checks that DropHandler.dispatchPaths forwards dropped paths through the consumer that
 * fromConsumer builds: the picture and the folder pass, the text file does not, and the consumer
 * gets the parent directory after the paths.
 */
package elrebex.ui.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DropHandlerTest {

    @Test
    void droppedFilesOfKnownTypesAndFoldersGetInOthersDoNot(@TempDir Path dir) throws Exception {
        Path photo = Files.createFile(dir.resolve("photo.JPG"));
        Path text = Files.createFile(dir.resolve("notes.txt"));
        Path folder = Files.createDirectory(dir.resolve("jpg"));
        List<Object> received = new ArrayList<>();
        DropHandler.fromConsumer((paths, parent) -> {
            received.addAll(paths);
            received.add(parent);
        }).dispatchPaths(new String[] { photo.toString(), text.toString(), folder.toString() });
        // The photo passes despite its upper-case extension, the order follows the input array
        // without notes.txt, and dir comes last because the consumer appends the parent.
        assertEquals(List.of(photo, folder, dir), received);
    }
}
