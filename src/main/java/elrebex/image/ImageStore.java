/*
 * Caches SWT images and their descriptors per Icon in two enum maps, loading each one only on its
 * first request.
 */
package elrebex.image;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageStore {

	private static final Logger log = LoggerFactory.getLogger(ImageStore.class);

	private final Map<Icon, Image> images;
	private final Map<Icon, ImageDescriptor> imageDescriptors;

	public ImageStore() {
		images = new EnumMap<>(Icon.class);
		imageDescriptors = new EnumMap<>(Icon.class);
	}

	private Image createImage(Icon icon) {
		// The image is built from the cached descriptor; if that is null, a warning is logged and
		// JFace's missing-image descriptor is used instead, created on the default display.
		return (Image) Objects.requireNonNullElseGet(this.getImageDescriptor(icon), () -> {
					log.warn("Unable to read image {}", icon);
					return ImageDescriptor.getMissingImageDescriptor();
				})
				.createResource(Display.getDefault());
	}

	public void disposeAll() {
		log.debug("Disposing all images");
		images.keySet().stream().forEach(this::dispose);
	}

	public Image getImage(Icon icon) {
		if (icon == null) {
			return null;
		}
		return images.computeIfAbsent(icon, this::createImage);
	}

	public ImageDescriptor getImageDescriptor(Icon icon) {
		if (icon == null) {
			return null;
		}
		// Descriptors load from the icon's classpath-absolute path relative to this class, and
		// disposeAll leaves them cached.
		return imageDescriptors.computeIfAbsent(icon, i -> ImageDescriptor.createFromFile(ImageStore.class, i.getPath()));
	}

	public void dispose(Icon icon) {
		final Image image = images.get(icon);
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		// The entry is removed even if the image was already disposed, so the next getImage
		// creates a new one.
		images.remove(icon);
	}
}
