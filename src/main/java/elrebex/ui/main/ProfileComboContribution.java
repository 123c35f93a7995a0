/*
 * Toolbar contribution that shows a label and a read-only profile combo side by side, with each
 * Profile shown by its name. setProfiles and setSelection change the viewer inside runSuppressed,
 * so only user choices reach the wrapped listener. The viewer exists only after createControl, so
 * getSelection and the setters must not be called before the control is built.
 */
package elrebex.ui.main;

import elrebex.image.SwtSupport;
import elrebex.model.Profile;
import elrebex.ui.events.SelectionGuard;
import elrebex.ui.i18n.GuiMessages;

import java.util.List;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Implements a combo box for selecting the current profile.
 */
final class ProfileComboContribution extends ControlContribution
{
    private ComboViewer comboViewer;

    private SelectionGuard selectionListener;

    ProfileComboContribution(ISelectionChangedListener selectionListener)
    {
        super("profile");
        // Wrapped so that programmatic input and selection changes made through runSuppressed do not
        // notify the listener.
        this.selectionListener = SelectionGuard.wrap(selectionListener);
    }

    @Override
    protected Control createControl(Composite parent)
    {
        // The parameter is replaced by a two-column composite with zero margins that holds the
        // label and the combo; that composite, not the combo, is returned as the contribution's
        // control.
        parent = WidgetFactory
                .composite(SWT.NONE)
                .layout(GridLayoutFactory
                        .swtDefaults()
                        .numColumns(2)
                        .margins(0, 0)
                        .spacing(5, 0)
                        .create())
                .create(parent);

        WidgetFactory
                .label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.profile") + ":")
                .layoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true))
                .create(parent);

        comboViewer = new ComboViewer(parent, SWT.READ_ONLY);
        comboViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Because of the cast, every input element must be a Profile.
        comboViewer.setLabelProvider(LabelProvider.createTextProvider(p -> ((Profile) p).getProfileName()));
        // The guard is registered here instead of the raw listener, so runSuppressed can silence
        // it.
        comboViewer.addSelectionChangedListener(selectionListener);
        Combo combo = comboViewer.getCombo();

        GridData layoutData = GridDataFactory
                .swtDefaults()
                .align(SWT.FILL, SWT.BEGINNING)
                .grab(true, false)
                .hint(150, SWT.DEFAULT)
                .create();
        combo.setLayoutData(layoutData);

        return parent;
    }

    @Override
    protected int computeWidth(Control control)
    {
        int relativeWidth = SwtSupport.scaleInt(5);
        // Adds a scaled margin of 5 to the superclass width and never returns less than the scaled
        // 250, so a narrower computed width is raised to that minimum.
        int computedWidth = super.computeWidth(control) + relativeWidth;
        int minWidth = SwtSupport.scaleInt(250);
        return Math.max(computedWidth, minWidth);
    }

    @Override
    public boolean isDynamic()
    {
        return true;
    }

    public IStructuredSelection getSelection()
    {
        return comboViewer.getStructuredSelection();
    }

    public void setProfiles(List<Profile> profiles)
    {
        runSuppressed(() -> comboViewer.setInput(profiles));
    }

    public void setSelection(IStructuredSelection selection)
    {
        // Passing true also reveals the selected element.
        runSuppressed(() -> comboViewer.setSelection(selection, true));
    }

    public void runSuppressed(Runnable runnable)
    {
        selectionListener.runSuppressed(runnable);

    }
}
