/*
 * Lets the user edit the application options held by the ColumnSettings singleton and save them.
 * createDialogArea builds four groups of widgets in a two-column grid, fills the language combo,
 * then calls loadSettings to copy the stored ApplicationProperties into the widgets and
 * updateProxyControls to set which proxy widgets are enabled. Every widget field is therefore null
 * until createDialogArea has run. On OK, okPressed writes the widget state into the object
 * returned by getSettings, calls saveSettings, and closes the dialog even if saving fails.
 */
package elrebex.ui.dialogs;

import elrebex.profile2.ColumnSettings;
import elrebex.model.ApplicationProperties;
import elrebex.model.enums.DateSource;
import elrebex.model.enums.Language;
import elrebex.ui.dialogs2.DefaultButtonDialog;
import elrebex.ui.i18n.GuiMessages;
import elrebex.image.Icon;
import elrebex.image.SwtSupport;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsDialog extends DefaultButtonDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(OptionsDialog.class);

    /**
     * loadSettings reads from settings.getSettings() and okPressed writes back into
     * settings.getSettings() before calling saveSettings on the same singleton.
     */
    private final ColumnSettings settings = ColumnSettings.getInstance();

    /**
     * Created by the create*Group methods during createDialogArea; loadSettings,
     * updateProxyControls and okPressed all assume these widgets already exist.
     */
    private Button checkForUpdatesButton;

    private Button useProxyButton;

    private Button formatDatesButton;

    private Text proxyHostText;

    private Text proxyPortText;

    private Label proxyHostLabel;

    private Label proxyPortLabel;

    private ComboViewer languageViewer;

    private Button currentDateButton;

    private Button fileCreationDateButton;

    private Button fileModificationDateButton;

    private Button rememberWindowButton;

    private Button loadDefaultProfileButton;

    private Button doNotSortButton;

    public OptionsDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Must run after the widgets exist and after the language viewer has its input, since the
     * selection set at the end can only match an element that is already in the combo.
     */
    private void loadSettings() {

        ApplicationProperties properties = settings.getSettings();
        String proxyHost = properties.getProxyHost();
        Integer proxyPort = properties.getProxyPort();
        DateSource dateSource = properties.getNoExifDate();
        String languageName = properties.getLanguage();

        checkForUpdatesButton.setSelection(properties.isVersionCheck());
        useProxyButton.setSelection(properties.isUseProxy());
        // At most one radio button is set; a null or unlisted DateSource leaves all four
        // unselected, and okPressed then keeps the stored value because no branch of its chain
        // matches.
        if (dateSource == DateSource.CURRENT_DATE) {
            currentDateButton.setSelection(true);
        } else if (dateSource == DateSource.FILE_MODIFICATION_DATE) {
            fileModificationDateButton.setSelection(true);
        } else if (dateSource == DateSource.FILE_CREATION_DATE) {
            fileCreationDateButton.setSelection(true);
        } else if (dateSource == DateSource.DO_NOT_SORT) {
            doNotSortButton.setSelection(true);
        }
        formatDatesButton.setSelection(properties.isFormatDateWithSystemLanguage());
        rememberWindowButton.setSelection(properties.isRememberPosition());
        loadDefaultProfileButton.setSelection(properties.isLoadDefaultProfile());
        // A missing host or port is shown as an empty field instead of the text "null".
        proxyHostText.setText(proxyHost == null ? "" : proxyHost);
        proxyPortText.setText(proxyPort == null ? "" : proxyPort.toString());
        // The stored name is mapped to a Language and then to its Locale, which equals the element
        // built from the same Language in createDialogArea; if no Language matches, the combo
        // stays unselected, and true scrolls the chosen entry into view.
        Language.findByLocaleName(languageName)
                .map(Language::getLocale)
                .map(StructuredSelection::new)
                .ifPresent(selection -> languageViewer.setSelection(selection, true));
    }

    /**
     * The event is never read, so createDialogArea can call this with null. The proxy checkbox is
     * usable only while update checking is on, and the host and port widgets only while both boxes
     * are ticked. For example, with updates on and proxy off, the proxy box is enabled but the
     * four host and port widgets are disabled. Disabling clears nothing: okPressed still saves
     * their values.
     */
    private void updateProxyControls(Event event) {
        if (checkForUpdatesButton.getSelection()) {
            useProxyButton.setEnabled(true);
            boolean useProxy = useProxyButton.getSelection();
            proxyHostLabel.setEnabled(useProxy);
            proxyPortLabel.setEnabled(useProxy);
            proxyHostText.setEnabled(useProxy);
            proxyPortText.setEnabled(useProxy);
        } else {
            useProxyButton.setEnabled(false);
            proxyHostLabel.setEnabled(false);
            proxyPortLabel.setEnabled(false);
            proxyHostText.setEnabled(false);
            proxyPortText.setEnabled(false);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Exif Sorter - " + GuiMessages.format("OptionsDialog.title"));
        shell.setImage(Icon.OPTIONS.getImage());
        // Positions the dialog over the parent shell.
        SwtSupport.centerShell(getParentShell(), shell);
    }

    @Override
    public void create() {
        super.create();
        setTitle(GuiMessages.format("OptionsDialog.title"));
    }

    /**
     * General and version-check groups share the first row; language and metadata each span both
     * columns below them.
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        Composite area = (Composite) super.createDialogArea(parent);
        // span(2, 1) changes this shared factory in place, so every create() after the language
        // line also spans two columns; the first two groups take one column each only because they
        // are created before that call.
        GridDataFactory gridFactory = GridDataFactory.fillDefaults().grab(true, true);
        Composite composite = WidgetFactory.composite(SWT.NONE)
                .layoutData(gridFactory.create())
                .layout(GridLayoutFactory.swtDefaults().numColumns(2).create())
                .create(area);

        createGeneralGroup(composite).setLayoutData(gridFactory.create());
        createVersionCheckGroup(composite).setLayoutData(gridFactory.create());
        createLanguageGroup(composite).setLayoutData(gridFactory.span(2, 1).create());
        createMetadataGroup(composite).setLayoutData(gridFactory.span(2, 1).create());
        // The input is one Locale per Language value; the combo shows each locale's display
        // language, and the comparator set in createLanguageGroup orders entries by that text.
        languageViewer.setInput(Arrays.stream(Language.values())
                .map(Language::getLocale)
                .toList());
        // loadSettings must follow setInput so that the stored language can be selected.
        loadSettings();
        // set the initial enabled state of the proxy controls
        updateProxyControls(null);

        return area;
    }

    private Group createGeneralGroup(Composite parent) {

        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("OptionsDialog.group.general"))
                .layout(new GridLayout())
                .create(parent);

        // These two checkboxes also call updateProxyControls on every click; that call only
        // recomputes enablement from the update and proxy checkboxes.
        rememberWindowButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("OptionsDialog.button.rememberWindowPosition"))
                .create(group);
        rememberWindowButton.addListener(SWT.Selection, this::updateProxyControls);

        loadDefaultProfileButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("OptionsDialog.button.loadDefaultProfileOnStartup"))
                .create(group);
        loadDefaultProfileButton.addListener(SWT.Selection, this::updateProxyControls);

        return group;
    }

    private Group createLanguageGroup(Composite parent) {

        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("OptionsDialog.group.language"))
                .layout(GridLayoutFactory.swtDefaults().numColumns(2).create())
                .create(parent);

        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("OptionsDialog.label.language") + ":")
                .create(group);
        // The combo is read-only, so only listed locales can be chosen. The elements are Locale
        // objects, and the label provider casts each element to Locale.
        languageViewer = new ComboViewer(group, SWT.READ_ONLY);
        languageViewer.setLabelProvider(LabelProvider.createTextProvider(locale -> ((Locale) locale).getDisplayLanguage()));
        languageViewer.setContentProvider(ArrayContentProvider.getInstance());
        // A plain ViewerComparator sorts elements by their label text, so the order follows the
        // display language names, not the Language declaration order.
        languageViewer.setComparator(new ViewerComparator());
        languageViewer.getCombo().setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
        // The restart hint spans both columns and sits at the right edge, under the combo.
        WidgetFactory.label(SWT.NONE)
                .text("(" + GuiMessages.format("OptionsDialog.requiresRestart") + ")")
                .layoutData(new GridData(SWT.RIGHT, SWT.BEGINNING, false, false, 2, 1))
                .create(group);

        return group;
    }

    /**
     * Two-column layout: both checkboxes span a full row, and each proxy label sits beside its
     * text field.
     */
    private Group createVersionCheckGroup(Composite parent) {

        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("OptionsDialog.group.versionCheck"))
                .layout(new GridLayout(2, false))
                .create(parent);

        checkForUpdatesButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("OptionsDialog.button.checkForNewVersionOnStartup"))
                .layoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1))
                .create(group);
        // Both checkboxes re-run updateProxyControls, so toggling either one immediately enables
        // or disables the widgets that depend on it.
        checkForUpdatesButton.addListener(SWT.Selection, this::updateProxyControls);
        useProxyButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("OptionsDialog.button.useProxyServer"))
                .layoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1))
                .create(group);
        useProxyButton.addListener(SWT.Selection, this::updateProxyControls);
        proxyHostLabel = WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("OptionsDialog.label.httpProxy"))
                .create(group);
        proxyHostText = WidgetFactory.text(SWT.BORDER)
                .layoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false))
                .create(group);
        proxyPortLabel = WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("OptionsDialog.label.httpProxyPort"))
                .create(group);
        proxyPortText = WidgetFactory.text(SWT.BORDER)
                .layoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).hint(30, SWT.DEFAULT).create())
                .create(group);

        return group;
    }

    private Group createMetadataGroup(Composite parent) {

        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("OptionsDialog.group.metadata"))
                .layout(GridLayoutFactory.swtDefaults().numColumns(1).create())
                .create(parent);

        formatDatesButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("OptionsDialog.button.formatDateWithSystemLanguage", settings.getSystemLocale().getDisplayLanguage()))
                .create(group);
        formatDatesButton.addListener(SWT.Selection, this::updateProxyControls);

        // All four radio buttons share this composite; SWT groups radio buttons by parent, so
        // selecting one clears the others.
        Composite dateGroup = WidgetFactory.composite(SWT.NONE)
                .layout(GridLayoutFactory.swtDefaults().create())
                .create(group);
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("OptionsDialog.label.missingExifDate"))
                .create(dateGroup);
        currentDateButton = WidgetFactory.button(SWT.RADIO)
                .text(GuiMessages.format("OptionsDialog.button.useCurrentDate"))
                .create(dateGroup);
        currentDateButton.addListener(SWT.Selection, this::updateProxyControls);
        fileCreationDateButton = WidgetFactory.button(SWT.RADIO)
                .text(GuiMessages.format("OptionsDialog.button.useFileCreationDate"))
                .create(dateGroup);
        fileCreationDateButton.addListener(SWT.Selection, this::updateProxyControls);
        fileModificationDateButton = WidgetFactory.button(SWT.RADIO)
                .text(GuiMessages.format("OptionsDialog.button.useFileModificationDate"))
                .create(dateGroup);
        fileModificationDateButton.addListener(SWT.Selection, this::updateProxyControls);
        doNotSortButton = WidgetFactory.button(SWT.RADIO)
                .text(GuiMessages.format("OptionsDialog.button.doNotSort"))
                .create(dateGroup);
        doNotSortButton.addListener(SWT.Selection, this::updateProxyControls);

        return group;
    }

    /**
     * Copies each widget's state into the properties, even for widgets that are disabled, then
     * saves them.
     */
    @Override
    protected void okPressed() {

        ApplicationProperties properties = settings.getSettings();
        properties.setUseProxy(useProxyButton.getSelection());
        properties.setVersionCheck(checkForUpdatesButton.getSelection());
        // The first selected radio button wins; if none is selected, the stored date source is
        // left as it was.
        if (currentDateButton.getSelection()) {
            properties.setNoExifDate(DateSource.CURRENT_DATE);
        } else if (fileCreationDateButton.getSelection()) {
            properties.setNoExifDate(DateSource.FILE_CREATION_DATE);
        } else if (fileModificationDateButton.getSelection()) {
            properties.setNoExifDate(DateSource.FILE_MODIFICATION_DATE);
        } else if (doNotSortButton.getSelection()) {
            properties.setNoExifDate(DateSource.DO_NOT_SORT);
        }
        properties.setRememberPosition(rememberWindowButton.getSelection());
        properties.setLoadDefaultProfile(loadDefaultProfileButton.getSelection());
        properties.setFormatDateWithSystemLanguage(formatDatesButton.getSelection());
        // An empty selection yields a null first element and keeps the stored language. Otherwise
        // the locale is stored in Locale.toString form; for example, Locale.GERMAN is stored as
        // "de", the form loadSettings passes to Language.findByLocaleName.
        Optional.ofNullable(languageViewer.getStructuredSelection()
                .getFirstElement())
                .filter(Locale.class::isInstance)
                .map(Locale.class::cast)
                .map(Locale::toString)
                .ifPresent(properties::setLanguage);
        // The host is stored exactly as typed, including empty or surrounding spaces, unlike the
        // port, which is trimmed.
        properties.setProxyHost(proxyHostText.getText());
        String proxyPort = proxyPortText.getText().trim();
        // Only all-digit input of up to nine digits, which an int holds, replaces the stored port;
        // empty or other text keeps the old port.
        if (!proxyPort.isEmpty() && proxyPort.matches("\\d{1,9}")) {
            properties.setProxyPort(Integer.valueOf(proxyPort));
        }

        // A failed save is logged and shown to the user, but the dialog still closes below, and
        // the properties object keeps the new values.
        try {
            settings.saveSettings();
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            SwtSupport.showExceptionDialog(getShell(), e);
        }
        super.okPressed();
    }

}
