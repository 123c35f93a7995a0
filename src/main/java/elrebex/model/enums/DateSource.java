/*
 * Enumerates the date sources a sort can use, each with a fixed integer code. fromCode maps a code
 * back to its constant and gives an empty Optional for any code other than 0 to 3.
 */
package elrebex.model.enums;

import java.util.Arrays;
import java.util.Optional;

/**
 * Indicate to the sorting algorithm which date must be used
 */
public enum DateSource
    {
        FILE_CREATION_DATE(0), CURRENT_DATE(1), FILE_MODIFICATION_DATE(2), DO_NOT_SORT(3);

        private int code;

        private DateSource(int code)
            {
                this.code = code;
            }

        public int getCode()
            {
                return code;
            }

        public static Optional<DateSource> fromCode(int code)
            {
                return Arrays.stream(values()).filter(d -> d.getCode() == code).findAny();
            }
    }
