/*
 * Last chain step: setting the matcher leaves only build() to call.
 */
package elrebex.ui.editor.core;

import elrebex.functional.PairPredicate;

public interface MatcherSetter<T, R> {
	Buildable<R> setMatcher(PairPredicate<String, T> matcher);
}
