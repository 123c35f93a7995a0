/*
 * Base title-area dialog that is resizable and maximisable and can add an optional Default button
 * before the standard buttons. Every button it creates gets the shared fixed-width layout and, for
 * OK and Cancel, the localised text from DialogButtons. A press on the Default button is passed to
 * onDefaultButtonPressed after the usual handling. setDefaultButton must be called before the
 * button bar is built, because createButtonsForButtonBar is the only place that reads the flag.
 */
package elrebex.ui.dialogs2;

import elrebex.ui.i18n.GuiMessages;
import elrebex.ui.main.DialogButtons;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * For common behaviour in dialogs
 *
 */
public abstract class DefaultButtonDialog extends TitleAreaDialog
{
    
    protected static final int DEFAULT_BUTTON_ID = 100;
    
    boolean defaultButton;
    
    public DefaultButtonDialog(Shell parentShell)
    {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    public void setDefaultButton(boolean defaultButton)
    {
        this.defaultButton = defaultButton;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        if (defaultButton) {
            createButton(parent, DEFAULT_BUTTON_ID,
                    GuiMessages.format("TableColumnManagementDialog.button.default"), false);
        }
        // The Default button is created before the superclass adds its own buttons.
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
    {
        Button button = super.createButton(parent, id, label, defaultButton);
        button.setLayoutData(DialogButtons.buttonGridData().create());
        DialogButtons.setButtonText(id, button);
        return button;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // For the Default id the superclass does nothing of its own, so the dialog stays open and
        // only the hook runs.
        super.buttonPressed(buttonId);
        if (buttonId == DEFAULT_BUTTON_ID) {
            onDefaultButtonPressed();
        }
    }

    /**
     * Override to provide behaviour for clicking the "Default" button
     */
    protected void onDefaultButtonPressed()
    {
    }
    
}
