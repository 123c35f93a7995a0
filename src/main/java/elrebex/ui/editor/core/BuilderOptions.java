/*
 * Viewer-level builder options; each setter returns the options again, so calls can chain until
 * build or setMatcher.
 */
package elrebex.ui.editor.core;

public interface BuilderOptions<T, R> extends Buildable<R>, MatcherSetter<T, R> {
	BuilderOptions<T, R> setViewerStyle(int style);

	BuilderOptions<T, R> hideHeader();

	BuilderOptions<T, R> hideLines();
}
