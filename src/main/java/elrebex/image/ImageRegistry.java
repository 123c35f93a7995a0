/*
 * Keeps one lazily created registry whose ImageStore serves the images and descriptors that Icon
 * asks for.
 */
package elrebex.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ImageRegistry {

	private static ImageRegistry instance;

	private final ImageStore store;

	public ImageRegistry() {
		store = new ImageStore();
	}

	static ImageRegistry getInstance() {
		if (instance == null) {
			instance = new ImageRegistry();
		}
		return instance;
	}

	final Image getImage(Icon aIcon) {
		return store.getImage(aIcon);
	}

	private void disposeStore() {
		store.disposeAll();
		// Clearing the instance makes the next getInstance build a new registry with an empty
		// store.
		instance = null;
	}

	public static void dispose() {
		ImageRegistry.getInstance().disposeStore();
	}

    final ImageDescriptor getImageDescriptor(Icon aIcon) {
		return store.getImageDescriptor(aIcon);
	}
}
