/*
 * Extends BuilderOptions with chainable settings for the composite: its style bits, a
 * GridLayoutFactory customizer, and hiding its label or filter.
 */
package elrebex.ui.editor.core;

import java.util.function.UnaryOperator;

import org.eclipse.jface.layout.GridLayoutFactory;

public interface CompositeOptions<T, R> extends BuilderOptions<T, R> {
	CompositeOptions<T, R> setCompositeStyle(int style);

	CompositeOptions<T, R> setLayoutCustomizer(UnaryOperator<GridLayoutFactory> customizer);

	CompositeOptions<T, R> hideLabel();

	CompositeOptions<T, R> hideFilter();
}
