/*
 * Opens a small modal editor for one line of text, with syntax highlighting and a button that
 * inserts tag placeholders chosen in an ItemPickerPopup; it returns the edited text on OK, or null
 * otherwise. The constructor builds the whole shell; setText and moveTo then prepare it. prompt()
 * opens the shell and blocks in its own event loop until the shell is disposed. The text is
 * captured in a dispose listener, because the widget is gone by the time prompt() can return.
 */
package elrebex.ui.dialogs;

import static elrebex.image.SwtSupport.scaleInt;
import static elrebex.image.SwtSupport.scaledPoint;

import elrebex.ui.editor.FileNameKeyFilter;
import elrebex.ui.editor.SyntaxStyleListener;
import elrebex.ui.editor.VariableKeyListener;
import elrebex.ui.i18n.GuiMessages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MultiLineInputDialog
{
	private final Display display;
	private final Shell parentShell;
	private Shell shell;
	private StyledText textArea;
	private final SyntaxStyleListener highlighter;
	private String savedText;
	private boolean accepted;
	private ItemPickerPopup picker;
	private boolean includeHidden;

	public MultiLineInputDialog(Shell parentShell)
	{
		this(parentShell, false);
	}

	public MultiLineInputDialog(Shell parentShell,
	                            boolean allowHidden)
	{
		this.includeHidden = allowHidden;
		display = parentShell.getDisplay();
		this.parentShell = parentShell;
		highlighter = new SyntaxStyleListener(this.includeHidden);
		buildUi();
		// The picker is built once on the modal editor's own shell and reused; each pick() creates
		// fresh shells.
		this.picker = new ItemPickerPopup(shell, this.includeHidden);
	}

	private void buildUi()
	{
		/* Shell */
		shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.RESIZE);
		shell.setSize(scaleInt(400), scaleInt(130));
		shell.addDisposeListener(event ->
		{
			// Captured here because textArea is disposed along with the shell, before prompt()
			// reads the result; the highlighter is released at the same time.
			savedText = textArea.getText();
			highlighter.dispose();
		});

		/* Layout */
		shell.setLayout(GridLayoutFactory.swtDefaults().numColumns(2)
				.margins(scaledPoint(5, 5))
				.create());

		textArea = new StyledText(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		textArea.setWordWrap(true);
		textArea.addLineStyleListener(highlighter);
		// filter out line breaks so that those are not received by the text editor
		textArea.addVerifyKeyListener(e -> e.doit = e.character != '\n' && e.character != '\r');

		textArea.addVerifyKeyListener(new FileNameKeyFilter());

		textArea.addVerifyKeyListener(new VariableKeyListener(shell, includeHidden));

		// Return neither traverses to the default OK button nor, because of the verify filter
		// above, enters a line break, so Enter does nothing in the field.
		textArea.addTraverseListener(e -> e.doit = e.detail != SWT.TRAVERSE_RETURN);
		textArea.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.minSize(scaleInt(30), SWT.DEFAULT)
				.create());

		/* Open Picker Button */
		Button pickerButton = new Button(shell, SWT.ARROW | SWT.DOWN | SWT.FLAT);
		pickerButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		pickerButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
		{
			Button button = (Button)e.widget;
			// Places the popup to the right of the button by one button height, level with its
			// top: a 20-pixel button at display (100, 50) gives (120, 70), and y - 20 makes (120,
			// 50).
			Point pt = button.toDisplay(button.getSize().y, button.getSize().y);
			picker.setPosition(pt.x, pt.y - button.getSize().y);
			String key = picker.pick();
			if (key != null)
			{
				textArea.insert(key);
				// insert leaves the caret before the new text; this moves it to just after the
				// placeholder.
				textArea.setSelection(textArea.getCaretOffset() + key.length());
			}
		}));

		/* Composite with ok and cancel */
		GridLayout compositeLayout = new GridLayout(2, false);
		compositeLayout.marginHeight = 5;
		compositeLayout.marginWidth = 5;

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(compositeLayout);
		GridData data = new GridData();
		data.horizontalAlignment = SWT.RIGHT;
		data.horizontalSpan = 2;
		buttons.setLayoutData(data);

		var buttonLayout = GridDataFactory.swtDefaults().hint(scaleInt(120), SWT.DEFAULT);

		Button ok = new Button(buttons, SWT.PUSH | SWT.FLAT);
		ok.setLayoutData(buttonLayout.create());
		ok.setText(GuiMessages.format("common.button.ok.text"));
		ok.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
		{
			// Closing disposes the shell, which fires the dispose listener that saves the text.
			accepted = true;
			shell.close();
		}));

		Button cancel = new Button(buttons, SWT.PUSH | SWT.FLAT);
		cancel.setText(GuiMessages.format("common.button.cancel.text"));
		cancel.setLayoutData(buttonLayout.create());
		cancel.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
		{
			accepted = false;
			shell.close();
		}));

		/* Set default button */
		shell.setDefaultButton(ok);
	}

	public void setText(final String text)
	{
		textArea.setText(text);
	}

	public String prompt()
	{
		shell.open();
		// run the event loop as long as the dialog is open
		while (! shell.isDisposed())
		{
			if (! display.readAndDispatch())
			{
				display.sleep();
			}
		}
		// Closing the window through its border skips both buttons and leaves accepted false, so
		// null is returned.
		return accepted ? savedText : null;
	}

	public void moveTo(final int x,
	                   final int y)
	{
		shell.setLocation(x, y);
	}
}
