/*
 * Log tags are a class's canonical, package-qualified name.
 */
package tv.caldelio.threeready.playback.generic;

public final class TagUtils {
    private TagUtils() {}

    public static String makeTag(Class klass) {
        return klass.getCanonicalName();
    }
}
