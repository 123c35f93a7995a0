/*
 * Places a window's children from top to bottom in the order the composite lists them. The
 * separator comes first, then the tool bar's wrapping composite, then the cool bar. The status
 * line is pinned to the bottom, and any other child fills what remains. Each bar is reached
 * through a supplier, so every pass sees the window's current controls.
 */
package elrebex.ui.editor;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out the separator, tool bar, cool bar, content and status line of a
 * window.
 */
class WindowLayout extends Layout {
	private Supplier<Control> coolBarControl;

	private BooleanSupplier coolBarExists;

	private Supplier<Control> toolBarControl;

	private BooleanSupplier toolBarExists;

	private Supplier<StatusLineManager> statusLine;

	private Supplier<Label> separator;

	/**
	 * Gap in pixels added after each measured child and bar.
	 */
	static final int MARGIN = 2;

	/**
	 * Fixed height in pixels that computeSize reserves for a tool bar or cool bar whose existence
	 * check reports false.
	 */
	static final int ROW_HEIGHT = 23;

	WindowLayout(Supplier<Control> toolBarControl, BooleanSupplier toolBarExists, Supplier<Control> coolBarControl,
			BooleanSupplier coolBarExists, Supplier<StatusLineManager> statusLine, Supplier<Label> separator) {
		this.toolBarControl = toolBarControl;
		this.toolBarExists = toolBarExists;
		this.coolBarControl = coolBarControl;
		this.coolBarExists = coolBarExists;
		this.statusLine = statusLine;
		this.separator = separator;
	}

	private StatusLineManager getStatusLine() {
		return statusLine.get();
	}

	private boolean hasCoolBar() {
		return coolBarExists.getAsBoolean();
	}

	private Control getCoolBar() {
		return coolBarControl.get();
	}

	private boolean hasToolBar() {
		return toolBarExists.getAsBoolean();
	}

	private Control getToolBar() {
		return toolBarControl.get();
	}

	private Label getSeparator() {
		return separator.get();
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// When both hints are set, the hints are the size and no child is measured.
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
			return new Point(wHint, hHint);
		}

		// Heights add up, with MARGIN after each measured child, and the width is that of the
		// widest child. For example, children 2, 30 and 100 pixels high give 4 + 32 + 102 = 138.
		Point size = new Point(0, 0);
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			boolean useHint = false;
			if (getToolBar() == child) {
				useHint = !hasToolBar();
				if (useHint) {
					size.y += ROW_HEIGHT;
				}
			} else if (getCoolBar() == child) {
				useHint = !hasCoolBar();
				if (useHint) {
					size.y += ROW_HEIGHT;
				}
			} else if (getStatusLine() != null && getStatusLine().getControl() == child) {
				useHint = false;
			} else {
				if (i == 0) {
					// This is to allow for the seperator
					useHint = false;
				} else {
					useHint = false;
				}
			}

			if (!useHint) {
				Point e = child.computeSize(wHint, hHint, flushCache);
				size.x = Math.max(size.x, e.x);
				size.y += e.y + MARGIN;
			}
		}
		// A given hint overrides the computed value on its own axis.
		if (wHint != SWT.DEFAULT) {
			size.x = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			size.y = hHint;
		}
		return size;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		// clientArea shrinks as each bar claims its strip, so each child gets only the space that
		// earlier children left.
		Rectangle clientArea = composite.getClientArea();

		for (Control child : composite.getChildren()) {
			if (child == getSeparator()) {
				Point e = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				child.setBounds(clientArea.x, clientArea.y, clientArea.width, e.y);

				clientArea.y += e.y;
				clientArea.height -= e.y;

			} else if (getToolBar().getParent() == child) {
				if (hasToolBar()) {
					Point e = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
					child.setBounds(clientArea.x, clientArea.y, clientArea.width, e.y);

					clientArea.y += e.y + MARGIN;
					clientArea.height -= e.y + MARGIN;
				}

			} else if (getCoolBar() == child) {
				if (hasCoolBar()) {
					// The cool bar is measured at the full available width, so its height fits
					// that width.
					Point e = child.computeSize(clientArea.width, SWT.DEFAULT, flushCache);
					child.setBounds(clientArea.x, clientArea.y, clientArea.width, e.y);

					clientArea.y += e.y + MARGIN;
					clientArea.height -= e.y + MARGIN;
				}

			} else if (getStatusLine() != null && getStatusLine().getControl() == child) {
				Point e = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				// Only the height shrinks here, so children listed later stay below the top bars
				// but stop above the status line. For example, an area at y 34 with height 366 and
				// a 20 pixel status line puts the line at y 380 and leaves a height of 344.
				child.setBounds(clientArea.x, clientArea.y + clientArea.height - e.y, clientArea.width, e.y);

				clientArea.height -= e.y + MARGIN;
			} else {
				// Each remaining child gets the same rectangle, moved down by MARGIN and shortened
				// by the same amount, so its bottom edge does not move.
				child.setBounds(clientArea.x, clientArea.y + MARGIN, clientArea.width, clientArea.height - MARGIN);
			}
		}
	}
}
