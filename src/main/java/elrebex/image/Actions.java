package elrebex.image;

import java.net.URI;
import java.util.function.Consumer;
import java.util.function.Supplier;

import elrebex.functional.UriSupplier;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the factory for actions.
 */
public class Actions extends Action {

	/**
	 * Package-private so BoundAction can log failed actions under this class's logger.
	 */
	static final Logger log = LoggerFactory.getLogger(Actions.class);

	/**
	 * Only the static factories are used; the class is never instantiated.
	 */
	private Actions() {
	}

	/**
	 * Returns an Action
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param runnable      the event that is triggered when the action is performed.
	 */
	public static IAction runnableAction(final Supplier<Shell> shellSupplier, final String text,
			final Runnable runnable) {
		// Passing a null tooltip and null icon gives a plain text action.
		return runnableActionWithTooltip(shellSupplier, text, null, null, runnable);
	}

	/**
	 * Returns an Action
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param consumer      the event that is triggered when the action is performed.
	 */
	public static IAction consumerAction(final Supplier<Shell> shellSupplier, final String text,
			final Consumer<Shell> consumer) {
		return consumerActionWithTooltip(shellSupplier, text, null, null, consumer);
	}

	/**
	 * Returns an Action
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param image         the icon of the action.
	 * @param runnable      the event that is triggered when the action is performed.
	 */
	public static IAction runnableActionWithImage(final Supplier<Shell> shellSupplier, final String text,
			final Icon image, final Runnable runnable) {
		// Image variants reuse the text as tooltip, so icon-only buttons still describe
		// themselves.
		return runnableActionWithTooltip(shellSupplier, text, text, image, runnable);
	}

	/**
	 * Returns an Action
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param image         the icon of the action.
	 * @param consumer      the event that is triggered when the action is performed.
	 */
	public static IAction consumerActionWithImage(final Supplier<Shell> shellSupplier, final String text,
			final Icon image, final Consumer<Shell> consumer) {
		return consumerActionWithTooltip(shellSupplier, text, text, image, consumer);
	}

	/**
	 * Returns an Action
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param tooltip       the action tooltip text
	 * @param icon          the icon of the action.
	 * @param runnable      the event that is triggered when the action is performed.
	 */
	public static IAction runnableActionWithTooltip(final Supplier<Shell> shellSupplier, final String text,
			final String tooltip, final Icon icon, final Runnable runnable) {
		// Every factory ends in BoundAction, so failures in the callback are logged and shown in a
		// dialog rather than propagated.
		return new BoundAction(shellSupplier, text, tooltip, icon, runnable);
	}

	/**
	 * Returns an Action
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param tooltip       the action tooltip text
	 * @param icon          the icon of the action.
	 * @param consumer      the event that is triggered when the action is performed.
	 */
	public static IAction consumerActionWithTooltip(final Supplier<Shell> shellSupplier, final String text,
			final String tooltip, final Icon icon, final Consumer<Shell> consumer) {
		// The shell is supplied at run time, not captured now, so the consumer receives whatever
		// shell is current when the action runs.
		return new BoundAction(shellSupplier, text, tooltip, icon, consumer);
	}

	/**
	 * Returns an Action. The action opens a webpage with the given URL
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param urlSupplier   the object to open the webpage when the action is
	 *                      performed. It does not need to be only URLs, but any
	 *                      kind of {@link URI}.
	 */
	public static IAction uriAction(final Supplier<Shell> shellSupplier, final String text,
			final UriSupplier<URI> urlSupplier) {
		return uriActionWithTooltip(shellSupplier, text, null, null, urlSupplier);
	}

	/**
	 * Returns an Action. The action opens a webpage with the given URL
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param icon          the icon of the action.
	 * @param urlSupplier   the object to open the webpage when the action is
	 *                      performed. It does not need to be only URLs, but any
	 *                      kind of {@link URI}.
	 */
	public static IAction uriActionWithImage(final Supplier<Shell> shellSupplier, final String text, final Icon icon,
			final UriSupplier<URI> urlSupplier) {
		// Unlike runnableActionWithImage, this passes no tooltip, so the text is not reused as
		// one.
		return uriActionWithTooltip(shellSupplier, text, null, icon, urlSupplier);
	}

	/**
	 * Returns an Action. The action opens a webpage with the given URL
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param tooltip       the action tooltip text
	 * @param icon          the icon of the action.
	 * @param urlSupplier   the object to open the webpage when the action is
	 *                      performed. It does not need to be only URLs, but any
	 *                      kind of {@link URI}.
	 */
	public static IAction uriActionWithTooltip(final Supplier<Shell> shellSupplier, final String text,
			final String tooltip, final Icon icon, final UriSupplier<URI> urlSupplier) {
		// URI actions open on a separate thread so a slow browser launch does not block the UI.
		return new UriOpenAction(shellSupplier, text, tooltip, icon, urlSupplier);
	}

}
