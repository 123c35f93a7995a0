/*
 * Drives the whole program end to end. runProgram runs the command line on the test thread, where
 * the program makes its display, while a second driver thread waits for that display and the main
 * shell, runs the test's check and then closes every shell so the command can return. Every widget
 * access from the driver goes through ui, which runs the code synchronously on the UI thread.
 * await polls a condition every 100 ms for about 30 seconds. Widgets are found by a breadth-first
 * search from a shell, matched by translated text, image or type, and user actions are imitated by
 * sending Selection, DefaultSelection, KeyDown and KeyUp events straight to the widgets.
 */
package elrebex.ui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import elrebex.cli.CliCommand;
import elrebex.image.Icon;
import elrebex.model.MediaItem;
import elrebex.profile2.ColumnSettings;
import elrebex.ui.i18n.GuiMessages;
import picocli.CommandLine;

/** Starts the program as Elrebex does, and checks the open window from a second thread. */
class MainWindowTest {

    /**
     * JUnit gives each test an empty directory of its own; most tests pass it with -d and images
     * writes the pictures into it.
     */
    @TempDir
    Path dir;

    /**
     * The driver thread assigns both fields in runProgram once the program has made its display
     * and main shell; every helper that reads them must run after that.
     */
    private Display display;
    private Shell shell;

    @Test
    void folderFromCommandLineIsListed() throws Throwable {
        images("a.jpg", "b.jpg");
        Files.writeString(dir.resolve("notes.txt"), "not an image");
        List<String> names = new ArrayList<>();
        runProgram(window -> {
            // Rows appear after the window opens, so the count is polled; notes.txt must not
            // become a third row.
            await(() -> ui(() -> tree().getItemCount() == 2));
            names.addAll(ui(() -> items().stream().map(i -> i.getPath().getFileName().toString()).sorted().toList()));
        }, "-d", dir.toString());
        assertEquals(List.of("a.jpg", "b.jpg"), names);
    }

    @Test
    void exitFromTheMenuKeepsTheWindowBounds() throws Throwable {
        // Turns on position saving in the shared settings, so that leaving through the menu writes
        // the bounds to the settings file read below.
        ColumnSettings.getInstance().getSettings().setRememberPosition(true);
        AtomicReference<Rectangle> bounds = new AtomicReference<>();
        runProgram(window -> ui(() -> {
            shell.setBounds(20, 30, 777, 555);
            bounds.set(shell.getBounds());
            MenuItem file = shell.getMenuBar().getItem(0);
            // The Exit entry is found by its translated label, so the lookup follows whatever
            // GuiMessages returns for the current locale.
            Stream.of(file.getMenu().getItems()).filter(i -> i.getText().equals(GuiMessages.format("Elrebex.menu.exit")))
                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
        }), "-d", dir.toString());
        // This read comes after runProgram returns, when the program has ended and has had its
        // chance to write the settings.
        String conf = Files.readString(ColumnSettings.getInstance().getSettings().getPath());
        Rectangle b = bounds.get();
        // The bounds compared are those the shell reported after setBounds, not the numbers passed
        // to it; the top position is not checked.
        assertTrue(conf.contains("width=" + b.width) && conf.contains("height=" + b.height) && conf.contains("left=" + b.x), conf);
    }

