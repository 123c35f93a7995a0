/*
 * Static helpers that the dialogs share for button layout and text; the private constructor keeps
 * the class from being instantiated.
 */
package elrebex.ui.main;

import elrebex.image.SwtSupport;
import elrebex.ui.i18n.GuiMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

public abstract class DialogButtons
{
    /**
     * Scales 130 through SwtSupport once, when the class loads.
     */
    public static final int BUTTON_WIDTH = SwtSupport.scaleInt(130);

    private DialogButtons()
    {
    }
    
    public static final GridDataFactory buttonGridData()
    {
        return GridDataFactory.swtDefaults()
                .hint(BUTTON_WIDTH, SWT.DEFAULT)
                .minSize(BUTTON_WIDTH, SWT.DEFAULT);
    }

    public static void setButtonText(int buttonId, Button button)
    {
        // Only OK and Cancel get replaced texts; any other id keeps the label it was created with.
        if(buttonId == IDialogConstants.OK_ID) {
            button.setText(GuiMessages.format("common.button.ok.text"));
        }
        else if(buttonId == IDialogConstants.CANCEL_ID) {
            button.setText(GuiMessages.format("common.button.cancel.text"));
        }
    }

}
