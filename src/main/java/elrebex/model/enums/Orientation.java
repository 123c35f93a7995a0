/*
 * Maps the orientation numbers 1 to 8 to named constants.
 */
package elrebex.model.enums;

import java.util.Arrays;

public enum Orientation
    {
        TOP_LEFT_SIDE(1), TOP_RIGHT_SIDE(2), BOTTOM_RIGHT_SIDE(3), BOTTOM_LEFT_SIDE(4), LEFT_SIDE_TOP(5), RIGHT_SIDE_TOP(6), RIGHT_SIDE_BOTTOM(7),
        LEFT_SIDE_BOTTOM(8);

        private int value;

        private Orientation(int value)
            {
                this.value = value;
            }

        /**
         * number is unboxed for the comparison, so it must be non-null. Any value outside 1 to 8
         * returns null rather than an empty Optional.
         */
        public static Orientation fromValue(Integer number)
            {
                return Arrays.stream(values()).filter(o -> o.value == number).findAny().orElse(null);
            }
    }
