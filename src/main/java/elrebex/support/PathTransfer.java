package elrebex.support;

import java.io.IOException;
import java.nio.file.Path;

/** Path transfer operation for use in Java streams */
interface PathTransfer {
  /** Applies this action to two given paths, possibly throwing a checked exception.
   *
   * @param source
   *          the source path
   * @param target
   *          the target path
   * @throws IOException
   *           any io related exception */
  void apply(Path source, Path target) throws IOException;
}
