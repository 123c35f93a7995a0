/*
 * Collects settings for a filterable composite through chained setters. Each setter stores one
 * value and returns this under a narrower interface, which limits what can be chained next. The
 * protected getters are read by FilterableComposite and its subclasses while they are constructed.
 * Defaults: no composite style, a bordered viewer with both scroll bars, visible header, lines,
 * label and filter, no matcher and no layout customizer.
 */
package elrebex.ui.editor.core;

import java.util.function.UnaryOperator;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import elrebex.functional.PairPredicate;

public abstract class ViewerBuilder<T, V, W, R>
		implements Buildable<R>, MatcherSetter<T, R>, CompositeOptions<T, R>, BuilderOptions<T, R> {
	private Composite parent;
	private int compositeStyle = SWT.NONE;
	/**
	 * The default has no SWT.VIRTUAL, so composites are non-virtual unless setViewerStyle adds it.
	 */
	private int viewerStyle = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
	/**
	 * Without a matcher, a virtual composite never filters.
	 */
	private PairPredicate<String, T> matcher;
	private boolean headerVisible = true;
	private boolean linesVisible = true;
	private boolean labelVisible = true;
	private boolean filterVisible = true;
	/**
	 * Applied to the grid layout factory before the composite fixes one column.
	 */
	private UnaryOperator<GridLayoutFactory> layoutCustomizer;

	public ViewerBuilder(Composite parent) {
		this.parent = parent;
	}

	@Override
	public Buildable<R> setMatcher(PairPredicate<String, T> matcher) {
		this.matcher = matcher;
		return this;
	}

	@Override
	public CompositeOptions<T, R> setCompositeStyle(int style) {
		this.compositeStyle = style;
		return this;
	}

	@Override
	public BuilderOptions<T, R> setViewerStyle(int style) {
		// Replaces the whole style: passing SWT.VIRTUAL alone drops the default border and scroll
		// bars.
		this.viewerStyle = style;
		return this;
	}

	@Override
	public BuilderOptions<T, R> hideHeader() {
		this.headerVisible = false;
		return this;
	}

	@Override
	public BuilderOptions<T, R> hideLines() {
		this.linesVisible = false;
		return this;
	}

	@Override
	public CompositeOptions<T, R> hideLabel() {
		this.labelVisible = false;
		return this;
	}

	@Override
	public CompositeOptions<T, R> setLayoutCustomizer(UnaryOperator<GridLayoutFactory> customizer) {
		this.layoutCustomizer = customizer;
		return this;
	}

	@Override
	public CompositeOptions<T, R> hideFilter() {
		this.filterVisible = false;
		return this;
	}

	protected Composite getParent() {
		return parent;
	}

	protected int getCompositeStyle() {
		return compositeStyle;
	}

	protected int getViewerStyle() {
		return viewerStyle;
	}

	protected PairPredicate<String, T> getMatcher() {
		return matcher;
	}

	protected boolean isHeaderVisible() {
		return headerVisible;
	}

	protected boolean isLinesVisible() {
		return linesVisible;
	}

	protected boolean isLabelVisible() {
		return labelVisible;
	}

	protected boolean isFilterVisible() {
		return filterVisible;
	}

	protected UnaryOperator<GridLayoutFactory> getLayoutCustomizer() {
		return layoutCustomizer;
	}
}
