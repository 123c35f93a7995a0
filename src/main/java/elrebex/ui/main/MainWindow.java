/*
 * Main application window: the left panel edits the current profile's settings, the right panel
 * lists the loaded media files in a filterable tree, and the sort button applies the profile's
 * copy, move or rename action to that list. Every control handler calls updateProfile, which
 * changes the current profile from profileStore, recomputes each file's target path in the
 * background, and then refreshes the tree and re-runs validateUiThen on the UI thread. Profiles,
 * column tags and window options live in the shared ColumnSettings instance. The constructor
 * creates the actions before the menus and tool bar that use them. configureShell and
 * createContents follow, and initProfiles and addCommandLineFiles are then queued to run later on
 * the UI thread.
 */
package elrebex.ui.main;

import elrebex.cli.CliCommand;
import elrebex.profile2.AppConstants;
import elrebex.profile2.ColumnSettings;
import elrebex.exception.AppException;
import elrebex.exception.ConfigurationException;
import elrebex.messages.Messages;
import elrebex.model.ApplicationProperties;
import elrebex.model.ErrorEntry;
import elrebex.model.GeoCoordinates;
import elrebex.model.MediaItem;
import elrebex.model.Profile;
import elrebex.model.ProfileHistory;
import elrebex.model.enums.FileAction;
import elrebex.model.enums.FileNameSeparator;
import elrebex.model.enums.FileType;
import elrebex.model.enums.WindowBounds;
import elrebex.model.tag.GpsTag;
import elrebex.model.tag.Tag;
import elrebex.comparator.TagValueComparator;
import elrebex.support.FileRenamer;
import elrebex.support.OperatingSystem;
import elrebex.support.PathUtils;
import elrebex.support.ValueFormatter;
import elrebex.ui.Links;
import elrebex.ui.dialogs.AboutDialog;
import elrebex.ui.dialogs.ColumnManagementDialog;
import elrebex.ui.dialogs.ErrorListDialog;
import elrebex.ui.dialogs.ItemPickerPopup;
import elrebex.ui.dialogs.MultiLineInputDialog;
import elrebex.ui.dialogs.OptionsDialog;
import elrebex.ui.dialogs.PreviewDialog;
import elrebex.ui.dialogs.ProfileManagerDialog;
import elrebex.ui.dialogs.ProfileNameValidator;
import elrebex.ui.dialogs2.StyledInputDialog;
import elrebex.ui.editor.BaseWindow;
import elrebex.ui.editor.DelayedModifyListener;
import elrebex.ui.editor.FileNameKeyFilter;
import elrebex.ui.editor.SyntaxStyleListener;
import elrebex.ui.editor.VariableKeyListener;
import elrebex.ui.editor.core.TreeFilterComposite;
import elrebex.ui.events.ActionSelectionListener;
import elrebex.ui.events.DropHandler;
import elrebex.ui.events.SelectionGuard;
import elrebex.ui.i18n.GuiMessages;
import elrebex.image.Actions;
import elrebex.image.Icon;
import elrebex.image.SwtSupport;
import elrebex.image.Thumbnails;
import elrebex.ui.tree.TreeNode;
import elrebex.update.MetadataExporter;
import elrebex.update.UpdateChecker;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor asks the inherited window for a status line, menu bar and tool bar before any
 * widget exists. The widgets themselves are built later, in configureShell and createContents.
 */
public class MainWindow extends BaseWindow {

    private static final Logger log = LoggerFactory.getLogger(MainWindow.class);

    /**
     * Computed once when the class loads. It picks the shell icon, decides whether an extra Help
     * separator is added, and makes addMenuItem route items into the macOS application menu.
     */
    private static final boolean isMacOs = OperatingSystem.isCurrent(OperatingSystem.MACOS);

    private Button changeDateButton;
    private Button alwaysCountButton;
    private Button selectTargetDirButton;
    private Button editTextButton;
    private Button insertTextButton;
    private Button searchSubdirsButton;
    private Button processSidecarButton;
    private Button sortButton;
    private Button copyButton;
    private Button moveButton;
    private Button renameButton;
    private Button startWithZeroButton;
    /**
     * Package-private and set only by openColumnsDialog, which resets it in a finally block.
     * ColumnOrderListener reads it through the supplier passed in the constructor, so it can tell
     * column moves made while the columns dialog is open from direct header drags.
     */
    boolean columnsDialogOpen;
    private Spinner yearsSpinner;
    private Spinner monthsSpinner;
    private Spinner daysSpinner;
    private Spinner hoursSpinner;
    private Spinner minutesSpinner;
    private Spinner secondsSpinner;
    /**
     * Shared singleton that holds the profile list, the ordered column tags, the application
     * properties and the log path. Many methods read it, and the tree's text matcher and column
     * labels read its tags each time they run.
     */
    final ColumnSettings settings;
    private final Display display;
    private Label thumbnailLabel;
    /**
     * Set in configureShell to a value scaled from 150. createThumbnailGroup reads it for its
     * height hint, so configureShell must run before createContents, which is the order JFace
     * window creation uses.
     */
    private int thumbnailSize;
    private Spinner digitsSpinner;
    private Text targetDirText;
    private StyledText sourceText;
    private StyledText filenameText;
    /**
     * Kept as a field because validateUiThen enables or disables it together with sourceText.
     * filenameText gets its own listener, which is never toggled.
     */
    private final SyntaxStyleListener lineStyleListener = new SyntaxStyleListener(true);
    /**
     * Holds the current profile and a saved snapshot of it. hasChanges controls the save action,
     * restoreSaved backs the Reset menu item, and saveCurrent marks the current state as saved
     * after saveProfile.
     */
    private final ProfileHistory profileStore = new ProfileHistory();
    /**
     * Master list of loaded items, which the tree shows through refreshFileTable. It is changed on
     * the UI thread and also by background work: sortByColumn sorts it on the common pool, and
     * calculateImagePaths renames its entries. removeAllFiles swaps in a new list, so code must
     * read the field again rather than keep a reference to the old list.
     */
    private List<MediaItem> files = new ArrayList<>();
    /**
     * Red system colour used as the row background for items that are not sortable. SWT owns
     * system colours, so this one is never disposed here.
     */
    final Color highlightColor;
    private final ColumnOrderListener columnHandler;
    private final SelectionGuard existingFilesListener;
    private final SelectionGuard thumbnailUpdater;
    /**
     * These two listeners write the text fields into the profile after a delay. sourceText edits
     * go to the name pattern and filenameText edits go to the directory pattern.
     * loadProfileSettings writes the fields back through runExclusive on the matching listener.
     */
    private final DelayedModifyListener sourceModifyListener;
    private final DelayedModifyListener filenameModifyListener;
    private TreeViewer fileTree;
    private ControlDecoration targetDecoration;
    private ComboViewer existingFilesCombo;
    /**
     * Read only by addCommandLineFiles.
     */
    private CliCommand arguments;
    private IAction profileManagerAction;
    private IAction optionsAction;
    private IAction columnsAction;
    private IAction addFileAction;
    private IAction addDirectoryAction;
    private IAction saveProfileAction;
    private IAction deleteProfileAction;
    private TreeFilterComposite<MediaItem> fileList;
    private ProfileComboContribution profileSelector;

    /**
     * The order matters here. The action fields must exist before createMenuBar and createToolBar
     * add them, and the tool bar manager must already be requested. The widget listeners are
     * created last because their lambdas refer to fields that are filled in when createContents
     * runs.
     */
    public MainWindow(Display display, CliCommand commandLineArguments) {
        super(null);
        // The start time is used only for the debug log line at the end.
        Instant startTime = Instant.now();
        this.display = Objects.requireNonNull(display, "Display must be non null");
        this.arguments = Objects.requireNonNull(commandLineArguments, "Command Line Arguments must be non null");
        settings = ColumnSettings.getInstance();
        highlightColor = display.getSystemColor(SWT.COLOR_RED);
        // With block-on-open, open() returns only after the window closes, so the caller's event
        // loop runs inside it.
        setBlockOnOpen(true);
        addStatusLine();
        addMenuBar();
        addToolBar(SWT.FLAT | SWT.RIGHT);
        // Each action gets getShell as a supplier because the shell does not exist yet while the
        // constructor runs.
        this.profileManagerAction = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.menu.profileManager"), Icon.PROFILE_MANAGER, this::openProfileManager);
        this.optionsAction = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.menu.options"), Icon.OPTIONS, this::openOptions);
        this.columnsAction = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.menu.columns"), Icon.CHANGE_COLUMNS, this::openColumnsDialog);
        this.addFileAction = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.menu.addFile"), Icon.ADD_FILE, this::chooseFiles);
        this.addDirectoryAction = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.menu.addDirectory"), Icon.ADD_FOLDER, this::chooseSourceDirectory);
        // The save and delete actions have only a tooltip and no text. validateUiThen sets their
        // enabled state.
        this.saveProfileAction = Actions.runnableActionWithTooltip(this::getShell, null, GuiMessages.format("Elrebex.button.saveProfile.toolTip"), Icon.SAVE, this::saveProfile);
        this.deleteProfileAction = Actions.runnableActionWithTooltip(this::getShell, null, GuiMessages.format("Elrebex.button.deleteProfile.toolTip"), Icon.DELETE, this::confirmDeleteProfile);
        createMenuBar();
        createToolBar();
        // The text is read through callOnUiThreadChecked, because SWT widgets may only be accessed
        // on the UI thread.
        sourceModifyListener = new DelayedModifyListener(() -> updateProfile(p -> p.setNamePattern(SwtSupport.callOnUiThreadChecked(sourceText::getText))));
        filenameModifyListener = new DelayedModifyListener(() -> updateProfile(p -> p.setDirectoryPattern(SwtSupport.callOnUiThreadChecked(filenameText::getText))));
        // The listener gets a tree supplier, the open state of the columns dialog, and
        // settings::setTags to store a new column order. addColumn attaches it to each column's
        // Move event.
        columnHandler = new ColumnOrderListener(this::getTree, () -> columnsDialogOpen, settings::setTags);
        // An empty selection is ignored. Otherwise the chosen separator is written into the
        // profile. Programmatic changes to the combo are wrapped in runSuppressed so they do not
        // come back through this listener.
        existingFilesListener = SelectionGuard.wrap(event -> {
            IStructuredSelection sel = event.getStructuredSelection();
            if (sel.isEmpty()) {
                return;
            }
            FileNameSeparator sep = (FileNameSeparator) sel.getFirstElement();
            updateProfile(p -> p.setSeparator(sep));
        });
        // Rebuilds the thumbnail whenever the tree selection changes. refreshFileTable suppresses
        // it while it reloads the items.
        thumbnailUpdater = SelectionGuard.wrap(e -> updateThumbnail());
        if (log.isDebugEnabled()) {
            log.debug("UI init after {}", Duration.between(startTime, Instant.now()));
        }
    }

    private ColumnSettings getSettings() {
        return settings;
    }

