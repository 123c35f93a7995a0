package elrebex.model.enums;

/**
 * The position and size of the main window as kept in the settings; a value that was never saved
 * is null.
 */
public class WindowBounds {

    private final Integer left;
    private final Integer top;
    private final Integer width;
    private final Integer height;

    public WindowBounds(Integer left, Integer top, Integer width, Integer height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public Integer getLeft() {
        return left;
    }

    public Integer getTop() {
        return top;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    /** All four values are set, and the window has a size. */
    public boolean isValid() {
        // The null checks must come first, because unboxing a null width or height in the size
        // test would throw. Left and top may be zero or negative; only the size must be positive.
        return left != null && top != null && width != null && height != null && width > 0 && height > 0;
    }
}
