package elrebex.image;

import java.net.URI;
import java.util.function.Supplier;

import elrebex.exception.AppException;
import elrebex.functional.UriSupplier;
import org.eclipse.swt.widgets.Shell;

class UriOpenAction extends BoundAction {

	/**
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param tooltip       the action tooltip text
	 * @param icon          the icon of the action.
	 * @param urlSupplier   the object to open the webpage when the action is
	 *                      performed. It does not need to be only URLs, but any
	 *                      kind of {@link URI}.
	 */
	UriOpenAction(final Supplier<Shell> shellSupplier, final String text, final String tooltip, final Icon icon,
			final UriSupplier<URI> urlSupplier) {
		// The supplier runs on the new thread, not the UI thread.
		super(shellSupplier, text, tooltip, icon,
				() -> new Thread(() -> {
					try {
						final URI uri = urlSupplier.get();
						// A null URI opens nothing.
						if (uri != null) {
							SwtSupport.openUri(uri);
						}
					} catch (final Exception e) {
						// This runs on the background thread, after BoundAction.run has returned,
						// so the wrapped exception reaches that thread's uncaught handler instead
						// of the error dialog.
						throw new AppException(e);
					}
				}).start());
	}

}