    /**
     * Directory arguments are kept only if they really are directories, and file arguments only if
     * they are not. Both become absolute, are joined, filtered to existing paths and
     * de-duplicated. Example: directories [/a, /x.jpg] and files [/a/b.jpg] give paths [/a] and
     * files [/a/b.jpg], so baseDir is /a. Only create() calls this, after the window exists.
     */
    private void addCommandLineFiles() {
        List<Path> paths = arguments.getDirectories().stream()
                .filter(Files::isDirectory)
                .map(Path::toAbsolutePath)
                .toList();
        List<Path> files = arguments.getFiles().stream()
                .filter(Predicate.not(Files::isDirectory))
                .map(Path::toAbsolutePath)
                .toList();
        List<Path> input = Stream.concat(paths.stream(), files.stream())
                .filter(Files::exists)
                .distinct()
                .toList();
        // With no usable argument, nothing is added and the profile's base directory is left as it
        // was.
        if (!input.isEmpty()) {
            // Base directory is the first directory or the parent of the first file
            Path baseDir = paths.stream().findFirst()
                    .or(() -> files.stream().findFirst().map(Path::getParent))
                    .orElse(null);
            addFiles(input, baseDir);
        }
    }

    /**
     * The same as validateUiThen without a callback, for callers that do not need the status
     * result.
     */
    protected void validateUi() {
        validateUiThen(null);
    }

    /**
     * Enables the controls to match the current profile's file action and sets the error message
     * shown to the user. If there is no profile, the action counts as COPY with no target and an
     * empty pattern. The callback receives that message. It is non-null only when COPY or MOVE
     * lacks a target directory, and callers use null as the signal to show their success text in
     * the status line.
     */
    protected void validateUiThen(Consumer<String> callback) {
        log.debug("Validate UI");
        String message = null;
        Optional<Profile> currentProfile = getCurrentProfile();
        boolean hasTargetPath = currentProfile.map(Profile::getTargetDirectory).isPresent();
        boolean hasFiles = !files.isEmpty();
        // Whether a name is set is checked on the directory pattern, which is the value typed into
        // filenameText.
        boolean hasName = !currentProfile.map(Profile::getDirectoryPattern).orElse("").isEmpty();
        FileAction operation = currentProfile.map(Profile::getFileOperation).orElse(FileAction.COPY);
        // Get required information for current file action
        boolean canSort;
        boolean enableTargetButton;
        boolean enableTextFields;
        boolean enableSourceField;
        Color highlight;
        // COPY and MOVE need files, a target and a pattern before sorting is allowed. RENAME needs
        // only files and a pattern. Example: RENAME with 3 files, a pattern and no target gives
        // canSort true. The target decoration stays hidden because enableTargetButton is false.
        switch (operation) {
            case COPY,
                 MOVE -> {
                canSort = hasFiles && hasTargetPath && hasName;
                enableTargetButton = true;
                enableTextFields = true;
                enableSourceField = true;
                // sourceText takes filenameText's background for COPY and MOVE, and
                // targetDirText's background for RENAME. The background is read before
                // targetDirText is disabled further down.
                highlight = filenameText.getBackground();
            }
            case RENAME -> {
                canSort = hasFiles && hasName;
                enableTargetButton = false;
                enableTextFields = false;
                enableSourceField = false;
                highlight = targetDirText.getBackground();
            }
            // Any FileAction other than the three handled above stops validation with an
            // exception.
            default -> throw new IllegalStateException("Unsupported file action: " + operation);
        }
        if (enableTargetButton && !hasTargetPath) {
            message = GuiMessages.format("Elrebex.status.noTargetDirectorySelected");
            targetDecoration.show();
        }
        else {
            targetDecoration.hide();
        }
        // Update state of UI elements
        targetDirText.setEnabled(enableTextFields);
        selectTargetDirButton.setEnabled(enableTargetButton);
        // The tool icon switches to its disabled variant under the same RENAME test that disables
        // the button.
        selectTargetDirButton.setImage(operation == FileAction.RENAME ? Icon.ADD_FOLDER_DISABLED.getImage() : Icon.ADD_FOLDER.getImage());
        sourceText.setEnabled(enableSourceField);
        sourceText.setBackground(highlight);
        editTextButton.setEnabled(enableTextFields);
        editTextButton.setImage(operation == FileAction.RENAME ? Icon.TEXT_EDIT_DISABLED.getImage() : Icon.TEXT_EDIT.getImage());
        insertTextButton.setEnabled(enableTextFields);
        lineStyleListener.setEnabled(enableSourceField);
        sortButton.setEnabled(canSort);
        // The six offset spinners follow the profile's use-EXIF-date flag, while the checkbox
        // itself stays enabled. With no profile, the spinners keep their previous state.
        getCurrentProfile().map(Profile::isUseExifDate).ifPresent(b -> {
            daysSpinner.setEnabled(b);
            monthsSpinner.setEnabled(b);
            yearsSpinner.setEnabled(b);
            hoursSpinner.setEnabled(b);
            minutesSpinner.setEnabled(b);
            secondsSpinner.setEnabled(b);
        });
        // The thumbnail is rebuilt on every validation, not only on a selection change.
        updateThumbnail();
        // Save and delete apply only to a profile stored in settings, and save also needs unsaved
        // changes. A profile made by Profile.createDefault but never added leaves both actions
        // disabled.
        boolean isAllowedToSave = getCurrentProfile().filter(settings::containsProfile).isPresent();
        saveProfileAction.setEnabled(profileStore.hasChanges() && isAllowedToSave);
        deleteProfileAction.setEnabled(isAllowedToSave);
        showErrorMessage(message);
        if (callback != null) {
            callback.accept(message);
        }
    }

