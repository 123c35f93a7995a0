package elrebex.ui.editor;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import elrebex.ui.dialogs.ItemPickerPopup;

/**
 * Inserts a tag reference variable into the control.
 * 
 * @see ItemPickerPopup
 */
public class VariableKeyListener implements VerifyKeyListener {
	private final Shell shell;

	private final boolean includeBuiltins;

	private final Pattern variablePattern = Pattern.compile("(%\\w+%)", Pattern.CASE_INSENSITIVE);

	public VariableKeyListener(Shell shell) {
		this(shell, false);
	}

	public VariableKeyListener(Shell shell, boolean includeBuiltins) {
		this.shell = shell;
		this.includeBuiltins = includeBuiltins;
	}

	/**
	 * Splitting on complete %name% variables leaves an unmatched trailing part; if that part
	 * holds a '%', the caret is inside an open variable. Empty text gives no parts and counts
	 * as outside.
	 */
	protected boolean isOutsideVariable(String text) {
		var parts = variablePattern.split(text);
		return parts.length == 0 || !parts[parts.length - 1].contains("%");
	}

	@Override
	public void verifyKey(VerifyEvent event) {
		var control = (StyledText) event.widget;

		// The popup opens on a typed '%' or on Page Down.
		if (('%' == event.character) //
				|| (event.keyCode == SWT.PAGE_DOWN)) {
			int length = control.getText().length();
			// The offset is one before the caret; it is clamped to 0 below, so a caret at the
			// start checks empty text.
			int position = control.getCaretOffset() - 1;

			if (event.keyCode == SWT.PAGE_DOWN || (length == 0)
					|| isOutsideVariable(control.getText(0, position < 0 ? 0 : position))) {

				String tag = promptVariable(control);
				// A null pick means the popup was dismissed, so the key goes through unchanged.
				if (tag != null) {
					// Don't just append the name, insert right at the current
					// caret position and move the caret after the variable
					event.doit = false;
					control.insert(tag);
					control.setSelection(control.getCaretOffset() + tag.length());
				}
			}
		}
	}

	private String promptVariable(StyledText control) {
		Point location = control.getCaret().getLocation();
		// Uses the caret's x and the control's own y, so the popup lines up with the top of the
		// control at the caret column.
		Point display = control.toDisplay(location.x, control.getLocation().y);
		var popup = new ItemPickerPopup(shell, includeBuiltins);
		popup.setPosition(display.x, display.y);

		return popup.pick();
	}
}
