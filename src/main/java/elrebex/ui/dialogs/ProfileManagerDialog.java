/*
 * Lets the user manage the profiles held by the ColumnSettings singleton: a two-column table lists
 * them, and the rename, delete and set-default buttons act on the selected row. After each change,
 * refreshProfiles reloads the table from settings.getSortedProfiles. The buttons start disabled
 * and are enabled by the first selection change. OK validates and then saves the profiles, and
 * closes the dialog only if both steps succeed. Cancel, Escape and the window's close button all
 * go through cancelPressed, which calls settings.discardChanges.
 */
package elrebex.ui.dialogs;

import elrebex.profile2.AppConstants;
import elrebex.profile2.ColumnSettings;
import elrebex.exception.ConfigurationException;
import elrebex.model.Profile;
import elrebex.ui.dialogs2.DefaultButtonDialog;
import elrebex.ui.i18n.GuiMessages;
import elrebex.image.Icon;
import elrebex.image.SwtSupport;

import java.util.Optional;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileManagerDialog extends DefaultButtonDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProfileManagerDialog.class);

    private final ColumnSettings settings;

    private TableViewer profilesViewer;

    private Button deleteButton;

    private Button renameButton;

    private Button defaultProfileButton;

    public ProfileManagerDialog(Shell parentShell) {
        super(parentShell);
        // Set in the constructor, before the shell is created, so that the dialog can be maximized
        // and resized.
        setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
        settings = ColumnSettings.getInstance();
    }

    @Override
    public void create() {
        super.create();
        setTitle(GuiMessages.format("ProfileManagerDialog.title"));
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite composite = (Composite) super.createDialogArea(parent);

        Composite dialogGroup = new Composite(composite, SWT.NONE);
        dialogGroup.setLayout(new GridLayout());
        dialogGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        Composite group = new Composite(dialogGroup, SWT.NONE);

        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 5;
        group.setLayout(layout);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        profilesViewer = new TableViewer(group, SWT.FULL_SELECTION | SWT.BORDER);
        profilesViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Every selection change enables all three buttons. Until the first one they stay
        // disabled, and each handler also checks getSelectedProfile before acting.
        profilesViewer.addSelectionChangedListener(event -> {
            renameButton.setEnabled(true);
            deleteButton.setEnabled(true);
            defaultProfileButton.setEnabled(true);
        });
        Table profilesTable = profilesViewer.getTable();
        profilesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        profilesTable.setHeaderVisible(true);
        profilesTable.setLinesVisible(true);
        // Scaled for the display, as is the name column width below.
        int columnWidth = SwtSupport.scaleInt(130);
        TableViewerColumn nameViewerColumn = new TableViewerColumn(profilesViewer, SWT.NONE);
        // A null or non-Profile element is shown as an empty cell instead of throwing.
        nameViewerColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return Optional.ofNullable(element)
                        .filter(Profile.class::isInstance)
                        .map(Profile.class::cast)
                        .map(Profile::getProfileName)
                        .orElse("");
            }
        });
        TableColumn nameColumn = nameViewerColumn.getColumn();
        nameColumn.setText(GuiMessages.format("ProfileManagerDialog.tableColumn.name"));
        nameColumn.setWidth(SwtSupport.scaleInt(150));
        TableViewerColumn defaultViewerColumn = new TableViewerColumn(profilesViewer, SWT.NONE);
        defaultViewerColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return Optional.ofNullable(element)
                        .filter(Profile.class::isInstance)
                        .map(Profile.class::cast)
                        .filter(Profile::isMoveFiles)
                        .map(profile -> GuiMessages.format("ProfileManagerDialog.tableItem.default"))
                        .orElse("");
            }
        });
        TableColumn defaultColumn = defaultViewerColumn.getColumn();
        defaultColumn.setText(GuiMessages.format("ProfileManagerDialog.tableColumn.default"));
        defaultColumn.setWidth(columnWidth);
        // Placed in the second grid column, so the buttons stand to the right of the table, at its
        // top.
        Composite buttonGroup = new Composite(group, SWT.NONE);
        buttonGroup.setLayout(GridLayoutFactory.swtDefaults().margins(2, 0).create());
        GridDataFactory buttonGroupGridDataFactory = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING);
        renameButton = new Button(buttonGroup, SWT.PUSH);
        renameButton.setEnabled(false);
        renameButton.setText(GuiMessages.format("ProfileManagerDialog.button.rename"));
        renameButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::onRenameClicked));
        renameButton.setLayoutData(buttonGroupGridDataFactory.create());
        deleteButton = new Button(buttonGroup, SWT.PUSH);
        deleteButton.setEnabled(false);
        deleteButton.setText(GuiMessages.format("ProfileManagerDialog.button.delete"));
        deleteButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::onDeleteClicked));
        deleteButton.setLayoutData(buttonGroupGridDataFactory.create());
        defaultProfileButton = new Button(buttonGroup, SWT.PUSH);
        defaultProfileButton.setEnabled(false);
        defaultProfileButton.setText(GuiMessages.format("ProfileManagerDialog.button.default"));
        defaultProfileButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::onSetDefaultClicked));
        defaultProfileButton.setLayoutData(buttonGroupGridDataFactory.create());
        GridData labelData = new GridData();
        labelData.horizontalAlignment = GridData.FILL;
        // The separator is added to the outer composite, below the table and button row, and fills
        // its width.
        Label separator = new Label(dialogGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(labelData);
        // The table is filled only after its columns exist, so every row gets both cells.
        refreshProfiles();

        return composite;
    }

    /**
     * The profile is removed only when the user answers Yes, followed by a refresh. Whether the
     * removal lasts depends on the OK or Cancel path, which saves or discards through settings.
     */
    private void onDeleteClicked(SelectionEvent event) {
        getSelectedProfile().ifPresent(profile -> {
            MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            messageBox.setMessage(GuiMessages.format("Elrebex.messageBox.deleteProfile", profile.getProfileName()));
            messageBox.setText("Exif Sorter " + AppConstants.VERSION);
            if (messageBox.open() == SWT.YES) {
                settings.removeProfile(profile);
                refreshProfiles();
            }
        });
    }

    /**
     * The input dialog opens with the current name. Its validator accepts that name but rejects
     * names of other profiles and names shorter than three characters. The table is refreshed even
     * after Cancel. Any exception is logged and shown while the manager dialog stays open.
     */
    private void onRenameClicked(SelectionEvent event) {
        getSelectedProfile().ifPresent(profile -> {
            try {
                String oldName = profile.getProfileName();
                InputDialog dialog = new InputDialog(
                        getShell(),
                        GuiMessages.format("ProfileName.title"),
                        GuiMessages.format("ProfileName.label.enterProfileName"),
                        oldName,
                        new ProfileNameValidator(oldName, settings));
                if (dialog.open() == Window.OK) {
                    profile.setProfileName(dialog.getValue());
                }
                refreshProfiles();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                SwtSupport.showExceptionDialog(getShell(), e);
            }
        });
    }

    private void onSetDefaultClicked(SelectionEvent event) {
        getSelectedProfile().ifPresent(profile -> {
            // The selected profile is passed to setActiveProfile, and the refresh redraws both
            // columns.
            settings.setActiveProfile(profile);
            refreshProfiles();
        });
    }

    /**
     * Empty when nothing is selected, because getFirstElement then returns null. The cast relies
     * on the table input holding only Profile objects, which getSortedProfiles supplies.
     */
    private Optional<Profile> getSelectedProfile() {
        return Optional.ofNullable(profilesViewer.getStructuredSelection())
                .map(IStructuredSelection::getFirstElement)
                .map(Profile.class::cast);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Exif Sorter - " + GuiMessages.format("ProfileManagerDialog.title"));
        shell.setImage(Icon.PROFILE_MANAGER.getImage());
        SwtSupport.centerShell(getParentShell(), shell);
    }

    /**
     * Validation runs before saving, so a ConfigurationException from either step skips
     * super.okPressed and keeps the dialog open for corrections.
     */
    @Override
    protected void okPressed() {
        try {
            settings.validateProfiles();
            settings.saveProfiles();
            super.okPressed();
        } catch (ConfigurationException e) {
            LOGGER.error(e.getMessage(), e);
            SwtSupport.showExceptionDialog(getShell(), e);
        }
    }

    /**
     * A failure to discard is logged and shown, but the dialog still closes.
     */
    @Override
    protected void cancelPressed() {
        try {
            settings.discardChanges();
        } catch (ConfigurationException e) {
            LOGGER.error(e.getMessage(), e);
            SwtSupport.showExceptionDialog(getShell(), e);
        }
        setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
        super.cancelPressed();
    }

    @Override
    protected void handleShellCloseEvent() {
        // Escape and the window's close button cancel as well, so their edits are reverted too.
        cancelPressed();
    }

    /**
     * Replaces the input with a freshly fetched list, so renames, removals and the new default
     * appear in the current sort order.
     */
    private void refreshProfiles() {
        profilesViewer.setInput(settings.getSortedProfiles());
    }

}
