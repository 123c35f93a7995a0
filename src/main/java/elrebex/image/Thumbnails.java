/*
 * Produces thumbnails as SWT images. loadThumbnailFromFile decodes the media file itself, and
 * loadEmbeddedThumbnail decodes the thumbnail bytes held in the item's THUMBNAIL tag; each runs on
 * the common fork-join pool. Both hand the decoded image data to applyOrientationAndResize. That
 * method first rotates and/or mirrors the pixels according to the item's ORIENTATION tag, then
 * shrinks them with resizeToFit when they exceed the requested bounds. A new Image is built from
 * the result and the intermediate decoded Image is disposed, while any failure is logged and
 * completes the future with null.
 */
package elrebex.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import elrebex.model.MediaItem;
import elrebex.model.enums.Orientation;
import elrebex.model.tag.ElreBexTag;
import elrebex.update.MetadataProcessor;

public class Thumbnails {

  private static final Logger LOG = LoggerFactory.getLogger(Thumbnails.class);

  private Thumbnails() {
  }

  /**
   * Draws the whole source into an RGB canvas of exactly maxWidth by maxHeight with bilinear
   * interpolation, so the aspect ratio is not preserved and any alpha channel is dropped; callers
   * that need the ratio kept must compute the bounds first.
   */
  public static BufferedImage scaleImage(BufferedImage image, int maxWidth, int maxHeight) {
    BufferedImage scaledImage = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics2D = scaledImage.createGraphics();
    graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    graphics2D.drawImage(image, 0, 0, maxWidth, maxHeight, null);
    graphics2D.dispose();
    return scaledImage;
  }

  /** Scales the image size to the given bounds, keeping the aspect ratio. */
  public static Rectangle fitSize(int horizontal, int vertical, int imgWidth, int imgHeight) {
    // The longer image side decides which bound is kept: a portrait image keeps vertical and
    // derives horizontal from it, otherwise horizontal is kept and vertical is derived, with the
    // cast truncating toward zero.
    if (imgHeight > imgWidth) {
      double ratio = (double) vertical / (double) imgHeight;
      horizontal = (int) (imgWidth * ratio);
    }
    else {
      double ratio = (double) horizontal / (double) imgWidth;
      vertical = (int) (imgHeight * ratio);
    }
    // The rectangle carries vertical as its width and horizontal as its height; e.g. fitSize(200,
    // 100, 400, 300) keeps horizontal 200, derives vertical 300 * 0.5 = 150 and returns width 150,
    // height 200.
    return new Rectangle(0, 0, vertical, horizontal);
  }

  public static Optional<ImageData> resizeToFit(ImageData imageData, int horizontal, int vertical) {
    if (imageData == null)
      return Optional.empty();
    int imgWidth = imageData.width;
    int imgHeight = imageData.height;
    Optional<ImageData> resized = Optional.empty();
    // Returns empty when the image already fits, so callers fall back to the unscaled data; the
    // check compares vertical with the image width and horizontal with the image height.
    if (vertical < imgWidth || horizontal < imgHeight) {
      // The image dimensions are passed to fitSize as height then width, and the bounds are
      // ordered by which side is longer, so the rectangle's width and height are used directly as
      // the scaled size.
      Rectangle r = imgHeight > imgWidth? fitSize(horizontal, vertical, imgHeight, imgWidth): fitSize(vertical, horizontal, imgHeight, imgWidth);
      resized = scaleImageData(imageData, r.width, r.height);
      LOG.debug("Resized the image from {}x{} to {}x{}", imgWidth, imgHeight, r.width, r.height);
    }
    return resized;
  }

  public static Optional<ImageData> scaleImageData(ImageData imageData, int newWidth, int newHeight) {
    // A null source gives empty; otherwise scaledTo returns new pixel data at exactly the size
    // given.
    return Optional.ofNullable(imageData).map(id -> id.scaledTo(newWidth, newHeight));
  }

  public static CompletableFuture<Image> loadThumbnailFromFile(Display display, MediaItem mediaItem, int horizontal, int vertical) {
    // Runs on the common fork-join pool; a missing file or any exception completes the future with
    // null rather than exceptionally.
    return CompletableFuture.supplyAsync(() -> {
      Image thumbnail = null;
      try {
        LOG.debug("Creating new thumbnail image");
        final Path path = mediaItem.getPath();
        if (Files.exists(path)) {
          thumbnail = new Image(display, path.toString());
        }
        // toResizedImage builds a separate Image from the transformed data, so the decoded one is
        // only an intermediate and the finally block releases its native resources on every path.
        return thumbnail == null ? null: toResizedImage(display, mediaItem, horizontal, vertical, thumbnail);
      }
      catch (Exception e) {
        LOG.error(e.getMessage(), e);
        return null;
      }
      finally {
        if (thumbnail != null && !thumbnail.isDisposed())
          thumbnail.dispose();
      }
    });
  }

