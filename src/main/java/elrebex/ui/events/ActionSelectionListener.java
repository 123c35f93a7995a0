/*
 * Applies one fixed FileAction to the main window's current profile whenever a widget is selected,
 * then refreshes the window; it serves both as an SWT selection listener and as a Consumer.
 */
package elrebex.ui.events;

import elrebex.model.enums.FileAction;
import elrebex.ui.main.MainWindow;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This is the ActionSelectionListener class for File Action.
 */
public final class ActionSelectionListener extends SelectionAdapter implements Consumer<SelectionEvent>{

	private MainWindow sorterPanel;
	private FileAction target;

	/**
	 * Constructs a new ActionSelectionListener.
	 */
	public ActionSelectionListener(MainWindow aSorterPanel, FileAction aTarget) {
		sorterPanel = aSorterPanel;
		target = aTarget;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		// With no current profile nothing is changed, but the window is still refreshed.
		sorterPanel.getCurrentProfile().ifPresent(profile -> profile.setFileOperation(target));
		sorterPanel.refresh();
	}

	public void handleSelection(SelectionEvent selectionEvent) {
		widgetSelected(selectionEvent);
	}

	@Override
	public void accept(SelectionEvent selectionEvent) {
		handleSelection(selectionEvent);
	}
}
