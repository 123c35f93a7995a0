/*
 * Binds each file action to the transfer function that carries it out; the function takes the
 * media items and a file-name listener and returns the errors it met. select lets a caller choose
 * one of three supplied values by action without writing its own switch.
 */
package elrebex.model.enums;

import elrebex.model.ErrorEntry;
import elrebex.model.MediaItem;
import elrebex.support.FileNameListener;
import elrebex.support.FileTransfers;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public enum FileAction
    {
        /**
         * MOVE and RENAME use different transfer methods; RENAME is the one bound to
         * FileTransfers::moveFiles.
         */
        COPY(FileTransfers::copyFiles), MOVE(FileTransfers::moveFilesNonAtomic), RENAME(FileTransfers::moveFiles);

        /**
         * Never null, since the constructor rejects a null function.
         */
        private BiFunction<List<MediaItem>, FileNameListener, List<ErrorEntry>> operation;

        FileAction(BiFunction<List<MediaItem>, FileNameListener, List<ErrorEntry>> operation)
            {
                this.operation = Objects.requireNonNull(operation, "SortFunction must be non null");
            }

        /**
         * Only the supplier that matches the action is called, so the other two may be costly or
         * even null. A null action, a null matching supplier or a null result all give an empty
         * Optional. For MOVE, ifMove is called, not ifRename, whatever the parameter order.
         */
        public static <T> Optional<T> select(FileAction action, Supplier<T> ifCopy, Supplier<T> ifRename, Supplier<T> ifMove)
            {
                T selectedValue = null;

                if (action != null)
                    {
                        switch (action)
                            {
                                case COPY:
                                    selectedValue = ifCopy != null ? ifCopy.get() : null;
                                    break;
                                case MOVE:
                                    selectedValue = ifMove != null ? ifMove.get() : null;
                                    break;
                                case RENAME:
                                    selectedValue = ifRename != null ? ifRename.get() : null;
                                    break;
                            }
                    }
                return Optional.ofNullable(selectedValue);
            }

        /**
         * @return the operation
         */
        public BiFunction<List<MediaItem>, FileNameListener, List<ErrorEntry>> getOperation()
            {
                return operation;
            }
    }