    @Test
    void sortNeedsFilesNamePatternAndTargetExceptForRenameAndRemovalSelectsNeighbour() throws Throwable {
        images("a.jpg", "b.jpg", "c.jpg");
        runProgram(window -> {
            await(() -> ui(() -> tree().getItemCount() == 3));
            // The Sort button is looked up once and kept; each later state change is polled with
            // await, since it need not show at once.
            Button sort = ui(() -> find(Button.class, b -> b.getText().equals(GuiMessages.format("Elrebex.button.sort.text"))));
            click("Elrebex.button.rename.text");
            await(() -> ui(sort::isEnabled));
            click("Elrebex.button.copy.text");
            // Copy needs a target directory: clearing it must disable Sort, and setting one must
            // enable it again.
            ui(() -> window.updateProfile(p -> p.setTargetDirectory(null)));
            await(() -> ui(() -> !sort.isEnabled()));
            ui(() -> window.updateProfile(p -> p.setTargetDirectory(dir.resolve("out"))));
            await(() -> ui(sort::isEnabled));
            // Move needs a target too, while Rename does not, so switching to Rename with no
            // target enables Sort again.
            click("Elrebex.button.move.text");
            ui(() -> window.updateProfile(p -> p.setTargetDirectory(null)));
            await(() -> ui(() -> !sort.isEnabled()));
            click("Elrebex.button.rename.text");
            await(() -> ui(sort::isEnabled));
            // An empty directory pattern disables Sort even in Rename mode, and a non-empty one
            // such as %year% enables it.
            ui(() -> window.updateProfile(p -> p.setDirectoryPattern("")));
            await(() -> ui(() -> !sort.isEnabled()));
            ui(() -> window.updateProfile(p -> p.setDirectoryPattern("%year%")));
            await(() -> ui(sort::isEnabled));

            // removing the last item selects the new last one, removing the first the new first
            List<MediaItem> items = ui(this::items);
            // With rows 0, 1 and 2, deleting row 2 must select the old row 1 as the new last row;
            // deleting row 0 of the two left must select that same item as the new first row.
            assertEquals(List.of(items.get(1)), ui(() -> removeAfterSelecting(2)));
            assertEquals(List.of(items.get(1)), ui(() -> removeAfterSelecting(0)));
            // Ctrl+A selects every row and Del then removes them all, which leaves nothing for
            // Sort.
            ui(() -> key('a', SWT.CTRL));
            ui(() -> key(SWT.DEL, 0));
            assertEquals(0, (int) ui(() -> tree().getItemCount()));
            assertFalse(ui(sort::isEnabled), "nothing left to sort");
        }, "-d", dir.toString());
    }

    @Test
    void previewStepsOneFileAtATimeAndGivesTheControlsBackWhenAnImageFailsToLoad() throws Throwable {
        images("a.jpg", "b.jpg", "c.jpg");
        // a lossless JPEG: its tags read, but its image does not decode
        byte[] jpg = Files.readAllBytes(dir.resolve("a.jpg"));
        // Finds the first FF C0 byte pair, the JPEG baseline start-of-frame marker; the loop
        // expects the marker to be there, or the index runs past the array.
        int sof = 0;
        while (jpg[sof] != (byte) 0xFF || jpg[sof + 1] != (byte) 0xC0) {
            sof++;
        }
        // Turning C0 into C3 marks the frame as lossless while every other byte stays as written.
        jpg[sof + 1] = (byte) 0xC3;
        Files.write(dir.resolve("lossless.jpg"), jpg);
        runProgram(window -> {
            await(() -> ui(() -> tree().getItemCount() == 4));
            List<MediaItem> items = ui(this::items);
            // The row of lossless.jpg is looked up by its name, since this test does not fix the
            // order of the rows.
            int lossless = items.stream().map(i -> i.getPath().getFileName().toString()).toList().indexOf("lossless.jpg");
            Shell preview = ui(() -> openPreview(lossless));
            Link close = ui(() -> find(preview, Link.class, l -> l.getText().contains(GuiMessages.format("common.button.close.text"))));
            ProgressBar progress = ui(() -> find(preview, ProgressBar.class, p -> true));
            Link path = ui(() -> find(preview, Link.class, l -> l != close));
            // A load counts as finished when Close is enabled, the progress bar is hidden and no
            // asynchronous task is left; noTaskRuns reads no widget, so it runs on the driver
            // thread outside ui.
            Supplier<Boolean> loaded = () -> ui(() -> close.getEnabled() && !progress.getVisible()) && noTaskRuns();
            // the lossless file fails to load, and the controls come back all the same
            await(loaded);
            // Home jumps to the first file, row 0, whose image loads normally.
            ui(() -> press(preview, SWT.HOME));
            await(loaded);
            // a key pressed while a file still loads starts no second load
            ui(() -> {
                press(preview, SWT.ARROW_RIGHT);
                press(preview, SWT.ARROW_RIGHT);
            });
            await(loaded);
            assertEquals("<a>" + items.get(1).getPath() + "</a>", ui(path::getText));
            ui(() -> press(preview, SWT.ESC));
        }, "-d", dir.toString());
    }

