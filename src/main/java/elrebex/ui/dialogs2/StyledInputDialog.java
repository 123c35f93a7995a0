/*
 * Standard JFace input dialog whose buttons get the same fixed width and localised OK and Cancel
 * texts from DialogButtons that DefaultButtonDialog uses.
 */
package elrebex.ui.dialogs2;

import elrebex.ui.main.DialogButtons;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class StyledInputDialog extends InputDialog
{
    public StyledInputDialog(Shell parent, String dialogTitle, String dialogMessage, String initialValue,
                             IInputValidator validator)
    {
        super(parent, dialogTitle, dialogMessage, initialValue, validator);
    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
    {
        Button button = super.createButton(parent, id, label, defaultButton);
        button.setLayoutData(DialogButtons.buttonGridData().create());
        // This runs after the superclass has created the button, so the localised text replaces
        // the label passed in; any other id keeps that label.
        DialogButtons.setButtonText(id, button);
        return button;
    }
}
