/*
 * Colours tag interpolation expressions in a styled text control, one line at a time. Each line is
 * lexed and parsed on its own, and a StyleRangeCollector walks the parse tree, keeping the ranges
 * of expressions that name a known tag. Those ranges become blue style ranges. The listener owns
 * its two colours, which dispose releases.
 */
package elrebex.ui.editor;

import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import elrebex.interpolation.InterpolationLexer;
import elrebex.interpolation.InterpolationParser;
import elrebex.model.tag.Tag;
import elrebex.model.tag.TagGroup;

/**
 * Configures the control as a syntax colorizing code editor if there are any
 * string interpolation expressions in it.
 * 
 * @see LineStyleListener
 */
public class SyntaxStyleListener implements LineStyleListener {
	private final Display display = Display.getDefault();

	private final Color darkThemeColor = new Color(display, new RGB(33, 150, 243));

	private final Color lightThemeColor = new Color(display, new RGB(0, 0, 255));

	private final boolean includeAll;

	private boolean enabled = true;

	private final List<Tag> candidates;

	public SyntaxStyleListener(boolean includeAll) {
		this.includeAll = includeAll;
		// The tag list is fixed when the listener is built: with includeAll every readable visible
		// tag is kept, otherwise only readable tags that are also persistable.
		this.candidates = TagGroup.visibleTags() //
				.parallel() //
				.filter(Tag::isReadable) //
				.filter(tag -> includeAll || (tag.isPersistable() && !includeAll)) //
				.toList();
	}

	@Override
	public void lineGetStyle(LineStyleEvent event) {
		// While disabled, the listener returns before setting event.styles.
		if (!enabled) {
			return;
		}

		String text = event.lineText;
		var lexer = new InterpolationLexer(CharStreams.fromString(text));
		var stream = new CommonTokenStream(lexer);
		var psr = new InterpolationParser(stream);

		// Only expressions naming one of the candidates yield a range. For example, lineOffset 40
		// and a range at column 5 of length 6 give a style from offset 45 covering 6 characters.
		var collector = new StyleRangeCollector(this, candidates);
		ParseTreeWalker.DEFAULT.walk(collector, psr.string());

		// The theme is checked on every call, so a theme switch affects lines styled after it.
		var color = Display.isSystemDarkTheme() ? darkThemeColor : lightThemeColor;

		// The ranges are columns in the line; the styles take offsets in the whole text.
		// @formatter:off
		event.styles = collector.getRanges().stream()
				.map(frag -> new StyleRange(event.lineOffset + frag.getStart(), frag.getLength(), color, null))
				.toArray(StyleRange[]::new);
		// @formatter:on
	}

	public void dispose() {
		// The checks let dispose be called more than once without touching colours that are
		// already released.
		if (!darkThemeColor.isDisposed()) {
			darkThemeColor.dispose();
		}

		if (!lightThemeColor.isDisposed()) {
			lightThemeColor.dispose();
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
