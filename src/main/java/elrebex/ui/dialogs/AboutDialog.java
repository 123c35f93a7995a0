package elrebex.ui.dialogs;

import static elrebex.ui.i18n.GuiMessages.format;
import static java.util.stream.Collectors.joining;

import elrebex.profile2.AppConstants;
import elrebex.image.SwtSupport;
import elrebex.support.PathUtils;
import elrebex.ui.main.DialogButtons;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog {
	private final Shell shell;
	private final Shell parent;
	private final Display display;
	private Image logo;
	private String versionText;
	// links are opened on a separate thread
	private final Listener linkListener = event -> new Thread(() -> SwtSupport.openUrl(event.text)).start();
	private Font boldFont;
	private final Color foreground;
	private final Color background;

	public AboutDialog(Shell parent) {
		this.parent = parent;
		display = this.parent.getDisplay();
		foreground = display.getSystemColor(SWT.COLOR_BLACK);
		background = display.getSystemColor(SWT.COLOR_WHITE);
		versionText = MessageFormat.format("{0} {1}", "Exif Sorter", AppConstants.VERSION);
		// The logo is read from the classpath. An IOException from closing the stream is rethrown
		// unchecked because the constructor declares no checked exceptions.
		try(var logoStream = getClass().getResourceAsStream("/elrebex/ui/images/logo.png")) {
			logo = new Image(display, logoStream);
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		// Two columns: the logo goes in the left cell and the info composite in the right one.
		shell = WidgetFactory.shell(SWT.SYSTEM_MODAL)
			.text(versionText)
			.background(background)
			.layout(GridLayoutFactory.swtDefaults().numColumns(2).extendedMargins(15, 15, 15, 15).margins(
				10, 10).create())
			.create(parent);
		addLogo(shell);
		addInfoContent(shell);
		// This empty label fills the first cell of the second row. The OK button spans two
		// columns, so it cannot fit in the one cell left and wraps to a row of its own, leaving a
		// blank gap above it.
		new Label(shell, SWT.NONE);
		var okButton = WidgetFactory.button(SWT.NONE)
			.text("OK")
			.foreground(foreground)
			.layoutData(DialogButtons.buttonGridData()
				.span(2, 0)
				.align(SWT.CENTER, SWT.BEGINNING)
				.grab(true, false)
				.create())
			.onSelect(event -> shell.close())
			.create(shell);
		// The button gets focus and becomes the default button, so pressing Enter closes the
		// dialog.
		okButton.setFocus();
		shell.setDefaultButton(okButton);
		// The shell is packed first so that its size is known before it is centered over the
		// parent.
		shell.pack();
		SwtSupport.centerShell(this.parent, shell);
		// By the time this listener is added, addInfoContent has already assigned boldFont.
		shell.addDisposeListener(event -> {
			if(!boldFont.isDisposed()) {
				boldFont.dispose();
			}
			if(!logo.isDisposed()) {
				logo.dispose();
			}
		});
		shell.open();
	}

	private void addLogo(Composite composite) {
		WidgetFactory.label(SWT.NONE)
			.image(logo)
			.layoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false))
			.create(composite);
	}

	private void addInfoContent(Composite composite) {
		// One factory serves every control on the right. Each create() call returns a new
		// GridData, because SWT controls must not share a layout data object.
		var rightLayoutDataFactory = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING);
		var infoComposite = WidgetFactory.composite(SWT.NONE)
			.background(background)
			.layoutData(rightLayoutDataFactory.create())
			.layout(GridLayoutFactory.swtDefaults().margins(5, 5).create())
			.create(composite);
		var productNameLabel = WidgetFactory.label(SWT.BEGINNING)
			.text(versionText)
			.foreground(foreground)
			.background(background)
			.supplyLayoutData(rightLayoutDataFactory::create)
			.create(infoComposite);
		// The bold font copies the first FontData of the label's current font with only the style
		// changed. It is a new native font, so the dispose listener frees it.
		var fontData = productNameLabel.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		boldFont = new Font(productNameLabel.getDisplay(), fontData);
		productNameLabel.setFont(boldFont);
		WidgetFactory.label(SWT.NONE)
			.text(MessageFormat.format("\n{0} {1}", "Sam Example", AppConstants.COPYRIGHT))
			.foreground(foreground)
			.background(background)
			.supplyLayoutData(rightLayoutDataFactory::create)
			.create(infoComposite);
		// Empty labels in this one-column composite act as vertical spacers between the text
		// blocks.
		new Label(infoComposite, SWT.NONE);
		// Each language code becomes its display name in the default locale, followed by its names
		// joined with commas, one language per line, sorted by display name. For example, "de"
		// mapped to [X, Y] gives "German: X, Y" under an English locale. Two codes with the same
		// display name give two separate lines.
		var thanksTo = AppConstants.getLanguageNames()
			.entrySet()
			.stream()
			.map(e -> {
				var language = Locale.of(e.getKey()).getDisplayLanguage();
				return Map.entry(language, e.getValue());
			})
			.sorted(Comparator.comparing(Entry::getKey))
			.map(e -> e.getKey() + ": " + e.getValue().stream().collect(joining(", ")))
			.collect(joining("\n"));
		WidgetFactory.label(SWT.NONE)
			.text(thanksTo)
			.foreground(foreground)
			.background(background)
			.supplyLayoutData(rightLayoutDataFactory::create)
			.create(infoComposite);
		new Label(infoComposite, SWT.NONE);
		var link = new Link(infoComposite, SWT.NONE);
		link.setText("<a href=\"https://www.vendor.example\">https://www.vendor.example</a>");
		link.setBackground(background);
		link.addListener(SWT.Selection, linkListener);
		link.setLayoutData(rightLayoutDataFactory.create());
		var link2 = new Link(infoComposite, SWT.NONE);
		link2.setText("<a>" + format("InfoDialog.thirdPartyLicenses") + " </a>");
		link2.setBackground(background);
		// The license file is resolved as licenses/THIRD-PARTY.txt under the application directory
		// and revealed in the system file manager.
		link2.addListener(SWT.Selection, event -> {
			PathUtils.revealInFileManager(
				AppConstants.APP_DIRECTORY
					.resolve("licenses")
					.resolve("THIRD-PARTY.txt"));
		});
		link2.setLayoutData(rightLayoutDataFactory.create());
	}
}
