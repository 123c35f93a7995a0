/*
 * Single-method contract for builders that produce an object of type C.
 */
package elrebex.ui.editor.core;

public interface Buildable<C> {
	C build();
}