    @Test
    void patternEditorColoursATagOnASecondLine() throws Throwable {
        runProgram(window -> {
            Button edit = ui(() -> find(Button.class, b -> b.getImage() == Icon.TEXT_EDIT.getImage()));
            // Sent with asyncExec, so the driver does not wait for the handler; the editor is then
            // found by polling the child shells.
            display.asyncExec(() -> edit.notifyListeners(SWT.Selection, new Event()));
            // Searches each child shell of the main window for a StyledText; await retries until
            // the editor's shell exists.
            StyledText text = await(() -> ui(() -> Stream.of(shell.getShells()).map(s -> find(s, StyledText.class, t -> true)).filter(Objects::nonNull).findFirst().orElse(null)));
            // a pasted pattern keeps its line break; the tag's last character is drawn in the tag colour
            assertTrue(ui(() -> {
                text.setText("IMG_\n%year%");
                // Offset 10 is the tag's closing '%': I, M, G and _ are offsets 0 to 3, the line
                // break is 4, and "%year" takes 5 to 9.
                return bluePixels(text, 10) > 0;
            }));
            ui(() -> text.getShell().close());
        });
    }

    private void images(String... names) throws Exception {
        for (String name : names) {
            // Each picture is a 4 by 4 RGB image with every pixel zero, which is black, written as
            // a JPEG.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve(name).toFile());
        }
    }

