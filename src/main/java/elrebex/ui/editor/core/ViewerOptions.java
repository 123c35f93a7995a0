package elrebex.ui.editor.core;

import java.util.function.UnaryOperator;

import org.eclipse.jface.layout.GridLayoutFactory;

/**
 * Options for the surrounding composite; they narrow to BuilderOptions once a viewer option is
 * set.
 */
public interface ViewerOptions<T, R> extends BuilderOptions<T, R> {
	ViewerOptions<T, R> setCompositeStyle(int style);

	ViewerOptions<T, R> setLayoutCustomizer(UnaryOperator<GridLayoutFactory> customizer);

	ViewerOptions<T, R> hideLabel();

	ViewerOptions<T, R> hideFilter();
}
