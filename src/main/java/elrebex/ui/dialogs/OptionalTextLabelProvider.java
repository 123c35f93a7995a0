/*
 * Column label provider that hands a function an Optional holding the row's ErrorEntry, empty for
 * null or any other type, and shows the string it returns, or "" when that result is empty.
 */
package elrebex.ui.dialogs;

import elrebex.model.ErrorEntry;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class OptionalTextLabelProvider extends ColumnLabelProvider
{
	private Function<Optional<ErrorEntry>, Optional<String>> textFunction;

	public OptionalTextLabelProvider(Function<Optional<ErrorEntry>, Optional<String>> text)
	{
		this.textFunction = text;
	}

	@Override
	public String getText(Object element)
	{
		return textFunction.apply(Optional.ofNullable(element)
				.filter(ErrorEntry.class::isInstance)
				.map(ErrorEntry.class::cast))
				.orElse("");
	}
}