    /** Runs the program on this thread; the check runs on another one and then closes the window. */
    private void runProgram(Consumer<MainWindow> check, String... args) throws Throwable {
        // The driver finds the program's display through this thread, which runs the command.
        Thread uiThread = Thread.currentThread();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread driver = new Thread(() -> {
            try {
                // Waits until the command has made a display on the test thread.
                display = await(() -> Display.findDisplay(uiThread));
                // quietly turns an exception into null while the display is not usable yet, so
                // await tries again; the main shell is the one whose data is the MainWindow.
                shell = await(() -> quietly(() -> ui(() -> Stream.of(display.getShells()).filter(s -> s.getData() instanceof MainWindow).findFirst().orElse(null))));
                check.accept(ui(() -> (MainWindow) shell.getData()));
            } catch (Throwable t) {
                // Assertion errors are Throwables too, so they are kept here and rethrown on the
                // test thread after the program has ended; the window is closed either way.
                failure.set(t);
            }
            // closes the window, again until the program has ended
            if (display != null) {
                // Closing is sent on every poll until the display is disposed; once the display is
                // gone asyncExec throws, and quietly swallows that.
                await(() -> {
                    quietly(() -> {
                        display.asyncExec(() -> Stream.of(display.getShells()).forEach(Shell::close));
                        return null;
                    });
                    return display.isDisposed();
                });
            }
        });
        driver.start();
        // execute runs the program on this thread and blocks while it runs; any exit code other
        // than 0 fails the test.
        assertEquals(0, new CommandLine(new CliCommand()).execute(args));
        // Joining ensures the driver's closing loop has ended and any failure is stored before it
        // is checked.
        driver.join();
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    private static <T> T await(Supplier<T> condition) {
        // 300 tries 100 ms apart give about 30 seconds before the timeout.
        for (int i = 0; i < 300; i++) {
            T value = condition.get();
            // A value counts as reached when it is not null and not Boolean.FALSE, so one helper
            // serves both yes-or-no conditions and lookups that return a widget.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            LockSupport.parkNanos(100_000_000L);
        }
        throw new AssertionError("timed out");
    }

    /** Null while the display is not ready yet or already gone. */
    private static <T> T quietly(Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private <T> T ui(Supplier<T> supplier) {
        // syncCall runs the supplier on the UI thread and returns its result to the calling
        // thread.
        return display.syncCall(supplier::get);
    }

    private void ui(Runnable runnable) {
        // The same for code without a result; both overloads need display to be set already.
        display.syncExec(runnable);
    }

    private <W extends Widget> W find(Class<W> type, Predicate<W> test) {
        return find(shell, type, test);
    }

    private <W extends Widget> W find(Control root, Class<W> type, Predicate<W> test) {
        // Breadth-first, so the match nearest the root wins; only Composite children are followed,
        // so items such as TreeItem or MenuItem are never tested.
        List<Control> queue = new ArrayList<>(List.of(root));
        while (!queue.isEmpty()) {
            Control control = queue.removeFirst();
            if (type.isInstance(control) && test.test(type.cast(control))) {
                return type.cast(control);
            }
            if (control instanceof Composite composite) {
                queue.addAll(Arrays.asList(composite.getChildren()));
            }
        }
        // Returns null when nothing matches, which await takes as not found yet.
        return null;
    }

    private Tree tree() {
        // Returns whichever Tree the breadth-first search of the main shell meets first.
        return find(Tree.class, t -> true);
    }

    private List<MediaItem> items() {
        Tree tree = tree();
        List<MediaItem> items = new ArrayList<>();
        for (TreeItem item : tree.getItems()) {
            item.getText(); // a virtual item gets its element when it is first read
            items.add((MediaItem) item.getData());
        }
        return items;
    }

    private void click(String key) {
        ui(() -> {
            // Setting the selection before sending Selection makes the radio button's state match
            // the event, as a real click would.
            Button radio = find(Button.class, b -> b.getText().equals(GuiMessages.format(key)));
            radio.setSelection(true);
            radio.notifyListeners(SWT.Selection, new Event());
        });
    }

    private void key(int keyCode, int stateMask) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.stateMask = stateMask;
        // The event goes straight to the tree's KeyDown listeners, so the tree does not need
        // focus.
        tree().notifyListeners(SWT.KeyDown, event);
    }

    /** True when no task started by CompletableFuture.runAsync, such as a preview's image load, still runs. */
    private static boolean noTaskRuns() {
        // Scans the stack of every live thread for a frame of CompletableFuture's AsyncRun class,
        // in which runAsync tasks run; a task that has not started yet leaves no such frame.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().endsWith("CompletableFuture$AsyncRun"));
    }

    /** Counts the pixels of the character at the offset that are drawn in a blue tone. */
    private int bluePixels(StyledText text, int offset) {
        Point size = text.getSize();
        // Paints the text widget into an offscreen image of its own size and reads it back as
        // pixel data, disposing the GC and the image once they are no longer needed.
        Image image = new Image(display, size.x, size.y);
        GC gc = new GC(image);
        text.print(gc);
        gc.dispose();
        ImageData data = image.getImageData();
        image.dispose();
        Point from = text.getLocationAtOffset(offset);
        int count = 0;
        // The character's box runs from its own x up to the next character's x, and one line
        // height down from its top.
        for (int x = from.x; x < text.getLocationAtOffset(offset + 1).x; x++) {
            for (int y = from.y; y < from.y + text.getLineHeight(); y++) {
                // The palette maps the raw pixel value to RGB, so this works for direct and
                // indexed image data alike.
                RGB rgb = data.palette.getRGB(data.getPixel(x, y));
                // A pixel counts when blue exceeds the larger of red and green by more than 80:
                // (40, 60, 200) counts, but grey (128, 128, 128) does not.
                count += rgb.blue - Math.max(rgb.red, rgb.green) > 80 ? 1 : 0;
            }
        }
        return count;
    }

    /** Selects the row, double-clicks it and returns the preview dialog's shell. */
    private Shell openPreview(int row) {
        // DefaultSelection is the double-click event; select marks the row and supplies the event
        // that carries its item.
        tree().notifyListeners(SWT.DefaultSelection, select(row));
        // The preview is the child shell that holds a ProgressBar; orElseThrow fails when no such
        // shell is open right after the event.
        return Stream.of(shell.getShells()).filter(s -> find(s, ProgressBar.class, p -> true) != null).findFirst().orElseThrow();
    }

    private void press(Control control, int keyCode) {
        Event event = new Event();
        event.keyCode = keyCode;
        // Keys for the preview are sent as KeyUp events, while key sends KeyDown events to the
        // tree.
        control.notifyListeners(SWT.KeyUp, event);
    }

    /** Selects the row, presses Del and returns the elements selected afterwards. */
    private List<Object> removeAfterSelecting(int row) {
        select(row);
        key(SWT.DEL, 0);
        // Reads the tree's own selection after the delete, so the test sees whatever row the
        // window itself selected.
        return Stream.of(tree().getSelection()).map(TreeItem::getData).toList();
    }

    /** Selects the row as a click does and returns the selection event. */
    private Event select(int row) {
        Tree tree = tree();
        TreeItem item = tree.getItem(row);
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        // The event carries the item, as a real click's does, so listeners that read event.item
        // get the row.
        tree.notifyListeners(SWT.Selection, event);
        return event;
    }
}
