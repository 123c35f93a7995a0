/*
 * Adds background task running, a padded tool bar and status line messages to a JFace application
 * window. runTask wraps a task in a TaskRunnable and hands it to run, which logs and reports a
 * failure instead of letting it escape. Layout is delegated to WindowLayout, which is given live
 * accessors for the window's bars.
 */
package elrebex.ui.editor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import elrebex.functional.CheckedRunnable;
import elrebex.image.Icon;
import elrebex.image.SwtSupport;

public class BaseWindow extends ApplicationWindow {
	private static final Logger logger = LoggerFactory.getLogger(BaseWindow.class);

	public BaseWindow(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) {
		try {
			super.run(fork, cancelable, runnable);

		} catch (InvocationTargetException e) {
			Throwable target = e.getCause();
			logger.error(target.getMessage(), target);
			SwtSupport.showError(target);

		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void runTask(String localMessage, CheckedRunnable task) {
		runTask(localMessage, false, task);
	}

	public void runTask(String localMessage, boolean syncExec, CheckedRunnable task) {
		// The task is forked to run outside the UI thread, and cancel is turned off.
		run(true, false, new TaskRunnable(localMessage, syncExec, task));
	}

	@Override
	protected Control createToolBarControl(Composite parent) {
		// The tool bar is wrapped in this composite so a height hint can pad it, and WindowLayout
		// finds the tool bar through this parent.
		var comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());

		var toolbar = (ToolBar) super.createToolBarControl(comp);
		var data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);

		// Example: a tool bar measuring 24 pixels high gets a height hint of 39.
		int height = toolbar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		// Extra height below the tool bar
		data.heightHint = height + 15;
		toolbar.setLayoutData(data);

		return comp;
	}

	@Override
	protected Layout getLayout() {
		// Method references let the layout ask for the current bars on every pass rather than
		// holding the controls that existed when it was created.
		return new WindowLayout( //
				this::getToolBarControl, this::toolBarChildrenExist, //
				this::getCoolBarControl, this::coolBarChildrenExist, //
				this::getStatusLineManager, this::getSeperator1);
	}

	protected void showMessage(String message) {
		showMessage(null, message);
	}

	protected void showMessage(Image image, String message) {
		logger.debug("Message: \"{}\", Image: {}", message, image != null);
		getStatusLineManager().setMessage(image, message);
	}

	protected void showInfoMessage(String message) {
		// A null message clears the status text with no icon.
		showMessage(message == null ? null : Icon.INFO.getImage(), message);
	}

	protected void showErrorMessage(String message) {
		getStatusLineManager().setErrorMessage(message == null ? null : Icon.ERROR.getImage(), message);
	}
}
