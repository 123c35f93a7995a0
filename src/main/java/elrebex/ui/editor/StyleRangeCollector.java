package elrebex.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

import elrebex.format.AbstractPlaceholderListener;
import elrebex.interpolation.InterpolationParser.ComplexStringElementContext;
import elrebex.interpolation.InterpolationParser.TagStringElementContext;
import elrebex.model.tag.Tag;

/**
 * Collects text segments that are of interest during tokenization.
 */
final class StyleRangeCollector extends AbstractPlaceholderListener {
	private final List<TextRange> ranges = new ArrayList<>();

	/**
	 * The listener argument is not stored.
	 */
	public StyleRangeCollector(SyntaxStyleListener listener, List candidates) {
		super(candidates);
	}

	private void addRange(ParserRuleContext context) {
		// The start is the column within the line; SyntaxStyleListener adds the line's offset.
		int start = context.getStart().getCharPositionInLine();
		int length = context.getText().length();
		ranges.add(new TextRange(start, length));
	}

	@Override
	protected void handleComplexString(ComplexStringElementContext context, Tag tag, String enclosingText,
			String interpolatedVariable) {
		// Only expressions that name a known candidate tag are highlighted.
		if (tag == null) {
			// Unknown tag name, ignore the interpolation expression
			return;
		}

		addRange(context);
	}

	@Override
	protected void handleTagString(TagStringElementContext context, Tag tag, String interpolatedVariable) {
		if (tag == null) {
			// Unknown tag name, ignore the interpolation expression
			return;
		}

		addRange(context);
	}

	public List<TextRange> getRanges() {
		return ranges;
	}
}