  private static Image toResizedImage(Display display, MediaItem mediaItem, int horizontal, int vertical, Image image) {
    // Returns null only when the orientation and resize step yields nothing, which happens when
    // getImageData returns null.
    return applyOrientationAndResize(mediaItem, image.getImageData(), horizontal, vertical).map(id -> new Image(display, id)).orElse(null);
  }

  public static CompletableFuture<Image> loadEmbeddedThumbnail(Display display, MediaItem mediaItem, int horizontal, int vertical) {
    return CompletableFuture.supplyAsync(() -> {
      Image thumbnail = null;
      try {
        // The bytes are read into the item once, on the first request.
        MetadataProcessor.loadThumbnailAsync(mediaItem).join();
        // An absent tag and an empty array are both treated as no thumbnail, so the future then
        // completes with null.
        byte[] thumbnailBytes = mediaItem.<byte[]>getTag(ElreBexTag.THUMBNAIL).filter(b -> b.length != 0).orElse(null);
        if (thumbnailBytes != null) {
          try (ByteArrayInputStream is = new ByteArrayInputStream(thumbnailBytes)) {
            thumbnail = new Image(display, is);
          }
        }
        return thumbnail == null ? null: toResizedImage(display, mediaItem, horizontal, vertical, thumbnail);
      }
      catch (Exception e) {
        LOG.error(e.getMessage(), e);
        return null;
      }
      finally {
        if (thumbnail != null && !thumbnail.isDisposed())
          thumbnail.dispose();
      }
    });
  }

  public static Optional<ImageData> applyOrientationAndResize(MediaItem mediaItem, ImageData src, int horizontal, int vertical) {
    if (src == null)
      return Optional.empty();
    LOG.debug("Rotating and resizing the image");
    // A missing orientation tag makes transformByOrientation return empty, and the untransformed
    // source is used instead.
    final ImageData transformed = transformByOrientation(src, mediaItem.<Orientation>getTag(ElreBexTag.ORIENTATION).orElse(null)).orElse(src);
    // resizeToFit is empty when the transformed image already fits the bounds, so the oriented
    // data is then returned at its own size.
    return Optional.ofNullable(resizeToFit(transformed, horizontal, vertical).orElse(transformed));
  }

  public static Optional<ImageData> applyOrientation(MediaItem mediaItem, ImageData src) {
    if (src == null)
      return Optional.empty();
    LOG.debug("Rotating and resizing the image");
    // Applies the same orientation step as applyOrientationAndResize but returns the data at its
    // original size.
    return Optional.ofNullable(transformByOrientation(src, mediaItem.<Orientation>getTag(ElreBexTag.ORIENTATION).orElse(null)).orElse(src));
  }

