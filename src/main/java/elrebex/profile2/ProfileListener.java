/*
 * Callback with no arguments, called when the profile list changes.
 */
package elrebex.profile2;

@FunctionalInterface
public interface ProfileListener {
	void listChanged();
}
