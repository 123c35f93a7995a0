package elrebex.support;

import elrebex.model.ErrorEntry;
import elrebex.model.MediaItem;

/** File action for use in Java streams */
@FunctionalInterface
interface FileAction {
  /** Applies this action to the given file, with the given path transfer and listener.
   *
   * @param pathAction
   *          the path action
   * @param file
   *          the file
   * @param listener
   *          the file name listener
   * @return the error entry with the given file and any possible error detail */
  ErrorEntry apply(PathTransfer pathAction, MediaItem file, FileNameListener listener);
}