    /**
     * The panel has a fixed scaled height of 400 as its hint and minimum. The groups in
     * subdirGroup are aligned to the end and grab extra space, so they sit at the bottom of the
     * panel.
     */
    private Composite createLeftPanel(final Composite parent) {
        int size = SwtSupport.scaleInt(400);
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutFactory.swtDefaults().spacing(SWT.DEFAULT, 5).create());
        container.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.BEGINNING, SWT.FILL)
                .grab(false, true)
                .hint(SWT.DEFAULT, size)
                .minSize(SWT.DEFAULT, size)
                .create());
        createSortGroup(container);
        createFilenameGroup(container);
        createDirectoryGroup(container);
        createTargetGroup(container);
        createThumbnailGroup(container);
        Composite subdirGroup = new Composite(container, SWT.NONE);
        subdirGroup.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());
        subdirGroup.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.END)
                .grab(true, true)
                .create());
        createSubdirectoryGroup(subdirGroup);
        createExistingFilesGroup(subdirGroup);
        createCounterGroup(subdirGroup);
        createDateGroup(subdirGroup);
        return container;
    }

    private void createRightPanel(final Composite parent) {
        Composite group = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        group.setLayout(layout);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createFileTree(group);
        refreshColumns();
        Composite filesGroup = new Composite(group, SWT.NONE);
        filesGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).create());
        filesGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        createSortButton(filesGroup);
        createAddButtons(filesGroup);
    }

    /**
     * The grid has four columns, so the widgets fill it in pairs of spinner and label. The rows
     * are years/hours, months/minutes and days/seconds, under a checkbox that spans all four
     * columns. Each spinner writes its value through the Profile setter given to
     * SpinnerSelectionListener: years to setMinDigits, hours to setMaxLength, months to
     * setSequenceWidth, minutes to setLimit, days to setStartIndex, seconds to setThreads.
     * loadProfileSettings reads the matching getters back.
     */
    private Composite createDateGroup(final Composite parent) {
        GridDataFactory gdf = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING);
        GridDataFactory fillGdf = fillGridData();
        Group dateGroup = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("Elrebex.group.date"))
                .layout(new GridLayout(4, false))
                .supplyLayoutData(fillGdf::create)
                .create(parent);
        // Stores the checkbox state as the profile's use-EXIF-date flag. The update that follows
        // enables or disables the six spinners.
        changeDateButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("Elrebex.button.changeDate.text"))
                .supplyLayoutData(GridDataFactory.swtDefaults().span(4, SWT.DEFAULT)::create)
                .onSelect(event -> {
                    Button src = (Button) event.widget;
                    updateProfile(p -> p.setUseExifDate(src.getSelection()));
                })
                .create(dateGroup);
        // The bounds are minimum and maximum: ±2100 for years, ±24 for hours, ±12 for months, and
        // ±60 for minutes, days and seconds.
        yearsSpinner = WidgetFactory.spinner(SWT.BORDER)
                .bounds(-2100, 2100)
                .supplyLayoutData(fillGdf::create)
                .onSelect(new SpinnerSelectionListener(this, Profile::setMinDigits))
                .create(dateGroup);
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.years"))
                .supplyLayoutData(fillGdf::create)
                .create(dateGroup);
        hoursSpinner = WidgetFactory.spinner(SWT.BORDER)
                .bounds(-24, 24)
                .supplyLayoutData(gdf::create)
                .onSelect(new SpinnerSelectionListener(this, Profile::setMaxLength))
                .create(dateGroup);
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.hours"))
                .supplyLayoutData(fillGdf::create)
                .create(dateGroup);
        monthsSpinner = WidgetFactory.spinner(SWT.BORDER)
                .bounds(-12, 12)
                .supplyLayoutData(gdf::create)
                .onSelect(new SpinnerSelectionListener(this, Profile::setSequenceWidth))
                .create(dateGroup);
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.months"))
                .supplyLayoutData(fillGdf::create)
                .create(dateGroup);
        minutesSpinner = WidgetFactory.spinner(SWT.BORDER)
                .bounds(-60, 60)
                .supplyLayoutData(gdf::create)
                .onSelect(new SpinnerSelectionListener(this, Profile::setLimit))
                .create(dateGroup);
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.minutes"))
                .supplyLayoutData(fillGdf::create)
                .create(dateGroup);
        daysSpinner = WidgetFactory.spinner(SWT.BORDER)
                .bounds(-60, 60)
                .supplyLayoutData(gdf::create)
                .onSelect(new SpinnerSelectionListener(this, Profile::setStartIndex))
                .create(dateGroup);
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.days"))
                .supplyLayoutData(fillGdf::create)
                .create(dateGroup);
        secondsSpinner = WidgetFactory.spinner(SWT.BORDER)
                .bounds(-60, 60)
                .supplyLayoutData(gdf::create)
                .onSelect(new SpinnerSelectionListener(this, Profile::setThreads))
                .create(dateGroup);
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.seconds"))
                .supplyLayoutData(fillGdf::create)
                .create(dateGroup);
        return dateGroup;
    }

    /**
     * The target path can only be set through the directory dialog, because the text field is
     * read-only. The error decoration starts hidden, and validateUiThen shows it when COPY or MOVE
     * has no target.
     */
    private Group createTargetGroup(final Composite parent) {
        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("Elrebex.group.targetDirectory"))
                .layout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 2).create())
                .supplyLayoutData(fillGridData()::create)
                .create(parent);
        targetDirText = WidgetFactory.text(SWT.BORDER)
                .supplyLayoutData(fillGridData()::create)
                .create(group);
        targetDirText.setEditable(false);
        targetDecoration = new ControlDecoration(targetDirText, SWT.TOP | SWT.LEFT);
        targetDecoration.setDescriptionText(GuiMessages.format("Elrebex.controlDecoration.noTargetDirectorySelected"));
        targetDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        targetDecoration.hide();
        selectTargetDirButton = WidgetFactory.button(SWT.PUSH | SWT.FLAT)
                .image(Icon.DESTINATION_FOLDER.getImage())
                .tooltip(GuiMessages.format("Elrebex.button.selectTargetDirectory.toolTip"))
                .onSelect(event -> {
                    DirectoryDialog dlg = new DirectoryDialog(getShell());
                    // The dialog opens at the current target only if that path is an existing
                    // directory. Otherwise the platform default is used.
                    getCurrentProfile().map(Profile::getTargetDirectory).filter(Files::isDirectory).map(Path::toAbsolutePath).map(Path::toString).ifPresent(dlg::setFilterPath);
                    dlg.setText(GuiMessages.format("Elrebex.dialog.select.TargetDirectory.text"));
                    dlg.setMessage(GuiMessages.format("Elrebex.dialog.selectTargetDirectory.message"));
                    // A cancelled dialog returns null and leaves both the field and the profile
                    // unchanged.
                    final String sel = dlg.open();
                    if (sel != null) {
                        // The field is updated here directly, because the profile update does not
                        // write back into the widgets. Only loadProfileSettings does that.
                        targetDirText.setText(sel);
                        updateProfile(p -> p.setTargetDirectory(Paths.get(sel)));
                    }
                })
                .create(group);
        return group;
    }

    /**
     * The read-only combo lists every FileNameSeparator value by its localized name. A selection
     * writes the separator through existingFilesListener.
     */
    private Composite createExistingFilesGroup(final Composite parent) {
        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("Elrebex.group.existingFiles"))
                .supplyLayoutData(fillGridData()::create)
                .layout(GridLayoutFactory.swtDefaults().numColumns(2).create())
                .create(parent);
        existingFilesCombo = new ComboViewer(group, SWT.READ_ONLY);
        existingFilesCombo.setContentProvider(ArrayContentProvider.getInstance());
        existingFilesCombo.addSelectionChangedListener(existingFilesListener);
        existingFilesCombo.setLabelProvider(LabelProvider.createTextProvider(v -> ValueFormatter.toText(((FileNameSeparator) v).getLocalizedName())));
        // Filling the combo runs under runSuppressed, so populating it does not write a separator
        // into the profile.
        existingFilesListener.runSuppressed(() -> existingFilesCombo.setInput(FileNameSeparator.values()));
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.separator"))
                .create(group);
        return group;
    }

    /**
     * The digits spinner accepts 1 to 6. The two checkboxes write the profile's keep-original and
     * create-directories flags, and loadProfileSettings reads them back from the same properties.
     */
    private Composite createCounterGroup(final Composite parent) {
        Group counterGroup = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("Elrebex.group.counters"))
                .supplyLayoutData(fillGridData()::create)
                .layout(GridLayoutFactory.swtDefaults().numColumns(2).create())
                .create(parent);
        digitsSpinner = WidgetFactory.spinner(SWT.BORDER)
                .supplyLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING)::create)
                .bounds(1, 6)
                .onSelect(event -> updateProfile(p -> p.setCounterDigits(digitsSpinner.getSelection())))
                .create(counterGroup);
        WidgetFactory.label(SWT.NONE)
                .text(GuiMessages.format("Elrebex.label.numberOfDigits"))
                .create(counterGroup);
        alwaysCountButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("Elrebex.button.alwaysCount.text"))
                .onSelect(event -> updateProfile(p -> p.setKeepOriginal(alwaysCountButton.getSelection())))
                .supplyLayoutData(GridDataFactory.swtDefaults().span(2, SWT.DEFAULT)::create)
                .create(counterGroup);
        startWithZeroButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("Elrebex.button.startWithZero.text"))
                .onSelect(event -> updateProfile(p -> p.setCreateDirectories(startWithZeroButton.getSelection())))
                .supplyLayoutData(GridDataFactory.swtDefaults().span(2, SWT.DEFAULT)::create)
                .create(counterGroup);
        return counterGroup;
    }

    /**
     * Returns a new factory on each call, which fills horizontally, grabs width and aligns to the
     * top, so callers can change their copy without affecting others.
     */
    private static GridDataFactory fillGridData() {
        return GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false);
    }

    /**
     * The first checkbox writes the profile's lowercase-names flag and the second writes its
     * dry-run flag. addFiles passes those two flags to FileSearchTask as its lowercase and
     * processSidecar arguments.
     */
    private Composite createSubdirectoryGroup(final Composite parent) {
        Group group = WidgetFactory.group(SWT.NONE)
                .layout(new GridLayout())
                .supplyLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING)::create)
                .text(GuiMessages.format("Elrebex.group.filesDirectories"))
                .create(parent);
        searchSubdirsButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("Elrebex.button.searchSubdirectories.text"))
                .onSelect(event -> updateProfile(p -> p.setLowercaseNames(searchSubdirsButton.getSelection())))
                .create(group);
        processSidecarButton = WidgetFactory.button(SWT.CHECK)
                .text(GuiMessages.format("Elrebex.button.processSidecarFiles.text"))
                .onSelect(event -> updateProfile(p -> p.setDryRun(processSidecarButton.getSelection())))
                .create(group);
        return group;
    }

    /**
     * Copy is selected up front so one option is shown before any profile loads.
     * loadProfileSettings later sets all three buttons from the profile's action.
     */
    private Group createSortGroup(final Composite parent) {
        GridDataFactory gdf = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false);
        Group sortGroup = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("Elrebex.group.sortMethod"))
                .layout(new GridLayout())
                .supplyLayoutData(gdf::create)
                .create(parent);
        Composite radioButtonsContainer = WidgetFactory.composite(SWT.NONE)
                .supplyLayout(GridLayoutFactory.swtDefaults().numColumns(3).margins(0, 0)::create)
                .supplyLayoutData(gdf::create)
                .create(sortGroup);
        copyButton = WidgetFactory.button(SWT.RADIO)
                .text(GuiMessages.format("Elrebex.button.copy.text"))
                .onSelect(new ActionSelectionListener(this, FileAction.COPY))
                .create(radioButtonsContainer);
        copyButton.setSelection(true);
        moveButton = WidgetFactory.button(SWT.RADIO)
                .text(GuiMessages.format("Elrebex.button.move.text"))
                .onSelect(new ActionSelectionListener(this, FileAction.MOVE))
                .create(radioButtonsContainer);
        renameButton = WidgetFactory.button(SWT.RADIO)
                .text(GuiMessages.format("Elrebex.button.rename.text"))
                .onSelect(new ActionSelectionListener(this, FileAction.RENAME))
                .create(radioButtonsContainer);
        return sortGroup;
    }

    /**
     * sourceText is a single line. Its edits go to the name pattern after a delay, the shared
     * line-style listener highlights it, and two verify-key listeners filter the keystrokes.
     */
    private Group createDirectoryGroup(final Composite parent) {
        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("Elrebex.group.directory"))
                .layout(GridLayoutFactory.swtDefaults().numColumns(3).margins(10, 2).create())
                .supplyLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)::create)
                .create(parent);
        sourceText = new StyledText(group, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        sourceText.setLayoutData(gd);
        sourceText.addModifyListener(sourceModifyListener);
        sourceText.addLineStyleListener(lineStyleListener);
        sourceText.addVerifyKeyListener(new VariableKeyListener(getShell(), true));
        sourceText.addVerifyKeyListener(new FileNameKeyFilter());
        insertTextButton = WidgetFactory.button(SWT.FLAT | SWT.ARROW | SWT.DOWN)
                .onSelect(event -> {
                    Button b = (Button) event.widget;
                    // The popup is placed at the button's top edge, shifted right by its height.
                    // Example: a 24-pixel button maps (24,24) to display coordinates, and
                    // subtracting 24 from y gives the top edge.
                    Point loc = b.toDisplay(b.getSize().y, b.getSize().y);
                    ItemPickerPopup wnd = new ItemPickerPopup(getShell(), true);
                    wnd.setPosition(loc.x, loc.y - b.getSize().y);
                    String selected = wnd.pick();
                    if (selected != null) {
                        // insert replaces the selection but does not move the caret, so the caret
                        // is then set past the new text. Example: caret 5 plus 3 inserted
                        // characters gives 8.
                        sourceText.insert(selected);
                        sourceText.setSelection(sourceText.getCaretOffset() + selected.length());
                    }
                })
                .create(group);
        editTextButton = WidgetFactory.button(SWT.FLAT)
                .image(Icon.TEXT_EDIT.getImage())
                .onSelect(event -> {
                    Button b = (Button) event.widget;
                    Point loc = b.toDisplay(b.getSize().y, b.getSize().y);
                    MultiLineInputDialog dlg = new MultiLineInputDialog(getShell(), true);
                    dlg.setText(sourceText.getText());
                    dlg.moveTo(loc.x, loc.y);
                    // prompt returns null on cancel. Otherwise setText fires the modify listener,
                    // which stores the new pattern.
                    String newValue = dlg.prompt();
                    if (newValue != null) {
                        sourceText.setText(newValue);
                    }
                })
                .create(group);
        return group;
    }

    /**
     * This group mirrors the directory group with the flag set to false. Its two buttons are not
     * kept in fields, so validateUiThen never disables them, and its line-style listener is never
     * toggled.
     */
    private Group createFilenameGroup(final Composite parent) {
        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("Elrebex.group.filename"))
                .layout(GridLayoutFactory.swtDefaults().numColumns(3).margins(10, 2).create())
                .supplyLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER)::create)
                .create(parent);
        filenameText = new StyledText(group, SWT.BORDER | SWT.SINGLE);
        filenameText.addModifyListener(filenameModifyListener);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        filenameText.setLayoutData(gd);
        filenameText.addVerifyKeyListener(new VariableKeyListener(getShell(), false));
        filenameText.addLineStyleListener(new SyntaxStyleListener(false));
        filenameText.addVerifyKeyListener(new FileNameKeyFilter());
        WidgetFactory.button(SWT.FLAT | SWT.ARROW | SWT.DOWN)
                .onSelect(event -> {
                    Button b = (Button) event.widget;
                    Point loc = b.toDisplay(b.getSize().y, b.getSize().y);
                    ItemPickerPopup wnd = new ItemPickerPopup(getShell(), false);
                    wnd.setPosition(loc.x, loc.y - b.getSize().y);
                    String selected = wnd.pick();
                    if (selected != null) {
                        filenameText.insert(selected);
                        filenameText.setSelection(filenameText.getCaretOffset() + selected.length());
                    }
                })
                .create(group);
        WidgetFactory.button(SWT.FLAT)
                .image(Icon.TEXT_EDIT.getImage())
                .onSelect(event -> {
                    Button b = (Button) event.widget;
                    Point loc = b.toDisplay(b.getSize().y, b.getSize().y);
                    MultiLineInputDialog dlg = new MultiLineInputDialog(getShell(), false);
                    dlg.setText(filenameText.getText());
                    dlg.moveTo(loc.x, loc.y);
                    String newValue = dlg.prompt();
                    if (newValue != null) {
                        filenameText.setText(newValue);
                    }
                })
                .create(group);
        return group;
    }

    /**
     * The height hint is the thumbnail size plus 5, which is 155 at 100% scaling. Clicking the
     * label opens the same preview as a double-click in the tree.
     */
    private Group createThumbnailGroup(final Composite parent) {
        Group group = WidgetFactory.group(SWT.NONE)
                .text(GuiMessages.format("Elrebex.group.thumbnail"))
                .layout(new GridLayout())
                .supplyLayoutData(GridDataFactory.swtDefaults()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(true, false)
                        .hint(SWT.DEFAULT, thumbnailSize + 5)
                        ::create)
                .create(parent);
        thumbnailLabel = WidgetFactory.label(SWT.NONE)
                .supplyLayoutData(GridDataFactory.swtDefaults()
                        .align(SWT.CENTER, SWT.CENTER)
                        .grab(true, true)
                        ::create)
                .create(group);
        thumbnailLabel.addListener(SWT.MouseDown, event -> viewImage());
        return group;
    }

    /**
     * Only the first selected item is previewed, and only if it is sortable and has format info.
     * The dialog also receives the whole files list.
     */
    private void viewImage() {
        SwtSupport.callOnUiThread(fileList::getFirstSelection)
                .filter(MediaItem::isSortable)
                .filter(MediaItem::hasFormatInfo)
                .ifPresent(item -> new PreviewDialog(getShell(), item, files).open());
    }

    /**
     * A failure while revealing the file is reported through onError once the future completes.
     */
    private void showInFileManager() {
        SwtSupport.callOnUiThread(fileList::getFirstSelection)
                .map(MediaItem::getPath)
                .ifPresent(path -> PathUtils.revealInFileManager(path).whenComplete(this::onError));
    }

    /**
     * Only the log directory's existence is checked. A missing log file in an existing directory
     * is still passed on to be revealed.
     */
    private void openLogFile() {
        Path path = settings.logFilePath();
        if (Files.exists(path.getParent())) {
            PathUtils.revealInFileManager(path);
        }
        else {
            SwtSupport.showWarningMessage(getShell(), Messages.getMessage("Application.exception.logDirectoryNotFound"));
        }
    }

    /**
     * Returns null when nothing is selected or the item has no geocoordinates tag. The
     * coordinates' string form becomes the query of a maps search URI, and a malformed URI is
     * rethrown unchecked.
     */
    private URI getGoogleMapsUri() {
        return SwtSupport.callOnUiThread(fileList::getFirstSelection)
                .flatMap(i -> i.<GeoCoordinates>getTag(GpsTag.GEOCOORDINATES))
                .map(GeoCoordinates::toString)
                .map(coordinates -> {
                    try {
                        return new URI(String.format("https://www.google.com/maps/search/?api=1&query=%s", coordinates));
                    }
                    catch (URISyntaxException e) {
                        throw new RuntimeException(e);
                    }
                })
                .orElse(null);
    }

    /**
     * The sort button starts disabled. Only validateUiThen enables it, once the current action's
     * requirements are met.
     */
    private void createSortButton(final Composite parent) {
        Composite composite = WidgetFactory.composite(SWT.NONE)
                .supplyLayout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2)::create)
                .supplyLayoutData(fillGridData()::create)
                .create(parent);
        sortButton = WidgetFactory.button(SWT.PUSH)
                .supplyLayoutData(DialogButtons.buttonGridData()::create)
                .text(GuiMessages.format("Elrebex.button.sort.text"))
                .tooltip(GuiMessages.format("Elrebex.button.sort.toolTip"))
                .onSelect(event -> sortFiles())
                .enabled(false)
                .create(composite);
    }

    private void createAddButtons(final Composite parent) {
        Composite composite = WidgetFactory.composite(SWT.NONE)
                .supplyLayout(GridLayoutFactory.swtDefaults().margins(0, 0)
                        .numColumns(2).equalWidth(true)
                        ::create)
                .supplyLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).grab(true, false)::create)
                .create(parent);
        GridDataFactory gdf = fillGridData();
        WidgetFactory.button(SWT.PUSH)
                .text(GuiMessages.format("Elrebex.button.directory.text"))
                .tooltip(GuiMessages.format("Elrebex.button.directory.toolTip"))
                .onSelect(event -> chooseSourceDirectory())
                .supplyLayoutData(gdf::create)
                .create(composite);
        WidgetFactory.button(SWT.PUSH)
                .text(GuiMessages.format("Elrebex.button.files.text"))
                .tooltip(GuiMessages.format("Elrebex.button.files.toolTip"))
                .onSelect(event -> chooseFiles())
                .supplyLayoutData(gdf::create)
                .create(composite);
    }

    /**
     * The tree is virtual and allows multiple selection. Its filter matches text across the tags
     * currently configured in settings. File drops go to addFiles, and a thumbnail guard follows
     * the selection.
     */
    private void createFileTree(final Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(GuiMessages.format("Elrebex.group.filesToProcess"));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        group.setLayoutData(gridData);
        group.setLayout(new GridLayout());
        fileList = TreeFilterComposite.<MediaItem>newTreeBuilder(group)
                .setViewerStyle(SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER)
                .setMatcher((s, item) -> item.containsText(s, settings.getTags()))
                .build();
        fileList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fileTree = fileList.getTypedViewer();
        Tree tree = fileList.getControl();
        // Configure drag&drop
        DropTarget fileDrop = new DropTarget(tree, DND.DROP_MOVE);
        // Only file-list transfers are accepted, with the move operation.
        fileDrop.setTransfer(new Transfer[] { FileTransfer.getInstance() });
        fileDrop.addDropListener(DropHandler.fromConsumer(this::addFiles));
        // Ctrl+A selects all, Del removes the selection
        tree.addListener(SWT.KeyDown, event -> {
            // Key code 97 is the character 'a', and the exact stateMask test means Ctrl+Shift+A
            // does not match. doit is cleared so the native handler does not act as well, and
            // every item in files is then selected.
            if (event.stateMask == SWT.CTRL && event.keyCode == 97) { // CONTROL + A
                event.doit = false;
                fileList.setSelectedItems(files);
            }
            else if (event.keyCode == SWT.DEL) {
                removeSelectedFiles();
            }
        });
        fileTree.addDoubleClickListener(e -> viewImage());
        fileList.addSelectionListener(thumbnailUpdater);
        // Contextual menu on table
        TreeMenuListener treeMenuListener = new TreeMenuListener(tree, this::fillContextMenu);
        fileTree.addSelectionChangedListener(treeMenuListener);
        MenuManager treeContextMenu = new MenuManager();
        treeContextMenu.setRemoveAllWhenShown(true);
        treeContextMenu.addMenuListener(treeMenuListener);
        tree.setMenu(treeContextMenu.createContextMenu(tree));
    }

    /**
     * A right-click on the header offers only the columns action. On rows, the actions are built
     * fresh and enabled from the selection. Example: 2 of 10 rows selected disables view and
     * show-in-file-manager, leaves out the maps entry, and shows export plus all three remove
     * actions. With nothing selected in a list of 10, only "remove all" stays enabled and the
     * export submenu is hidden.
     */
    private void fillContextMenu(IMenuManager menuManager, List<MediaItem> selection, boolean isHeaderSelection) {
        if (isHeaderSelection) {
            menuManager.add(Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.table.menu.item.columns"), Icon.CHANGE_COLUMNS, this::openColumnsDialog));
        }
        else {
            int itemCount = getTree().getItemCount();
            int size = selection.size();
            boolean isSingleSelection = size == 1;
            // get() is reached only after the size-one test succeeds, because of short-circuit
            // evaluation, so the Optional is never empty there.
            int hasGps = isSingleSelection && selection.stream().findFirst().map(m -> m.hasTag(GpsTag.GEOCOORDINATES)).get() ? 1 : 0;
            // Menu actions
            IAction viewImage = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.table.menu.item.view"), Icon.VIEW_IMAGE, this::viewImage);
            IAction showInFileManager = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.table.menu.item.fileManager"), Icon.SHOW_IN_FILE_MANAGER, this::showInFileManager);
            IAction viewOnGoogleMaps = Actions.uriAction(this::getShell, GuiMessages.format("Elrebex.table.menu.item.googleMaps"), this::getGoogleMapsUri);
            // The export and remove actions are wrapped in runOnUiThread because they open dialogs
            // or change widgets.
            IAction xmlExportItem = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.table.menu.item.export.xml"), Icon.FILE_XML, () -> SwtSupport.runOnUiThread(this::exportXml));
            IAction csvExportItem = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.table.menu.item.export.csv"), Icon.FILE_TEXT, () -> SwtSupport.runOnUiThread(this::exportCsv));
            IAction deleteFromThumbnailTableItem = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.table.menu.item.remove"), Icon.DELETE, () -> SwtSupport.runOnUiThread(this::removeSelectedFiles));
            IAction deleteAllFromThumbnailTableItem = Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.table.menu.item.removeAll"), Icon.DELETE, () -> SwtSupport.runOnUiThread(this::removeAllFiles));
            String menuTitle = MessageFormat.format(
                    "{0} ({1})",
                    GuiMessages.format("Elrebex.table.menu.item.removeNonSortable"),
                    GuiMessages.format("Elrebex.table.menu.item.removeNonSortable.hint")
            );
            IAction deleteNonSortableItem = Actions.runnableActionWithImage(this::getShell, menuTitle, Icon.DELETE, this::removeNonSortable);
            // Add actions to menu
            menuManager.add(viewImage);
            menuManager.add(showInFileManager);
            // The maps entry is added only when a single selected item has geocoordinates, so its
            // disabled state further down is never shown.
            if (1 == hasGps) {
                menuManager.add(viewOnGoogleMaps);
            }
            menuManager.add(new Separator());
            MenuManager exportSubmenu = new MenuManager(
                    GuiMessages.format("Elrebex.table.menu.item.export_selection"),
                    Icon.EXPORT.getImageDescriptor(),
                    null
            );
            menuManager.add(exportSubmenu);
            exportSubmenu.add(xmlExportItem);
            exportSubmenu.add(csvExportItem);
            menuManager.add(new Separator());
            menuManager.add(deleteFromThumbnailTableItem);
            menuManager.add(deleteAllFromThumbnailTableItem);
            menuManager.add(new Separator());
            menuManager.add(deleteNonSortableItem);
            // Enable/disable all based on table contents
            boolean enableDeleteItems = false;
            boolean enableRemoveSelection = false;
            boolean enableRemoveAll = false;
            boolean enableShowInFileManager = isSingleSelection;
            boolean enableOpenMaps = isSingleSelection && (1 == hasGps);
            boolean enableDeleteAll = 0 != itemCount;
            boolean enableViewImage = isSingleSelection && fileList.getFirstSelection().map(MediaItem::isSortable).orElse(false);
            if (size > 0) {
                enableDeleteItems = true;
                enableRemoveSelection = true;
                enableRemoveAll = true;
            }
            deleteNonSortableItem.setEnabled(enableDeleteItems);
            deleteFromThumbnailTableItem.setEnabled(enableRemoveSelection);
            deleteAllFromThumbnailTableItem.setEnabled(enableDeleteAll);
            viewImage.setEnabled(enableViewImage);
            showInFileManager.setEnabled(enableShowInFileManager);
            viewOnGoogleMaps.setEnabled(enableOpenMaps);
            // The export submenu and its items follow a non-empty selection, which is what
            // enableRemoveAll means here.
            exportSubmenu.setVisible(enableRemoveAll);
            csvExportItem.setEnabled(enableRemoveAll);
            xmlExportItem.setEnabled(enableRemoveAll);
        }
    }

    /**
     * Exports only the selected items. The save path is built from the dialog's filter path and
     * file name, and any exception is logged and shown.
     */
    private void exportXml() {
        List<MediaItem> files = fileList.getSelectedItems();
        if (files.isEmpty()) {
            return;
        }
        FileDialog dlg = new FileDialog(getShell(), SWT.SAVE | SWT.MULTI);
        dlg.setText(GuiMessages.format("Elrebex.dialog.saveFile"));
        dlg.setFilterExtensions(new String[] {
                "*.xml"
        });
        dlg.setFileName("export.xml");
        String fname = dlg.open();
        if (fname == null) {
            return;
        }
        try {
            Path saveFile = Paths.get(dlg.getFilterPath(), dlg.getFileName());
            MetadataExporter.exportXml(saveFile, files);
        }
        catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            SwtSupport.showExceptionDialog(getShell(), ex);
        }
    }

    /**
     * A profile chosen in the combo is loaded, and an empty selection is ignored. The save-as
     * button catches every exception so a failed save ends in an error dialog.
     */
    private void createToolBar() {
        profileSelector = new ProfileComboContribution(event -> {
            log.debug("Profile selection changed");
            var sel = event.getStructuredSelection();
            if (sel.isEmpty()) {
                return;
            }
            loadProfile((Profile) sel.getFirstElement());
        });
        ToolBarManager toolBarManager = getToolBarManager();
        toolBarManager.add(profileSelector);
        toolBarManager.add(new Separator());
        toolBarManager.add(Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.button.saveAsNewProfile.toolTip"), Icon.SAVE_AS, () -> {
            try {
                saveAsNewProfile();
            }
            catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                SwtSupport.showExceptionDialog(getShell(), ex);
            }
        }));
        toolBarManager.add(saveProfileAction);
        toolBarManager.add(deleteProfileAction);
        toolBarManager.add(optionsAction);
        toolBarManager.add(profileManagerAction);
        toolBarManager.add(columnsAction);
        toolBarManager.add(new Separator());
        toolBarManager.add(addFileAction);
        toolBarManager.add(addDirectoryAction);
    }

    /**
     * Asks for confirmation with the current profile's name and deletes the profile only on YES.
     * Without a current profile, nothing happens.
     */
    private void confirmDeleteProfile() {
        getCurrentProfile().ifPresent(profile -> {
            MessageBox dlg = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            dlg.setMessage(GuiMessages.format("Elrebex.messageBox.deleteProfile", profile.getProfileName()));
            dlg.setText("Exif Sorter " + AppConstants.VERSION);
            if (dlg.open() == SWT.YES) {
                deleteProfile(profile);
            }
        });
    }

    /**
     * The old image is disposed before the label is reset, because this window creates the
     * thumbnail images and must free them.
     */
    private void clearThumbnail() {
        disposeThumbnail();
        setThumbnailCursor(null);
        setThumbnailText("");
        showThumbnail(null);
    }

    /**
     * Checks for a disposed label or image first, because this also runs from the shell's dispose
     * listener and after the list empties.
     */
    private void disposeThumbnail() {
        if ((thumbnailLabel != null) && !thumbnailLabel.isDisposed()) {
            Image img = thumbnailLabel.getImage();
            if ((img != null) && !img.isDisposed()) {
                img.dispose();
            }
        }
    }

    /**
     * The FileSortTask runs in a progress dialog that is forked and cannot be cancelled.
     * Afterwards the list keeps only skipped items, or is cleared when none were skipped. Example:
     * sorting 10 files with 2 skipped leaves those 2 in the tree and lists them in an error
     * dialog. The count message appears only when validation reports no error.
     */
    private void sortFiles() {
        getCurrentProfile().ifPresent(profile -> {
            try {
                FileSortTask sortTask = new FileSortTask(profile, files);
                ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
                progressDialog.run(true, false, sortTask);
                Optional<List<ErrorEntry>> preview = sortTask.getSkippedFiles().filter(Predicate.not(List::isEmpty));
                // When the task reports skipped entries, only their files are kept.
                // Otherwise the whole list is cleared.
                preview.map(l -> l.stream().map(ErrorEntry::getItem).collect(Collectors.toList())).ifPresentOrElse(files::retainAll, files::clear);
                refreshFileTable();
                validateUiThen(msg -> {
                    if (msg != null) {
                        return;
                    }
                    String operation = FileAction.select(profile.getFileOperation(),
                            () -> GuiMessages.format("Elrebex.statusbar.copied"),
                            () -> GuiMessages.format("Elrebex.statusbar.renamed"),
                            () -> GuiMessages.format("Elrebex.statusbar.moved")
                    ).orElse("");
                    int movedCount = sortTask.getMovedCount();
                    // The singular text is used only for exactly one file. Example: 3 moved files
                    // gives "3", the plural text and the operation word.
                    String plural = GuiMessages.format(movedCount == 1 ? "Elrebex.statusbar.File.singular" : "Elrebex.statusbar.File.plural");
                    showMessage(MessageFormat.format("{0} {1} {2}", movedCount, plural, operation));
                });
                preview.ifPresent(this::showSortPreview);
            }
            catch (InvocationTargetException ex) {
                Throwable target = ex.getCause();
                log.error(ex.getMessage(), target);
                SwtSupport.showMessage(getShell(), describeError(target));
            }
            catch (InterruptedException ex) {
                log.warn("Interrupted!", ex);
                Thread.currentThread().interrupt();
            }
        });
    }

    private void showSortPreview(List<ErrorEntry> preview) {
        new ErrorListDialog(getShell(), preview).show();
    }

    /**
     * A ConfigurationException raised while creating or running the checker is logged and shown.
     * The result reaches the callback.
     */
    private void runUpdateCheck(Consumer<UpdateChecker> callback) {
        try {
            new UpdateChecker(callback).checkForUpdates();
        }
        catch (ConfigurationException ex) {
            log.error(ex.getMessage(), ex);
            SwtSupport.showExceptionDialog(getShell(), ex);
        }
    }

    /**
     * If isUpdateAvailable is false, a warning with the failed text is shown. If a newer version
     * exists, the user is told. If the current version is up to date, a message appears only when
     * required is true. Example: the Help menu passes true, so an up-to-date install still gets a
     * reply.
     */
    private void checkForUpdates(boolean required) {
        runUpdateCheck(uc -> SwtSupport.runAsync(() -> {
            // Display widget
            BiConsumer<Shell, String> widget = null;
            String message = null;
            // Check result and display widget
            if (uc.isUpdateAvailable()) {
                if (uc.isNewerThanCurrent()) {
                    widget = SwtSupport::showMessage;
                    message = GuiMessages.format("Elrebex.versionCheck.newerVersionAvailable");
                }
                else if (required) {
                    widget = SwtSupport::showMessage;
                    message = GuiMessages.format("Elrebex.versionCheck.newerVersionNotAvailable");
                }
            }
            else {
                widget = SwtSupport::showWarningMessage;
                message = GuiMessages.format("Elrebex.versionCheck.failed");
            }
            // Show message
            if (widget != null && message != null) {
                widget.accept(getShell(), message);
            }
        }));
    }

    /**
     * The startup variant puts its result in the status line instead of a dialog, and stays silent
     * when the version is current.
     */
    private void checkForUpdatesOnStartup() {
        runUpdateCheck(uc -> SwtSupport.runAsync(() -> {
            if (!uc.isUpdateAvailable()) {
                showMessage(GuiMessages.format("Elrebex.versionCheck.failed"));
            }
            else if (uc.isNewerThanCurrent()) {
                showInfoMessage(GuiMessages.format("Elrebex.versionCheck.newerVersionAvailable"));
            }
        }));
    }

    public Optional<Profile> getCurrentProfile() {
        return profileStore.getCurrent();
    }

    /**
     * Returns a completed future at once for an empty list. The locale is read on the calling
     * thread, and then FileRenamer computes the names on the common pool. A failure is shown by
     * onError, but the returned future still completes exceptionally, so stages chained with
     * thenRun, such as updateUi's refresh, are skipped. With no current profile the task does
     * nothing.
     */
    private CompletableFuture<Void> calculateImagePaths() {
        log.debug("Calculating image paths");
        if (files.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        Locale locale = getSettings().getEffectiveLocale();
        return CompletableFuture.runAsync(() -> getCurrentProfile().ifPresent(profile -> {
            try {
                FileRenamer.renameAll(files, profile, locale);
            }
            catch (AppException ex) {
                // AppException is rethrown unchanged and every other exception is wrapped in one,
                // so the future always fails with an AppException.
                throw ex;
            }
            catch (Exception ex) {
                throw new AppException(ex);
            }
        })).whenComplete(this::onError);
    }

    /**
     * Copies the current profile into every widget. Any action other than MOVE or RENAME selects
     * copy. A missing separator shows HYPHEN, and a missing name gets the default name. It ends
     * with updateUi, whose callback gets the validation message. With no profile, updateUi is
     * never called and the callback never runs.
     */
    private void loadProfileSettings(Consumer<String> callback) {
        log.debug("Loading profile settings");
        Optional<Profile> profile = getCurrentProfile();
        filenameModifyListener.runExclusive(() -> filenameText.setText(profile.map(Profile::getDirectoryPattern).orElse("")));
        sourceModifyListener.runExclusive(() -> sourceText.setText(profile.map(Profile::getNamePattern).orElse("")));
        FileAction operation = profile.map(Profile::getFileOperation).orElse(FileAction.COPY);
        moveButton.setSelection(operation == FileAction.MOVE);
        renameButton.setSelection(operation == FileAction.RENAME);
        copyButton.setSelection(operation == FileAction.COPY || (operation != FileAction.MOVE && operation != FileAction.RENAME));
        // The combo selection is set under runSuppressed, so showing the profile's separator does
        // not write it back.
        existingFilesListener.runSuppressed(
                () -> existingFilesCombo.setSelection(getCurrentProfile()
                        .map(Profile::getSeparator)
                        .or(() -> Optional.of(FileNameSeparator.HYPHEN))
                        .map(StructuredSelection::new)
                        .orElse(StructuredSelection.EMPTY), true)
        );
        targetDirText.setText(profile.map(Profile::getTargetDirectory).map(Path::toAbsolutePath).map(Path::toString).orElse(""));
        profile.ifPresent(p -> {
            if (p.getProfileName() == null) {
                p.setProfileName(GuiMessages.format("Elrebex.profile.defaultName"));
            }
            digitsSpinner.setSelection(p.getCounterDigits());
            alwaysCountButton.setSelection(p.isKeepOriginal());
            startWithZeroButton.setSelection(p.isCreateDirectories());
            processSidecarButton.setSelection(p.isDryRun());
            searchSubdirsButton.setSelection(p.isLowercaseNames());
            changeDateButton.setSelection(p.isUseExifDate());
            yearsSpinner.setSelection(p.getMinDigits());
            monthsSpinner.setSelection(p.getSequenceWidth());
            daysSpinner.setSelection(p.getStartIndex());
            hoursSpinner.setSelection(p.getMaxLength());
            minutesSpinner.setSelection(p.getLimit());
            secondsSpinner.setSelection(p.getThreads());
            updateUi(null, callback);
            log.debug("Loading profile settings finished");
        });
    }

    /**
     * A null or empty path list is ignored. The size is recorded before anything is added.
     * FileSearchTask finds the files, and then FileProcessingTask hands them to
     * processingCallback. That callback appends them, recomputes paths, and reports the added
     * count on the UI thread. Example: 5 existing and 3 new files gives "3", the plural text and
     * the added text. Both runs can be cancelled, and an interruption restores the thread's
     * interrupt flag.
     */
    private void addFiles(List<Path> files, Path baseDir) {
        if ((files == null) || files.isEmpty()) {
            return;
        }
        Optional<Profile> profile = getCurrentProfile();
        // A non-null base directory is stored in the profile, and getCurrentDirectoryPath later
        // uses it as the starting folder of the file dialogs.
        if (baseDir != null) {
            profile.ifPresent(p -> p.setBaseDirectory(baseDir));
        }
        List<MediaItem> existing = this.files;
        int oldSize = existing.size();
        Function<List<MediaItem>, CompletableFuture<Void>> processingCallback = newFiles -> {
            this.files.addAll(newFiles);
            return calculateImagePaths().thenRun(() -> {
                int addedCount = this.files.size() - oldSize;
                SwtSupport.runAsync(() -> {
                    refreshFileTable();
                    validateUiThen(msg -> {
                        if (msg != null) {
                            return;
                        }
                        String plural = GuiMessages.format(addedCount != 1 ? "Elrebex.statusbar.File.plural" : "Elrebex.statusbar.File.singular");
                        showMessage(MessageFormat.format("{0} {1} {2}", addedCount, plural, GuiMessages.format("Elrebex.statusbar.added")));
                    });
                });
            });
        };
        boolean lowercase = profile.map(Profile::isLowercaseNames).orElse(false);
        boolean processSidecar = profile.map(Profile::isDryRun).orElse(false);
        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
        try {
            // The search task gets the current list as well as the new paths.
            FileSearchTask fileIteratorTask = new FileSearchTask(existing, files, lowercase, processSidecar);
            progressDialog.run(true, true, fileIteratorTask);
            FileProcessingTask processingTask = new FileProcessingTask(fileIteratorTask.getFoundFiles(), processingCallback);
            progressDialog.run(true, true, processingTask);
        }
        catch (InvocationTargetException ex) {
            Throwable t = ex.getCause();
            log.error(t.getMessage(), t);
            SwtSupport.showMessage(getShell(), describeError(t));
        }
        catch (InterruptedException e) {
            log.warn("Image processing aborted", e);
            Thread.currentThread().interrupt();
        }
        finally {
            progressDialog.close();
        }
    }

    /**
     * Example result: the unexpected-error text, ".", a blank line, then the exception's message.
     * The message may be null and then appears as "null".
     */
    private static String describeError(Throwable t) {
        return Messages.getMessage("Application.exception.unexpected") + ".\n\n" + t.getMessage();
    }

    /**
     * The shell's bounds go to settings through ShellBoundsListener, options are saved on close,
     * and the thumbnail is freed on dispose. Saved bounds are restored when the option is on.
     * Otherwise the shell is centred on the primary monitor. Example: a 1920x1080 monitor and an
     * 800x600 shell give (560, 240).
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        thumbnailSize = SwtSupport.scaleInt(150);
        newShell.setText(MessageFormat.format("{0} {1}", "Exif Sorter", AppConstants.VERSION));
        newShell.setImage(isMacOs ? Icon.ELREBEX_MACOS.getImage() : Icon.ELREBEX.getImage());
        newShell.addControlListener(new ShellBoundsListener(this::getSettings));
        newShell.addShellListener(ShellListener.shellClosedAdapter(event -> saveOptions()));
        newShell.addDisposeListener(event -> disposeThumbnail());
        ApplicationProperties props = settings.getSettings();
        if (props.isRestorePosition()) {
            WindowBounds window = props.getWindowBounds();
            newShell.setBounds(window.getLeft().intValue(), window.getTop().intValue(), window.getWidth().intValue(), window.getHeight().intValue());
        }
        else {
            Rectangle bounds = display.getPrimaryMonitor().getBounds();
            newShell.setLocation((bounds.width - newShell.getBounds().width) / 2, (bounds.height - newShell.getBounds().height) / 2);
        }
    }

    /**
     * The left panel scrolls vertically, with a minimum size set to its computed content size so
     * the scrollbar appears when the window is shorter. The sash gives the left side 25 parts and
     * the right side 75. initProfiles is queued so the window appears before the profiles load.
     */
    protected Control createContents(Composite parent) {
        SashForm sashForm = WidgetFactory.sashForm(SWT.HORIZONTAL)
                .supplyLayoutData(GridDataFactory.fillDefaults().grab(true, true)::create)
                .create(parent);
        ScrolledComposite leftPanel = new ScrolledComposite(sashForm, SWT.V_SCROLL);
        leftPanel.setLayout(GridLayoutFactory.swtDefaults().margins(0, -1).create());
        leftPanel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
        Composite leftContent = createLeftPanel(leftPanel);
        leftPanel.setContent(leftContent);
        leftPanel.setExpandVertical(true);
        leftPanel.setExpandHorizontal(true);
        leftPanel.setMinSize(leftContent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        createRightPanel(sashForm);
        sashForm.setWeights(new int[] {
                25, 75
        });
        SwtSupport.runAsync(this::initProfiles);
        return sashForm;
    }

    /**
     * Waits for the profile list on the UI thread. An empty list gets a new move-files profile,
     * which is added and loaded. The combo is filled before the change listener is registered. The
     * active profile is then loaded only when auto-load is on, otherwise a fresh default profile
     * that is not in settings. The combo selection is set only when auto-load is on and the loaded
     * profile moves files.
     */
    private void initProfiles() {
        // The profiles file is read in the background since start-up; its profiles come first.
        settings.awaitProfiles();
        if (settings.isProfileListEmpty()) {
            Profile p = Profile.createDefault()
                    .withMoveFiles()
                    .withProfileName(GuiMessages.format("Elrebex.profile.initialProfileName"));
            settings.addProfile(p);
            loadProfile(p);
        }
        updateProfileList();
        if (settings.isVersionCheckEnabled()) {
            checkForUpdatesOnStartup();
        }
        // Load default profile and keep auto-load settings
        boolean autoload = settings.getSettings().isLoadDefaultProfile();
        // The change listener is registered after the first list update, so later settings changes
        // refresh the combo.
        // Settings fire on the thread that changed the list, so the combo is updated on the UI thread.
        settings.addChangeListener(() -> SwtSupport.runOnUiThread(this::updateProfileList));
        loadProfile(settings.findActiveProfile().filter(p -> autoload).orElseGet(Profile::createDefault));
        if (settings.getSettings().isLoadDefaultProfile() && getCurrentProfile().map(Profile::isMoveFiles).orElse(false)) {
            selectCurrentProfile();
        }
    }

    /**
     * The command-line files are added after the window and its widgets exist, with the call
     * deferred to the UI event queue.
     */
    @Override
    public void create() {
        super.create();
        SwtSupport.runAsync(this::addCommandLineFiles);
    }

    /**
     * The Preferences, Quit and About items go through addMenuItem so macOS can place them in its
     * application menu. Reset restores profileStore's saved snapshot, reloads the widgets and
     * recomputes the target paths.
     */
    private void createMenuBar() {
        MenuManager fileMenu = new MenuManager(GuiMessages.format("Elrebex.menu.file"));
        addMenuItem(fileMenu, optionsAction, SWT.ID_PREFERENCES);
        fileMenu.add(profileManagerAction);
        fileMenu.add(new Separator());
        fileMenu.add(addFileAction);
        fileMenu.add(addDirectoryAction);
        fileMenu.add(new Separator());
        addMenuItem(fileMenu, Actions.runnableAction(this::getShell, GuiMessages.format("Elrebex.menu.exit"), () -> getShell().close()), SWT.ID_QUIT);
        MenuManager profileMenu = new MenuManager(GuiMessages.format("Elrebex.menu.profile"));
        profileMenu.add(Actions.runnableAction(this::getShell, GuiMessages.format("Elrebex.menu.profile.new"), this::createNewProfile));
        profileMenu.add(Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.menu.profile.reset"), Icon.RESET_PROFILE, () -> {
            profileStore.restoreSaved();
            loadProfileSettings(msg -> {
                String pname = getCurrentProfile().map(Profile::getProfileName).orElse("");
                showMessage(GuiMessages.format("Elrebex.statusbar.profileReset", pname));
            });
            calculateImagePaths();
        }));
        MenuManager viewMenu = new MenuManager(GuiMessages.format("Elrebex.menu.view"));
        viewMenu.add(columnsAction);
        MenuManager helpMsgManager = new MenuManager(GuiMessages.format("Elrebex.menu.help"));
        helpMsgManager.add(Actions.runnableActionWithImage(this::getShell, GuiMessages.format("Elrebex.menu.versionCheck"), Icon.UPDATE, () -> checkForUpdates(true)));
        helpMsgManager.add(new Separator());
        helpMsgManager.add(Actions.uriAction(this::getShell, GuiMessages.format("Elrebex.menu.supportES", "Exif Sorter"), () -> new URI(String.format(
                Links.getMessage("donation.paypal")))));
        helpMsgManager.add(Actions.uriAction(this::getShell, GuiMessages.format("Elrebex.menu.contact"), () -> new URI(String.format(
                "https://vendor.example/%s/kontakt/", Links.getMessage("am.amok.website.language")))));
        helpMsgManager.add(new Separator());
        helpMsgManager.add(Actions.uriAction(this::getShell, GuiMessages.format("Elrebex.menu.faq"), () -> AppConstants.RESOURCES.resolve("doc").resolve("faq.html").toUri()));
        helpMsgManager.add(Actions.uriAction(this::getShell, GuiMessages.format("Elrebex.menu.whatsNew"), () -> AppConstants.RESOURCES.resolve("doc").resolve("Changelog.html").toUri()));
        helpMsgManager.add(new Separator());
        helpMsgManager.add(Actions.runnableAction(this::getShell, GuiMessages.format("Elrebex.menu.logFile"), this::openLogFile));
        // The extra separator is added only off macOS, where About stays in the Help menu rather
        // than moving to the application menu.
        if (!isMacOs) {
            helpMsgManager.add(new Separator());
        }
        IAction infoItem = Actions.consumerActionWithImage(this::getShell, GuiMessages.format("Elrebex.menu.info"), Icon.INFO, AboutDialog::new);
        // F1 opens the About dialog.
        infoItem.setAccelerator(SWT.F1);
        addMenuItem(helpMsgManager, infoItem, SWT.ID_ABOUT);
        MenuManager menuManager = getMenuBarManager();
        menuManager.add(fileMenu);
        menuManager.add(profileMenu);
        menuManager.add(viewMenu);
        menuManager.add(helpMsgManager);
    }

    /**
     * Sends a fresh default profile into the naming dialog. Any failure is logged and shown.
     */
    private void createNewProfile() {
        try {
            saveProfileAs(Profile.createDefault());
        }
        catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            SwtSupport.showExceptionDialog(getShell(), ex);
        }
    }

    /**
     * The current selection is saved before the profiles are reloaded and restored afterwards, so
     * re-filling the combo keeps the chosen profile. An empty selection is left empty.
     */
    private void updateProfileList() {
        log.debug("Update profiles");
        IStructuredSelection selection = profileSelector.getSelection();
        profileSelector.setProfiles(settings.getSortedProfiles());
        if (!selection.isEmpty()) {
            profileSelector.setSelection(selection);
        }
    }

    /**
     * The items are reloaded under thumbnailUpdater's runSuppressed, so selection events caused by
     * the reload do not rebuild the thumbnail.
     */
    private void refreshFileTable() {
        thumbnailUpdater.runSuppressed(() -> fileList.setItemsAndFilter(files));
    }

    /**
     * Each column shows one tag through its TreeNode label. The first-element flag is worked out
     * from the tag's index in settings each time a cell is drawn, so after a column move the new
     * leftmost tag gets it. Example: tags [A, B] gives true for A. Rows for items that are not
     * sortable get the red background. Clicking the header sorts files and then refreshes the
     * tree.
     */
    private TreeColumn addColumn(Tag tag) {
        TreeViewerColumn column = new TreeViewerColumn(fileTree, SWT.NONE);
        column.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public Color getBackground(Object element) {
                Color result = null;
                if (element instanceof MediaItem) {
                    MediaItem item = (MediaItem) element;
                    result = item.isSortable() ? null : highlightColor;
                }
                return result;
            }

            @Override
            public String getText(Object element) {
                return switch (element) {
                    case null -> "";
                    case TreeNode treeNode -> {
                        boolean isFirstElement = 0 == settings.getTags().indexOf(tag);
                        yield treeNode.getLabel(tag, isFirstElement).orElse("");
                    }
                    default -> "";
                };
            }
        });
        TreeColumn treeColumn = column.getColumn();
        treeColumn.setText(tag.getLocalizedName());
        treeColumn.setWidth(SwtSupport.scaleInt(160));
        // The tag is stored as column data so sortByColumn and the move handler can get it back
        // from the widget.
        treeColumn.setData(tag);
        treeColumn.setMoveable(true);
        treeColumn.addListener(SWT.Move, columnHandler);
        treeColumn.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> sortByColumn((TreeColumn) event.widget).thenRun(() -> SwtSupport.runAsync(this::refreshFileTable))));
        return treeColumn;
    }

    /**
     * All columns are rebuilt in the order of settings' tags, so any change to the tags needs a
     * call here to show up.
     */
    private void refreshColumns() {
        fileList.clearColumns();
        for (Tag tag : settings.getTags()) {
            addColumn(tag);
        }
    }

    private Tree getTree() {
        return fileTree.getTree();
    }

    /**
     * Unsortable items are removed from the master list, and the tree and controls are then
     * refreshed on the UI thread.
     */
    private void removeNonSortable() {
        runTask(GuiMessages.format("Elrebex.table.menu.item.removeNonSortable"), () -> {
            files.removeIf(MediaItem::isUnsortable);
            SwtSupport.runOnUiThread(() -> {
                refreshFileTable();
                validateUi();
            });
        });
    }

    /**
     * The profile is removed, the list is saved, and the active profile, or a fresh default,
     * becomes current. The combo and widgets are then updated, and the deleted name is reported
     * only when validation passes.
     */
    private void deleteProfile(final Profile profile) {
        runTask(GuiMessages.format("Elrebex.button.deleteProfile.toolTip"), () -> {
            final String pname = profile.getProfileName();
            log.debug("Deleting Profile {}", pname);
            // The profile is removed on the UI thread inside the selector's runSuppressed, because the
            // combo reflects the settings.
            SwtSupport.runOnUiThread(() -> profileSelector.runSuppressed(() -> settings.removeProfile(profile)));
            settings.saveProfiles();
            profileStore.setCurrent(settings.findActiveProfile().orElseGet(Profile::createDefault));
            selectCurrentProfile();
            SwtSupport.runOnUiThread(() -> loadProfileSettings(msg -> {
                if (msg != null) {
                    return;
                }
                showMessage(GuiMessages.format("Elrebex.statusbar.profileDeleted", pname));
            }));
        });
    }

    /**
     * Does nothing without a current profile. Otherwise the combo selection is set on the UI
     * thread.
     */
    private void selectCurrentProfile() {
        log.debug("Selecting current profile");
        getCurrentProfile().map(StructuredSelection::new).ifPresent(sel -> SwtSupport.runOnUiThread(() -> profileSelector.setSelection(sel)));
    }

    /**
     * A new list is assigned instead of clearing the old one, so code that still holds the old
     * list is not affected.
     */
    private void removeAllFiles() {
        String message = GuiMessages.format("Elrebex.table.menu.item.removeAll");
        files = new ArrayList<>();
        runTask(message, true, () -> {
            refreshFileTable();
            validateUi();
        });
    }

    /**
     * After removal, the item following the last selected one is selected. Example: files
     * [a,b,c,d] with b and c removed selects d. Removing the last item d selects the new last
     * item, c. Removing a alone selects the new first item, b. An emptied list disposes the
     * thumbnail.
     */
    private void removeSelectedFiles() {
        runTask("", true, () -> {
            List<MediaItem> selectedItems = fileList.getSelectedItems();
            if (selectedItems.isEmpty()) {
                return;
            }
            // Index of the last selected item, used to choose what to select after removal.
            MediaItem selectedElement = selectedItems.getLast();
            int lastSelectedIndex = files.indexOf(selectedElement);
            boolean isFirstElementRemoved = 0 == lastSelectedIndex;
            MediaItem nextElement = null;
            // The item that follows is taken only when the last selected item is neither at index
            // 0 nor at the end of the list.
            if (!isFirstElementRemoved && files.size() - 1 > lastSelectedIndex) {
                nextElement = files.get(lastSelectedIndex + 1);
            }
            fileList.removeItems(selectedItems);
            files.removeAll(selectedItems);
            // Select next element
            if (nextElement == null) {
                if (!files.isEmpty()) {
                    selectedElement = isFirstElementRemoved ? files.get(0) : files.getLast();
                    fileTree.setSelection(new StructuredSelection(selectedElement), true);
                }
                else {
                    disposeThumbnail();
                }
            }
            else {
                fileTree.setSelection(new StructuredSelection(nextElement), true);
            }
            validateUi();
        });
    }

    /**
     * Copies the current profile, or starts an empty one when there is none, and passes it to the
     * naming dialog.
     */
    private void saveAsNewProfile() {
        var profile = getCurrentProfile().map(Profile::new).orElseGet(Profile::new);
        saveProfileAs(profile);
    }

    /**
     * The validator checks the name against the profiles in settings. On OK, a copy with the new
     * name is added and the profile list is saved. The passed profile is then made current and
     * selected, and the saved message reports the current profile's name.
     */
    private void saveProfileAs(Profile profile) {
        ProfileNameValidator validator = new ProfileNameValidator(settings);
        StyledInputDialog dlg = new StyledInputDialog(
                getShell(),
                GuiMessages.format("ProfileName.title"),
                GuiMessages.format("ProfileName.label.enterProfileName"),
                "",
                validator
        );
        if (dlg.open() == Window.OK) {
            Profile clonedProfile = profile.withProfileName(dlg.getValue());
            settings.addProfile(clonedProfile);
            settings.saveProfiles();
            loadProfile(profile);
            selectCurrentProfile();
            validateUiThen(msg -> {
                if (msg != null) {
                    return;
                }
                showMessage(GuiMessages.format("Elrebex.statusbar.profileSaved", getCurrentProfile().map(Profile::getProfileName).orElse("")));
            });
        }
    }

    /**
     * With no stored profiles this goes through the naming dialog instead. Otherwise a copy of the
     * current profile replaces profileStore's saved snapshot in settings, the list is written, and
     * saveCurrent makes hasChanges false again, which disables the save action.
     */
    private void saveProfile() {
        runTask(GuiMessages.format("Elrebex.button.saveProfile.toolTip"), () -> {
            if (settings.isProfileListEmpty()) {
                saveAsNewProfile();
                return;
            }
            Profile currentProfile = getCurrentProfile().map(p -> new Profile(p, true)).orElseGet(Profile::new);
            Profile savedProfile = profileStore.getSaved().orElse(null);
            settings.replaceProfile(savedProfile, currentProfile);
            settings.saveProfiles();
            profileStore.saveCurrent();
            SwtSupport.runOnUiThread(() -> {
                updateProfileList();
                validateUiThen(msg -> {
                    if (msg != null) {
                        return;
                    }
                    String prof = getCurrentProfile().map(Profile::getProfileName).orElse("");
                    showMessage(GuiMessages.format("Elrebex.statusbar.profileUpdated", prof));
                });
            });
        });
    }

    /**
     * Clears the old image first, then sizes the new one to the thumbnail group's current size.
     * Only a sortable first selection is loaded. Loading runs asynchronously with a "loading" text
     * meanwhile, and items without an embedded thumbnail or a preview show "not available".
     */
    private void updateThumbnail() {
        clearThumbnail();
        Point ts = thumbnailLabel.getParent().getSize();
        fileList.getFirstSelection()
                .filter(MediaItem::isSortable)
                .ifPresentOrElse(item -> {
                    setThumbnailText(GuiMessages.format("Elrebex.label.loading"));
                    int height = ts.y;
                    int width = ts.x;
                    if (item.hasEmbeddedThumbnail()) {
                        Thumbnails.loadThumbnailFromFile(display, item, height, width).whenComplete(this::onThumbnailReady);
                    }
                    else if (item.hasPreview()) {
                        Thumbnails.loadEmbeddedThumbnail(display, item, height, width).whenComplete(this::onThumbnailReady);
                    }
                    else {
                        showThumbnail(null);
                    }
                }, () -> showThumbnail(null));
    }

    /**
     * An error during loading is logged and shown in a dialog, and the thumbnail label is left as
     * it was.
     */
    private void onThumbnailReady(Image thumb, Throwable ex) {
        if (ex == null) {
            showThumbnail(thumb);
        }
        else {
            log.error(ex.getMessage(), ex);
            SwtSupport.showExceptionDialog(getShell(), ex);
        }
    }

    /**
     * A generic whenComplete handler for any future's result. A normal completion is ignored, and
     * only failures are logged and shown.
     */
    private <T> void onError(T val, Throwable ex) {
        if (ex == null) {
            return;
        }
        log.error(ex.getMessage(), ex);
        SwtSupport.showExceptionDialog(getShell(), ex);
    }

    /**
     * Runs on the UI thread because the thumbnail futures call it from other threads. The parent
     * is laid out again so the label fits the new image or text.
     */
    private void showThumbnail(Image thumb) {
        SwtSupport.runOnUiThread(() -> {
            if (thumb != null) {
                setThumbnailText("");
                setThumbnailImage(thumb);
                setThumbnailCursor(display.getSystemCursor(SWT.CURSOR_HAND));
            }
            else {
                setThumbnailImage(null);
                setThumbnailText(GuiMessages.format("Elrebex.label.notAvailable"));
                setThumbnailCursor(null);
            }
            thumbnailLabel.getParent().layout(true);
        });
    }

    private void setThumbnailImage(Image img) {
        thumbnailLabel.setImage(img);
    }

    private void setThumbnailCursor(Cursor cursor) {
        thumbnailLabel.setCursor(cursor);
    }

    private void setThumbnailText(String text) {
        thumbnailLabel.setText(text);
    }

    /**
     * The target paths are recomputed and the view refreshed only when the options dialog closes
     * with OK.
     */
    private void openOptions() {
        try {
            if (new OptionsDialog(getShell()).open() == Window.OK) {
                calculateImagePaths();
                refresh();
            }
        }
        catch (ConfigurationException ex) {
            log.error(ex.getMessage(), ex);
            SwtSupport.showExceptionDialog(getShell(), ex);
        }
    }

    /**
     * Change notifications are suspended while the dialog is open and always resumed in finally.
     * On OK, the combo and profileStore are synced with settings, and if the active profile was
     * removed, the active one from settings or a fresh default is loaded.
     */
    private void openProfileManager() {
        try {
            settings.suspendNotifications();
            Optional<Profile> activeProfile = getCurrentProfile();
            ProfileManagerDialog dlg = new ProfileManagerDialog(getShell());
            if (Window.OK == dlg.open()) {
                updateProfileList();
                settings.profilesStream().forEach(profileStore::syncWith);
                // If information of active profile was lost(profile has been deleted) then reset to latest profile
                if (!settings.containsProfile(activeProfile.orElse(null))) {
                    Profile last = settings.findActiveProfile().orElseGet(Profile::createDefault);
                    loadProfile(last);
                    selectCurrentProfile();
                }
            }
        }
        catch (ConfigurationException ex) {
            log.error(ex.getMessage(), ex);
            SwtSupport.showExceptionDialog(getShell(), ex);
        }
        finally {
            settings.resumeNotifications();
        }
    }

    /**
     * Makes the profile current, fills the widgets from it, and reports its name only when
     * validation finds no error.
     */
    private void loadProfile(Profile profile) {
        profileStore.setCurrent(profile);
        loadProfileSettings(msg -> {
            if (msg != null) {
                return;
            }
            String pname = getCurrentProfile().map(Profile::getProfileName).orElse("");
            showMessage(GuiMessages.format("Elrebex.statusbar.profileLoaded", pname));
        });
    }

    /**
     * Empty when there is no profile, no base directory, or the base directory no longer exists.
     */
    private Optional<String> getCurrentDirectoryPath() {
        return getCurrentProfile()
                .map(Profile::getBaseDirectory)
                .filter(Files::exists)
                .map(Path::toAbsolutePath)
                .map(Path::toString);
    }

    /**
     * The dialog starts in the profile's base directory. A chosen, non-empty, existing directory
     * is added and also becomes the new base directory.
     */
    private void chooseSourceDirectory() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setText(GuiMessages.format("Elrebex.dialog.selectSourceDirectory.text"));
        dialog.setMessage(GuiMessages.format("Elrebex.dialog.selectSourceDirectory.message"));
        getCurrentDirectoryPath().ifPresent(dialog::setFilterPath);
        Optional.ofNullable(dialog.open())
                .filter(Predicate.not(String::isEmpty))
                .map(Paths::get)
                .filter(Files::exists)
                .ifPresent(dir -> addFiles(Collections.singletonList(dir), dir));
    }

    /**
     * The filter names and patterns line up by index. Each list gets "all supported" at the front
     * and "all files" at the end. Example: a type with extensions [jpg, jpeg] is named "jpg /
     * jpeg", with its manufacturer in front when known, and matches "*.jpg;*.JPG;*.jpeg;*.JPEG".
     * The front pattern joins all of these.
     */
    private void chooseFiles() {
        List<FileType> types = FileType
                .streamSorted()
                .toList();
        List<String> filterNames = types.stream()
                .map(t -> {
                    String exts = t.getExtensions().stream()
                            .collect(Collectors.joining(" / "));
                    return t.getManufacturer().map(m -> m + " " + exts).orElse(exts);
                })
                .collect(Collectors.toList());
        filterNames.add(0, GuiMessages.format("Elrebex.dialog.selectFiles.allSupportedFiles"));
        filterNames.add(GuiMessages.format("Elrebex.dialog.selectFiles.allFiles"));
        List<String> extensions = types.stream()
                .map(FileType::getExtensions)
                .map(exts -> exts.stream()
                        .map(ext -> MessageFormat.format("*.{0};*.{1}", ext.toLowerCase(), ext.toUpperCase()))
                        .collect(Collectors.joining(";")))
                .collect(Collectors.toList());
        extensions.add(0, extensions.stream()
                .collect(Collectors.joining(";")));
        extensions.add("*.*");
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        dialog.setText(GuiMessages.format("Elrebex.dialog.selectFiles.text"));
        dialog.setFilterNames(filterNames.toArray(String[]::new));
        dialog.setFilterExtensions(extensions.toArray(String[]::new));
        getCurrentDirectoryPath().ifPresent(dialog::setFilterPath);
        if (dialog.open() != null) {
            // The dialog returns bare file names, which are resolved against its filter path. That
            // folder also becomes the base directory.
            Path dir = Paths.get(dialog.getFilterPath());
            addFiles(Arrays.stream(dialog.getFileNames())
                    .map(dir::resolve)
                    .toList(), dir);
        }
    }

    /**
     * The flag is set for the whole time the dialog is open and cleared even on an exception,
     * because ColumnOrderListener reads it.
     */
    private void openColumnsDialog() {
        try {
            columnsDialogOpen = true;
            ColumnManagementDialog dlg = new ColumnManagementDialog(getShell());
            // Columns are rebuilt, the table is refreshed and
            // the options are saved only on OK.
            if (Window.OK == dlg.open()) {
                refreshColumns();
                refreshFileTable();
                saveOptions();
            }
        }
        catch (ConfigurationException ex) {
            log.error(ex.getMessage(), ex);
            SwtSupport.showExceptionDialog(getShell(), ex);
        }
        finally {
            columnsDialogOpen = false;
        }
    }

    /**
     * Persists the application properties. An IOException is logged and shown, not thrown.
     */
    private void saveOptions() {
        try {
            settings.getSettings().saveConfiguration();
        }
        catch (IOException ex) {
            log.error(ex.getMessage(), ex);
            SwtSupport.showExceptionDialog(getShell(), ex);
        }
    }

    /**
     * The comparator and header state are set on the UI thread, and the list is then sorted on the
     * common pool. Each click flips the direction: no sort or ascending changes to descending, and
     * descending changes back to ascending. Example: three clicks give down, up, down.
     */
    private CompletableFuture<Void> sortByColumn(TreeColumn column) {
        TagValueComparator comparator = SwtSupport.callOnUiThread(() -> {
            Tag tag = (Tag) column.getData();
            TagValueComparator cc = new TagValueComparator();
            cc.setTag(tag);
            Tree tree = column.getParent();
            tree.setSortColumn(column);
            int currentDirection = tree.getSortDirection();
            if ((SWT.UP == currentDirection) || (SWT.NONE == currentDirection)) {
                cc.setDescending(true);
                tree.setSortDirection(SWT.DOWN);
            }
            else {
                tree.setSortDirection(SWT.UP);
            }
            return cc;
        });
        return CompletableFuture.runAsync(() -> Collections.sort(files, comparator));
    }

    /**
     * Exports the selected items as CSV. The dialog starts in the profile's target directory when
     * one is set.
     */
    private void exportCsv() {
        List<MediaItem> files = fileList.getSelectedItems();
        if (files.isEmpty()) {
            return;
        }
        FileDialog dlg = new FileDialog(getShell(), SWT.SAVE | SWT.MULTI);
        dlg.setText(GuiMessages.format("Elrebex.dialog.saveFile"));
        dlg.setFileName("export.csv");
        dlg.setFilterExtensions(new String[] {
                "*.csv"
        });
        getCurrentProfile().map(Profile::getTargetDirectory).map(Path::toAbsolutePath).map(Path::toString).ifPresent(dlg::setFilterPath);
        String fname = dlg.open();
        if (fname != null) {
            try {
                Path saveFile = Paths.get(dlg.getFilterPath(), dlg.getFileName());
                MetadataExporter.exportCsv(saveFile, files);
            }
            catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                SwtSupport.showExceptionDialog(getShell(), ex);
            }
        }
    }

    /**
     * Recomputes target paths and revalidates without changing the profile.
     */
    public void refresh() {
        updateUi(null, null);
    }

    /**
     * Every control handler goes through here: the change is applied to the current profile, and
     * the tree and validation then catch up.
     */
    public void updateProfile(Consumer<Profile> callback) {
        updateUi(callback, null);
    }

    /**
     * The profile change runs at once on the caller's thread. The path recalculation runs in the
     * background, and then the tree refresh and validateUiThen run on the UI thread. If the
     * recalculation fails, neither the refresh nor finishCallback runs.
     */
    public void updateUi(Consumer<Profile> callback, Consumer<String> finishCallback) {
        if (callback != null) {
            getCurrentProfile().ifPresent(callback::accept);
        }
        log.debug("UI update requested");
        calculateImagePaths().thenRun(() -> SwtSupport.runAsync(() -> {
            fileTree.refresh();
            validateUiThen(finishCallback);
        }));
    }

    /**
     * On macOS the system menu is searched for the item with the given ID, and the action is
     * attached to it. When that item exists, the action is not added to the passed menu. Without a
     * match, and on other platforms, it goes into the passed menu.
     */
    private static void addMenuItem(MenuManager manager, IAction action, int menuitemid) {
        if (isMacOs) {
            // On macOS use the matching item of the application menu instead
            for (MenuItem item : Display.getDefault().getSystemMenu().getItems()) {
                if (item.getID() == menuitemid) {
                    item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> action.run()));
                    return;
                }
            }
        }
        manager.add(action);
    }
}
