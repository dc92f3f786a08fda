package tv.caldelio.threeready.api.generic.helper;

public class NumericUtils {

    /**
     * Convenience method calculate the value of a numeric which can be NaN.
     *
     * @param value The value to be checked.
     * @param other The value to be returned if the input value is NaN.
     */
    public static float fallbackOnNan(float value, float other) {
        return Float.isNaN(value) ? other : value;
    }

    /**
     * Convenience method to clamp a number in the provided range.
     *
     * @param value The value to be checked.
     * @param min The minimum allowed value.
     * @param max The maximum allowed value.
     */
    public static long clamp(long value, long min, long max) {
        // Assumes min <= max; otherwise values below min return min before max is checked.
        if(value < min) {
            return min;
        } else if (value > max) {
            return max;
        }

        return value;
    }

    public static boolean hasMask(int initial, int mask) {
        // True only when every bit of mask is set, for example 0b110 with 0b100 gives true and
        // with 0b011 gives false; a mask of 0 always gives true.
        return (initial & mask) == mask;
    }
}
