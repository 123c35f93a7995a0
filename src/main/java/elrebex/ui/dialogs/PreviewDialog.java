/*
 * Shows a modal, black-background viewer sized from the monitor. The current item's scaled image
 * is on the left, its tags are in a key/value table on the right, and below them are a clickable
 * path, a progress bar, a navigation toolbar and a close link. The constructor computes panel
 * sizes, builds the panels in grid order, and calls showFile for the starting item. The caller
 * then calls open to pack, center and show the shell. For a supported item, showFile runs
 * loadImage and updateInfoTable off the UI thread, and every widget change goes back through
 * runOnUiThread. The key listener reads closeLink's enabled state, which setControlsEnabled
 * toggles, to tell whether a load is running.
 */
package elrebex.ui.dialogs;

import static elrebex.ui.i18n.GuiMessages.format;
import static elrebex.image.SwtSupport.runOnUiThread;
import static elrebex.image.SwtSupport.scaleInt;
import static elrebex.image.SwtSupport.scaleRectangle;
import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.toMap;

import elrebex.support.ValueFormatter;

import elrebex.model.MediaItem;
import elrebex.model.tag.ElreBexTag;
import elrebex.image.Icon;
import elrebex.image.SwtSupport;
import elrebex.image.Thumbnails;
import elrebex.support.PathUtils;
import elrebex.ui.editor.core.TableFilterComposite;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Full-screen modal viewer that steps through a list of media items, showing a scaled image on the
 * left and a sorted table of non-blank, non-ElreBexTag tags on the right.
 */
public class PreviewDialog {
	private static final Logger log = LoggerFactory.getLogger(PreviewDialog.class);
	/**
	 * Both margins are scaled once when the class loads and are subtracted from the monitor size
	 * to give the panel limits.
	 */
	private final static int bottomMargin = scaleInt(50);
	private final static int outerMargin = scaleInt(100);
	private final Display display;
	private final Shell parentShell;
	private Shell shell;
	private Image image;
	private MediaItem currentFile;
	private int maxImageWidth;
	private int maxImageHeight;
	private int panelWidth;
	private Label imageLabel;
	private Link pathLink;
	private final Color background;
	private final Color foreground;
	private Link closeLink;
	/**
	 * Position of currentFile in files, set by showFile. Navigation and the hasNext/hasPrevious
	 * checks both work from this value.
	 */
	private int index;
	private ToolItem backButton;
	private ToolItem forwardButton;
	private ToolItem firstButton;
	private ToolItem lastButton;
	private List<MediaItem> files;
	private ProgressBar progressBar;
	private TableViewer infoViewer;

