package elrebex.support;

/** Utility class with methods to handle numbers */
public abstract class NumberUtils {

    private NumberUtils() {}

    /** Returns the value rounded to two decimal places. */
    public static double roundTwoDecimals(double value) {
        // Math.round rounds halves up. For example, 3.14159 becomes 314.159, then 314, then 3.14.
        return Math.round(value * 100D) / 100D;
    }

}
