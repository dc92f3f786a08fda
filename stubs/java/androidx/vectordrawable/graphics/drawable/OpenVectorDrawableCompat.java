// Part of the replacement for the vector child finder library (not served by any registry): opens the
// package-private parts of androidx's VectorDrawableCompat (its constructor, the named targets and
// the path colours) to com.devs.vectorchildfinder.VectorDrawableCompat.
package androidx.vectordrawable.graphics.drawable;

import java.lang.reflect.Method;

public class OpenVectorDrawableCompat extends VectorDrawableCompat {
    // The path class is private in the source, so javac won't name it; it is reached by reflection.
    private static final String FULL_PATH_CLASS = VectorDrawableCompat.class.getName() + "$VFullPath";
    private static Class<?> fullPathClass;
    private static Method setFillColor;
    private static Method setStrokeColor;

    protected OpenVectorDrawableCompat() {
        super();
    }

    /** The group or path of the parsed vector with this android:name, or null. */
    @Override
    public Object getTargetByName(String name) {
        return super.getTargetByName(name);
    }

    /** Off: the vector is drawn again on every draw, so changed path colours show. */
    @Override
    public void setAllowCaching(boolean allowCaching) {
        super.setAllowCaching(allowCaching);
    }

    protected static boolean isFullPath(Object target) {
        return target != null && fullPathClass().isInstance(target);
    }

    protected static void setFillColor(Object fullPath, int color) {
        invoke(true, fullPath, color);
    }

    protected static void setStrokeColor(Object fullPath, int color) {
        invoke(false, fullPath, color);
    }

    private static synchronized Class<?> fullPathClass() {
        if (fullPathClass == null) {
            try {
                Class<?> type = Class.forName(FULL_PATH_CLASS);
                setFillColor = type.getDeclaredMethod("setFillColor", int.class);
                setFillColor.setAccessible(true);
                setStrokeColor = type.getDeclaredMethod("setStrokeColor", int.class);
                setStrokeColor.setAccessible(true);
                fullPathClass = type;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("androidx.vectordrawable has no " + FULL_PATH_CLASS, e);
            }
        }
        return fullPathClass;
    }

    private static void invoke(boolean fill, Object fullPath, int color) {
        fullPathClass();
        try {
            (fill ? setFillColor : setStrokeColor).invoke(fullPath, color);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't set the colour of a vector path", e);
        }
    }
}