	public PreviewDialog(Shell parentShell, MediaItem file, List<MediaItem> files) {
		this.files = files;
		this.parentShell = parentShell;
		display = this.parentShell.getDisplay();
		background = display.getSystemColor(SWT.COLOR_BLACK);
		foreground = display.getSystemColor(SWT.COLOR_WHITE);
		// A single listener is attached to the shell, the image panel, the table panel and the
		// table, so the arrow, Home, End and Esc keys work whichever control has focus.
		KeyListener keyListener = KeyListener.keyReleasedAdapter(event -> {
			// While a file loads the controls are disabled, and the navigation keys wait as well.
			if(event.keyCode != SWT.ESC && !closeLink.getEnabled()) {
				return;
			}
			switch(event.keyCode) {
				case SWT.ARROW_LEFT: {
					showPrevious();
					break;
				}
				case SWT.ARROW_RIGHT: {
					showNext();
					break;
				}
				case SWT.HOME: {
					showFirst();
					break;
				}
				case SWT.END: {
					showLast();
					break;
				}
				case SWT.ESC: {
					close();
					break;
				}
			}
		});
		// The grid has two columns. The image panel and the table panel form the first row, and
		// the info bar and controls form the second, so the build calls below must keep this
		// order.
		shell = new Shell(this.parentShell, SWT.APPLICATION_MODAL);
		shell.setBackground(background);
		shell.addKeyListener(keyListener);
		shell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		shell.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).spacing(0, 0).create());
		var monitor = shell.getMonitor();
		var bounds = monitor.getBounds();
		var rectangle = scaleRectangle(bounds);
		// Worked example, where scaleInt returns its argument: a 1920x1080 monitor gives
		// panelWidth (1920-100)/5 = 364 and maxImageWidth 1456, and maxImageHeight 1080-100-50 =
		// 930.
		panelWidth = (rectangle.width - outerMargin) / 5;
		maxImageWidth = panelWidth * 4;
		maxImageHeight = rectangle.height - outerMargin - bottomMargin;
		buildImagePanel(shell, keyListener);
		buildTablePanel(shell, keyListener);
		buildInfoBar(shell);
		buildControls(shell);
		showFile(file);
	}

	/**
	 * These controls sit in the second cell of the bottom row, under the tag table.
	 */
	private void buildControls(Composite composite) {
		var helpComposite = new Composite(composite, SWT.NONE);
		helpComposite.setBackground(background);
		helpComposite.setLayout(new GridLayout());
		helpComposite.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, false));
		buildNavigationToolbar(helpComposite);
		closeLink = new Link(helpComposite, SWT.NONE);
		closeLink.setBackground(background);
		closeLink.setLinkForeground(foreground);
		closeLink.setText("<a>" + format("common.button.close.text") + "</a>");
		closeLink.addListener(SWT.Selection, event -> {
			close();
		});
		closeLink.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));
	}

	/**
	 * This bar sits in the first cell of the bottom row, under the image.
	 */
	private void buildInfoBar(Shell shell) {
		var infoComposite = new Composite(shell, SWT.NONE);
		infoComposite.setLayout(GridLayoutFactory.swtDefaults().margins(15, 5).create());
		infoComposite.setBackground(background);
		infoComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, true).create());
		pathLink = new Link(infoComposite, SWT.NONE);
		pathLink.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		pathLink.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BOTTOM).minSize(100, SWT.DEFAULT).create());
		pathLink.setForeground(foreground);
		pathLink.setBackground(background);
		// updatePath stores the Path in the link's widget data. If revealing the file fails, the
		// error is logged and shown in an error dialog.
		pathLink.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			var data = event.widget.getData();
			if(data instanceof Path) {
				PathUtils.revealInFileManager((Path)data).whenComplete((result, error) -> {
					if(error != null) {
						log.error(error.getMessage(), error);
						SwtSupport.showError(error);
					}
				});
			}
		}));
		// The bar is indeterminate. showProgress and hideProgress make it visible only while a
		// load is running.
		progressBar = new ProgressBar(infoComposite, SWT.INDETERMINATE);
		progressBar.setBackground(background);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
	}

	private void buildTablePanel(Composite composite, KeyListener keyListener) {
		var tableComposite = new Composite(composite, SWT.NONE);
		tableComposite.setBackground(foreground);
		tableComposite.addKeyListener(keyListener);
		tableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).minSize(scaleInt(panelWidth), SWT.DEFAULT).create());
		tableComposite.setLayout(GridLayoutFactory.swtDefaults().margins(5, 5).extendedMargins(8, 8, 8, 8).create());
		infoViewer = createInfoTable(tableComposite, keyListener);
	}

	/**
	 * setControlsEnabled and updateNavigationButtons decide which of these four buttons are
	 * enabled.
	 */
	private void buildNavigationToolbar(Composite composite) {
		var toolbar = new ToolBar(composite, SWT.FLAT);
		toolbar.setBackground(background);
		toolbar.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, false));
		firstButton = new ToolItem(toolbar, SWT.PUSH);
		firstButton.setBackground(background);
		firstButton.setImage(Icon.ARROW_START.getImage());
		firstButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			showFirst();
		}));
		backButton = new ToolItem(toolbar, SWT.PUSH);
		backButton.setBackground(background);
		backButton.setImage(Icon.ARROW_BACKWARD.getImage());
		backButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			showPrevious();
		}));
		forwardButton = new ToolItem(toolbar, SWT.PUSH);
		forwardButton.setBackground(background);
		forwardButton.setImage(Icon.ARROW_FORWARD.getImage());
		forwardButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			showNext();
		}));
		lastButton = new ToolItem(toolbar, SWT.PUSH);
		lastButton.setBackground(background);
		lastButton.setImage(Icon.ARROW_END.getImage());
		lastButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			showLast();
		}));
	}

	private void buildImagePanel(Composite composite, KeyListener keyListener) {
		var imageComposite = new Composite(composite, SWT.NONE);
		imageComposite.setBackground(background);
		imageComposite.addKeyListener(keyListener);
		imageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		imageComposite.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());
		imageLabel = new Label(imageComposite, SWT.NONE);
		imageLabel.setForeground(foreground);
		imageLabel.setBackground(background);
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		// Double-clicking the image closes the viewer, like Esc and the close link.
		imageLabel.addMouseListener(MouseListener.mouseDoubleClickAdapter(event -> {
			close();
		}));
	}

	private TableViewer createInfoTable(Composite composite, KeyListener keyListener) {
		// The type witness fixes the row type to Map.Entry<String, String>, which the label
		// providers below rely on.
		var tableFilterComposite = TableFilterComposite.<Map.Entry<String, String>>newTableBuilder(composite)
			.hideFilter()
			.setLayoutCustomizer(factory -> factory.margins(0, 0))
			.setViewerStyle(SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE | SWT.HIDE_SELECTION).hideHeader().hideLines()
			.build();
		var filterCompositeLayoutData = GridDataFactory.fillDefaults().grab(true, true).create();
		tableFilterComposite.setLayoutData(filterCompositeLayoutData);
		var viewer = tableFilterComposite.getTypedViewer();
		var table = viewer.getTable();
		table.addKeyListener(keyListener);
		var tableLayoutData = GridDataFactory.fillDefaults().grab(true, true).create();
		table.setLayoutData(tableLayoutData);
		// hidden leading column of zero width
		var column0 = new TableViewerColumn(viewer, SWT.NONE);
		column0.setLabelProvider(ColumnLabelProvider.createTextProvider(rb -> ""));
		column0.getColumn().setWidth(0);
		var column1 = new TableViewerColumn(viewer, SWT.NONE);
		// Each row is a map entry. The key is a tag's localized name with a colon appended, and
		// the value is the tag's value.
		column1.setLabelProvider(ColumnLabelProvider.
			createTextProvider(rb -> ValueFormatter.orEmpty((String)((Entry<?, ?>)rb).getKey())));
		var column2 = new TableViewerColumn(viewer, SWT.NONE);
		column2.setLabelProvider(ColumnLabelProvider.
			createTextProvider(rb -> ValueFormatter.orEmpty((String)((Entry<?, ?>)rb).getValue())));
		// The check uses the width from before pack. A newly created column starts below 200, so
		// it ends at 200 whatever width pack computed; for example, 0 becomes 200.
		Arrays.stream(table.getColumns()).skip(1).forEach(column -> {
			var oldWidth = column.getWidth();
			column.pack();
			if(oldWidth < 200) {
				column.setWidth(200);
			}
		});
		return viewer;
	}

	/**
	 * This runs on open and again after each image load, so the shell resizes to the new image and
	 * is re-centered.
	 */
	private void positionShell() {
		shell.pack();
		SwtSupport.centerShell(parentShell, shell);
	}

	public void open() {
		positionShell();
		shell.open();
	}

	private void loadImage() {
		// showFile has disabled the controls on the UI thread before this load started.
		// The previous image is released before a new one is made; otherwise every navigation step
		// would leak a native image.
		if(image != null && !image.isDisposed()) {
			image.dispose();
			image = null;
		}
		// The full-size image is decoded from the file path. If applyOrientationAndResize returns
		// nothing, this unscaled image is shown as it is.
		Image tmpImage = new Image(display, currentFile.getPath().toString());
		var scaledImageData = Thumbnails.applyOrientationAndResize(currentFile, tmpImage.getImageData(), maxImageHeight,
			maxImageWidth);
		if(scaledImageData.isPresent()) {
			if(!tmpImage.isDisposed()) {
				tmpImage.dispose();
			}
			image = new Image(display, scaledImageData.get());
		} else {
			image = tmpImage;
		}
		// The finally block hides the progress bar and re-enables the controls even when setImage
		// throws.
		runOnUiThread(() -> {
			if(isClosed()) {
				// The image was made after close() had run, so it is released here.
				image.dispose();
				return;
			}
			try {
				imageLabel.setImage(image);
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				imageLabel.setImage(null);
			} finally {
				var parent = imageLabel.getParent();
				parent.layout();
				hideProgress();
				setControlsEnabled(true);
				updateNavigationButtons();
			}
			positionShell();
		});
	}

	private boolean isClosed() {
		return shell == null || shell.isDisposed();
	}

	/**
	 * The controls are disabled here, before the load starts, so that neither key presses nor
	 * button clicks start a new load while one is still running. index is taken from the list;
	 * indexOf returns -1 for a file that is not in files.
	 */
	private synchronized void showFile(MediaItem file) {
		currentFile = file;
		// index comes from the list rather than the caller, so buttons and keys always step
		// relative to the item actually shown.
		index = files.indexOf(currentFile);
		updatePath(file);
		var isDisplayable = currentFile.isFormatSupported();
		var isSortable = currentFile.isSortable();
		// Three cases. A sortable, supported item loads asynchronously. A sortable but unsupported
		// item shows a "not displayable" message. Any other item shows a load error message.
		if(isSortable && isDisplayable) {
			showProgress();
			setControlsEnabled(false);
			// The steps run in order: image, tag table, then buttons. whenComplete hides the
			// progress bar and gives the controls back even when an earlier step throws.
			CompletableFuture
				.runAsync(this::loadImage)
				.thenRun(this::updateInfoTable)
				.thenRun(() -> runOnUiThread(this::updateNavigationButtons))
				.whenComplete((result, error) -> {
					if(error != null) {
						log.error(error.getMessage(), error);
					}
					runOnUiThread(() -> {
						if(!isClosed()) {
							hideProgress();
							setControlsEnabled(true);
							updateNavigationButtons();
						}
					});
				});
		} else if(isSortable && !isDisplayable) {
			showMessage(format("Elrebex.label.fileTypeNotDisplayable"));
		} else {
			showMessage(format("Elrebex.label.imageLoadError"));
		}
	}

	private void updatePath(MediaItem file) {
		var path = file.getPath();
		pathLink.setText("<a>" + path.toString() + "</a>");
		pathLink.setData(path);
	}

	private void showProgress() {
		progressBar.setVisible(true);
	}

	private void hideProgress() {
		progressBar.setVisible(false);
	}

	private void showMessage(String message) {
		imageLabel.setImage(null);
		imageLabel.setText(" " + message);
		var parent = imageLabel.getParent();
		parent.layout();
		updateInfoTable();
		hideProgress();
		updateNavigationButtons();
	}

	/**
	 * This runs on a worker thread during an async load, or on the calling thread from
	 * showMessage. Widget access therefore always goes through runOnUiThread.
	 */
	private void updateInfoTable() {
		if(!currentFile.isSortable()) {
			runOnUiThread(() -> infoViewer.setInput(new ArrayList<>()));
			return;
		}
		// A TreeMap orders the rows by localized name. Of two tags with the same localized name,
		// the first one's row is kept.
		var rowData = currentFile.getNonBlankTags()
			.filter(e -> !ElreBexTag.class.isInstance(e.getKey()))
			.collect(collectingAndThen(
				toMap(
					e -> e.getKey().getLocalizedName() + ":",
					e -> e.getValue(),
					(first, second) -> first),
				TreeMap::new))
			.entrySet();
		runOnUiThread(() -> {
			var table = infoViewer.getTable();
			if(table.isDisposed()) {
				return;
			}
			infoViewer.setInput(rowData);
			// Column 1 holds the names and is repacked so that the longest new name fits.
			table.getColumn(1).pack();
		});
	}

	/**
	 * An image that loadImage creates after this point is disposed by loadImage's own isClosed
	 * check.
	 */
	private void close() {
		shell.close();
		if(image != null && !image.isDisposed()) {
			image.dispose();
		}
	}

	/**
	 * The disposed check is needed because this can run from async callbacks after the shell has
	 * been closed.
	 */
	private void updateNavigationButtons() {
		var hasNext = hasNext();
		if(forwardButton.isDisposed() || lastButton.isDisposed() || backButton.isDisposed() || firstButton.isDisposed()) {
			return;
		}
		forwardButton.setEnabled(hasNext);
		lastButton.setEnabled(hasNext);
		var hasPrevious = hasPrevious();
		backButton.setEnabled(hasPrevious);
		firstButton.setEnabled(hasPrevious);
	}

	private boolean hasNext() {
		// For example, with 5 files and index 4, 4+1 equals 5, so there is no next item.
		return index + 1 != files.size();
	}

	private boolean hasPrevious() {
		return index != 0;
	}

	/**
	 * This enables all five controls together. Callers then run updateNavigationButtons to disable
	 * the buttons at either end of the list.
	 */
	private void setControlsEnabled(boolean isEnabled) {
		closeLink.setEnabled(isEnabled);
		firstButton.setEnabled(isEnabled);
		backButton.setEnabled(isEnabled);
		forwardButton.setEnabled(isEnabled);
		lastButton.setEnabled(isEnabled);
	}

	private void showPrevious() {
		if(!hasPrevious()) {
			return;
		}
		showFile(files.get(index - 1));
	}

	private void showNext() {
		if(!hasNext()) {
			return;
		}
		showFile(files.get(index + 1));
	}

	private void showFirst() {
		// The first item comes from the list's iterator; it is not found by index.
		showFile(files.iterator().next());
	}

	private void showLast() {
		showFile(files.get(files.size() - 1));
	}
}
