package elrebex.image;

import elrebex.profile2.AppConstants;
import elrebex.functional.CheckedRunnable;
import elrebex.support.OperatingSystem;
import elrebex.support.ValueFormatter;

import java.awt.Desktop;
import java.net.URI;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.SneakyThrows;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SwtCallable;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides support to SWT UI programming, help answer common questions across files.
 */
public class SwtSupport {

    private static final Logger log = LoggerFactory.getLogger(SwtSupport.class);

    private SwtSupport() {
        // do nothing
    }


    /**
     * Automatically scale a value
     *
     * @see DPIUtil#pointToPixel(int, int)
     */
    public static int scaleInt(final int value) {
        // DPIUtil is SWT internal API, so these helpers may break on an SWT upgrade.
        return DPIUtil.pointToPixel(value, DPIUtil.getDeviceZoom());
    }

    /**
     * Automatically scale a rectangle
     *
     * @see #scaleInt(int)
     */
    public static Rectangle scaleRectangle(final Rectangle rectangle) {
        return new Rectangle(scaleInt(rectangle.x), scaleInt(rectangle.y), scaleInt(rectangle.width), scaleInt(rectangle.height));
    }

    /**
     * Scales a point to {@link DPIUtil#getDeviceZoom()}
     *
     * @param x the X coordinate
     * @param y the Y coordinate
     * @return the scaled point
     */
    public static Point scaledPoint(final int x, final int y) {
        return scalePoint(new Point(x, y));
    }

    /**
     * Scales from normalized and rounds up final value
     *
     * @param baseline the base point
     * @return the scaled point
     * @see #scaleInt(int)
     */
    public static Point scalePoint(final Point baseline) {
        return new Point(scaleInt(baseline.x), scaleInt(baseline.y));
    }

    /**
     * Displays an exception dialog regardless the current thread is the UI thread.
     */
    public static void showError(final Throwable e) {
        // A fresh Shell is created for the dialog and disposed once the dialog is closed.
        runInUi(() -> {
            final Shell shell = new Shell();
            showExceptionDialog(shell, e);
            shell.dispose();
        });
    }

    public static void showExceptionDialog(final Shell shell, final Throwable e) {
        String message = null;
        if (e != null) {
            // Falls back to getMessage; both may be null, which becomes an empty dialog text.
            message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getMessage();
        }

        showMessage(shell, message);
    }

    public static void showMessage(final Shell shell, final String message) {
        showMessageBox(shell, SWT.ICON_ERROR, message);
    }

    public static void showInfoMessage(final Shell shell, final String message) {
        showMessageBox(shell, SWT.ICON_INFORMATION, message);
    }

    public static void showWarningMessage(final Shell shell, final String message) {
        showMessageBox(shell, SWT.ICON_WARNING, message);
    }

    private static void showMessageBox(final Shell shell, final int style, final String message) {
        // The box is always built and shown on the UI thread.
        runOnUiThread(() -> {
            final MessageBox box = new MessageBox(shell, style);
            // MessageBox rejects a null message, so null is turned into an empty string first.
            box.setMessage(ValueFormatter.orEmpty(message));
            box.setText("Exif Sorter " + AppConstants.VERSION);
            box.open();
        });
    }


    /**
     * Same as {@code Display.getDefault().syncExec} but runs immediately if the current thread is a UI one.
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        } else {
            // syncExec blocks the caller until the UI thread has run the task.
            Display.getDefault().syncExec(runnable);
        }
    }

    private static boolean isUiThread() {
        // Display.getCurrent is non-null only on a thread that owns a Display.
        return Display.getCurrent() != null;
    }

    /**
     * Alias to {@link SwtSupport#runOnUiThread(Runnable)}
     */
    public static void runInUi(final Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static <T> T callOnUiThread(final Supplier<T> supplier) {
        if (isUiThread()) {
            return supplier.get();
        } else {
            // syncCall blocks the calling thread until the UI thread returns the value.
            return Display.getDefault().syncCall(supplier::get);
        }
    }

    public static void runAsync(final Runnable runnable) {
        final Display current = Display.getCurrent();
        if (current != null) {
            // Async tasks are queued even on the UI thread, so they run after the current event,
            // never inline.
            current.asyncExec(runnable);
        } else {
            Display.getDefault().asyncExec(runnable);
        }
    }

    /**
     * Like calling {@link SwtSupport#callOnUiThread(Supplier)}, but if an exception is thrown by the
     * action it is rethrown even if it was thrown by a different thread.
     */
    @SneakyThrows
    public static void runChecked(final CheckedRunnable altRunnable) {
        // The exception is captured as a return value so it crosses the syncCall boundary and can
        // be rethrown on the calling thread.
        final Exception e = callOnUiThread(() -> {
            try {
                altRunnable.run();
                return null;
            } catch (final Exception e1) {
                return e1;
            }
        });
        if (e != null) {
            // SneakyThrows lets checked exceptions escape without a throws clause.
            throw e;
        }
    }

    /**
     * Retorna o Desktop
     *
     * @return {@link Optional} de {@link Desktop}
     */
    private static Optional<Desktop> getDesktop() {
        // The Desktop is used only when it can browse; otherwise the caller tries OS-specific
        // fallbacks.
        return Desktop.isDesktopSupported()
            ? Optional.ofNullable(Desktop.getDesktop()).filter(desktop -> desktop.isSupported(Desktop.Action.BROWSE))
            : Optional.empty();
    }

    /**
     * Opens a URI using default application
     */
    public static void openUri(final URI uri) {
        final Optional<Desktop> desktop = getDesktop();
        if (desktop.isPresent()) {
            try {
                desktop.get().browse(uri);
            } catch (final Exception ie) {
                log.error(ie.getMessage(), ie);
            }
        } else if (OperatingSystem.findCurrent().filter(OperatingSystem.LINUX::equals).isPresent()) {
            // without desktop browsing support, Linux falls back to xdg-open
            try {
                // The array form passes the URI as one argument, so spaces are not split by the
                // shell.
                Runtime.getRuntime().exec(new String[]{"xdg-open", uri.toString()});
            } catch (final Exception e) {
                log.error(e.getMessage(), e);
            }
        } else {
            // On other systems without browse support the request is only logged.
            log.warn("Unable to open the URI {}. Operating system is not supported", uri);
        }
    }

    public static void openUrl(final String url) {
        try {
            // A malformed URL is logged, not thrown.
            openUri(new URI(url));
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Centralizes a shell in a reference shell
     *
     * @param reference the reference shell
     * @param shell     the shell to centralize
     */
    public static void centerShell(final Shell reference, final Shell shell) {
        final Point refPos = reference.getLocation();
        final Rectangle shellRect = shell.getBounds();
        final Rectangle refRect = reference.getBounds();
        // Offsets can be negative when the shell is larger than the reference, placing it above or
        // left of the reference.
        final int x = (refRect.width - shellRect.width) / 2;
        final int y = (refRect.height - shellRect.height) / 2;
        shell.setLocation(refPos.x + x, refPos.y + y);
    }

    /**
     * Like {@link SwtSupport#callOnUiThread(Supplier)} but the callable is a checked one.
     */
    public static <T, E extends Exception> T callOnUiThreadChecked(final SwtCallable<T, E> callable) throws E {
        if (isUiThread()) {
            return callable.call();
        } else {
            // Checked exceptions from the callable are rethrown on the calling thread as E.
            return Display.getDefault().syncCall(callable);
        }
    }
}