  private static Optional<ImageData> transformByOrientation(ImageData src, Orientation orientation) {
    if (src == null || orientation == null)
      return Optional.empty();
    // flip stays null for no mirroring, true mirrors top to bottom and false left to right; rotate
    // stays 0 for no rotation, so any orientation not listed, including the default case, returns
    // the data unchanged.
    Boolean flip = null;
    int rotate = 0;
    switch (orientation) {
      case BOTTOM_LEFT_SIDE:
        flip = true;
        break;
      case TOP_RIGHT_SIDE:
        flip = false;
        break;
      case BOTTOM_RIGHT_SIDE:
        rotate = SWT.DOWN;
        break;
      case LEFT_SIDE_TOP:
        rotate = SWT.RIGHT;
        flip = false;
        break;
      case RIGHT_SIDE_TOP:
        rotate = SWT.RIGHT;
        break;
      case RIGHT_SIDE_BOTTOM:
        rotate = SWT.LEFT;
        flip = false;
        break;
      case LEFT_SIDE_BOTTOM:
        rotate = SWT.LEFT;
        break;
      default:
        break;
    }
    // Rotation is applied before mirroring, so e.g. LEFT_SIDE_TOP turns the image right and then
    // mirrors it left to right.
    if (rotate != 0) {
      src = rotateImageData(src, rotate);
      // The guard avoids building the message text when debug logging is off.
      if (LOG.isDebugEnabled()) {
        String msg = "";
        switch (rotate) {
          case SWT.DOWN:
            msg = "180 degrees";
            break;
          case SWT.LEFT:
            msg = "to the left";
            break;
          case SWT.RIGHT:
            msg = "to the right";
            break;
        }
        LOG.debug("Rotated the image {}", msg);
      }
    }
    if (flip != null) {
      src = flipImageData(src, flip);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Flipped the image {}", Boolean.TRUE.equals(flip) ? "vertical": "horizontal");
      }
    }
    return Optional.ofNullable(src);
  }

  private static ImageData rotateImageData(ImageData src, int rotate) {
    if (src == null)
      return null;
    // Bytes per pixel come from integer division of the row length by the width, and each pixel is
    // copied as that many bytes; e.g. a row of 100 pixels in 300 bytes gives 3 bytes per pixel.
    final int bytesPerPixel = src.bytesPerLine / src.width;
    // A 180 degree turn keeps the row length; a quarter turn makes each row as long as the source
    // height and gives the buffer as many rows as the source width.
    final int destBytesPerLine = rotate == SWT.DOWN ? src.width * bytesPerPixel: src.height * bytesPerPixel;
    byte[] newData = new byte[rotate == SWT.DOWN ? src.height * destBytesPerLine: src.width * destBytesPerLine];
    int width = 0;
    int height = 0;
    // Each source pixel is copied to its mapped position; e.g. turning a 4 by 3 image right maps
    // source (0, 0) to destination x = 3 - 0 - 1 = 2, y = 0, on a result 3 pixels wide and 4 high.
    for (int srcY = 0; srcY < src.height; srcY++) {
      for (int srcX = 0; srcX < src.width; srcX++) {
        int destX = 0;
        int destY = 0;
        int destIndex = 0;
        int srcIndex = 0;
        switch (rotate) {
          case SWT.DOWN:
            destX = src.width - srcX - 1;
            destY = src.height - srcY - 1;
            width = src.width;
            height = src.height;
            break;
          case SWT.LEFT:
            destX = srcY;
            destY = src.width - srcX - 1;
            width = src.height;
            height = src.width;
            break;
          case SWT.RIGHT:
            destX = src.height - srcY - 1;
            destY = srcX;
            width = src.height;
            height = src.width;
            break;
        }
        destIndex = (destY * destBytesPerLine) + destX * bytesPerPixel;
        srcIndex = (srcY * src.bytesPerLine) + srcX * bytesPerPixel;
        System.arraycopy(src.data, srcIndex, newData, destIndex, bytesPerPixel);
      }
    }
    // If the new dimensions do not fit the data or the scanline padding, the constructor throws,
    // and the unrotated source is returned after a warning.
    try {
      return new ImageData(width, height, src.depth, src.palette, src.scanlinePad, newData);
    }
    catch (Exception e) {
      LOG.warn("Unable to rotate the image", e);
      return src;
    }
  }

  public static ImageData flipImageData(ImageData src, boolean vertical) {
    // Copies pixels as byte groups the same way rotateImageData does; the output row length is
    // width times bytes per pixel, while the buffer keeps the source's data length.
    final int bytesPerPixel = src.bytesPerLine / src.width;
    final int destBytesPerLine = src.width * bytesPerPixel;
    byte[] newData = new byte[src.data.length];
    for (int srcY = 0; srcY < src.height; srcY++) {
      for (int srcX = 0; srcX < src.width; srcX++) {
        int destX = 0;
        int destY = 0;
        int destIndex = 0;
        int srcIndex = 0;
        // Vertical mirroring reverses the row order and keeps the columns; horizontal mirroring
        // keeps the rows and reverses the columns, e.g. in a row 4 pixels wide x 0 goes to x 3.
        if (vertical) {
          destX = srcX;
          destY = src.height - srcY - 1;
        }
        else {
          destX = src.width - srcX - 1;
          destY = srcY;
        }
        destIndex = (destY * destBytesPerLine) + destX * bytesPerPixel;
        srcIndex = (srcY * src.bytesPerLine) + srcX * bytesPerPixel;
        System.arraycopy(src.data, srcIndex, newData, destIndex, bytesPerPixel);
      }
    }
    return new ImageData(src.width, src.height, src.depth, src.palette, src.scanlinePad, newData);
  }

}
