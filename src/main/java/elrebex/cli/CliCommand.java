/*
 * Defines the picocli command whose -d and -f options gather directory and file paths. Its run
 * opens the SWT main window with this command passed in, so the window can read those lists
 * through the getters. However the window ends, the display is closed if still live and shared
 * images are released. A ConfigurationException leaves run as an AppException.
 */
package elrebex.cli;

import elrebex.profile2.AppConstants;
import elrebex.exception.AppException;
import elrebex.exception.ConfigurationException;
import elrebex.image.ImageRegistry;
import elrebex.ui.main.MainWindow;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * Main command aka entry point.
 */
@Command(name = "", mixinStandardHelpOptions = true)
public class CliCommand implements Runnable {

    /**
     * The list is comma-separated, so "-d a,b" adds two paths; with no -d the list stays empty.
     */
    @Option(names = "-d",
            paramLabel = "directory",
            split = ",",
            descriptionKey = "cli.default.directories.description")
    private List<Path> directories = new ArrayList<>();

    @Option(names = "-f",
            paramLabel = "file",
            split = ",",
            descriptionKey = "cli.default.files.description")
    private List<Path> files = new ArrayList<>();

    /**
     * @return directories
     */
    public List<Path> getDirectories() {
        return directories;
    }

    /**
     * @return files
     */
    public List<Path> getFiles() {
        return files;
    }

    @Override
    public void run() {
        try {
            Display.setAppName("Exif Sorter");
            Display.setAppVersion(AppConstants.VERSION);
            Display display = new Display();
            try {
                MainWindow mainWindow = new MainWindow(display, this);
                mainWindow.open();
            } finally {
                // The window may already have disposed the display, and closing a disposed display
                // would throw.
                if (!display.isDisposed()) {
                    display.close();
                }
                ImageRegistry.dispose();
            }
        } catch (ConfigurationException e) {
            // Wrapped, so picocli reports it as an application error.
            throw new AppException(e.getMessage(), e);
        }
    }
}
