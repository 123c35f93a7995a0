package elrebex.image;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

class BoundAction extends Action {

	private final String tooltip;
	private final Consumer<Shell> action;
	private final Icon icon;

	private Supplier<Shell> shellSupplier;

	/**
	 * Creates an action that runs the given callback when performed
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param tooltip       the action tooltip text
	 * @param action        the action callback
	 * @param icon          the icon of the action.
	 */
	BoundAction(final Supplier<Shell> shellSupplier, final String text, final String tooltip, final Icon icon,
	            final Runnable action) {
		// Adapts a Runnable into the Consumer form, ignoring the shell.
		this(shellSupplier, text, tooltip, icon, shell -> action.run());
	}

	/**
	 * Creates an action that passes the shell to the given callback when performed
	 *
	 * @param shellSupplier the supplier of the shell
	 * @param text          the action text
	 * @param tooltip       the action tooltip text
	 * @param action        the action callback
	 */
	BoundAction(final Supplier<Shell> shellSupplier, final String text, final String tooltip, final Icon icon,
	            final Consumer<Shell> action) {
		super(text);
		this.shellSupplier = shellSupplier;
		this.tooltip = tooltip;
		this.action = action;
		this.icon = icon;
	}

	@Override
	public void run() {
		try {
			// The shell supplier is called once for the action and again if it fails, so it may
			// return a different shell for the dialog.
			action.accept(shellSupplier.get());
		} catch (final Exception e) {
			Actions.log.error(e.getMessage(), e);
			SwtSupport.showExceptionDialog(shellSupplier.get(), e);
		}
	}

	@Override
	public String getToolTipText() {
		// A null tooltip makes JFace fall back to no tooltip.
		return tooltip;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		// Descriptors come from the shared registry; a null icon means no image.
		return icon == null ? null : icon.getImageDescriptor();
	}
}
