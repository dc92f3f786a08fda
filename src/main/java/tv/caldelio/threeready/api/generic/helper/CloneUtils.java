/*
 * Parcel helpers: clone copies a parcelable by writing it and reading it back, and the other pairs
 * encode nullable boxed values as primitives with a sentinel for null, then decode them.
 */
package tv.caldelio.threeready.api.generic.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class CloneUtils {

    /**
     * Convenience method to clone a parcelable.
     *
     * @param source The object to clone.
     */
    public static <T extends Parcelable> T clone(T source) {
        Parcel parcel = Parcel.obtain();

        try {
            parcel.writeParcelable(source, 0);
            // Rewinds to the start so the read begins at the written object and not past the end
            // of the data.
            parcel.setDataPosition(0);

            return parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            // Returns the pooled parcel even when the write or read throws.
            parcel.recycle();
        }
    }

    public static byte booleanToByte(Boolean value) {
        if (value == null) {
            // Null becomes -1, true 1 and false 0; byteToBoolean reads any negative byte back as
            // null.
            return -1;
        }
        return value ? (byte) 1 : (byte) 0;
    }

    public static Boolean byteToBoolean(byte value) {
        return value > 0 ? Boolean.TRUE : (value == 0 ? Boolean.FALSE : null);
    }

    public static float floatToPrimitive(Float value) {
        // NaN stands for null, so primitiveToFloat turns every NaN, including a real one, into
        // null.
        return value != null ? value : Float.NaN;
    }

    public static Float primitiveToFloat(float value) {
        return Float.isNaN(value) ? null : value;
    }

    public static int integerToPrimitive(Integer value) {
        // Integer.MIN_VALUE stands for null, so a real MIN_VALUE comes back as null from
        // primitiveToInteger.
        return value != null ? value : Integer.MIN_VALUE;
    }

    public static Integer primitiveToInteger(int value) {
        return value != Integer.MIN_VALUE ? value : null;
    }
}
