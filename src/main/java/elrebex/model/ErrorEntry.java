package elrebex.model;

/**
 * Result of the file operation for one item: a success, or the failure message.
 */
public class ErrorEntry {

  /**
   * Never checked for null here; success depends on the message alone.
   */
  private final MediaItem item;
  private final String message;

  /**
   * @param item the item that was transferred
   */
  public ErrorEntry(MediaItem item) {
    this(item, null);
  }

  /**
   * @param item the item
   * @param message the failure message, null on success
   */
  public ErrorEntry(MediaItem item, String message) {
    this.item = item;
    this.message = message;
  }

  public boolean isSuccess() {
    // An empty message still counts as a failure; only null means success.
    return message == null;
  }

  public MediaItem getItem() {
    return item;
  }

  public String getMessage() {
    return message;
  }
}
