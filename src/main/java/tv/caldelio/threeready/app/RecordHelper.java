/*
 * Static helpers that give record-like classes a hash code and a string like Name[a=1, b=2], built
 * from a component array.
 */
package tv.caldelio.threeready.app;

import java.util.Arrays;

public final class RecordHelper {
    public static int combinedHashCode(Class c, Object[] hashComponents) {
        // An empty array hashes to 1, giving 31 plus the class hash.
        return Arrays.hashCode(hashComponents) * 31 + c.hashCode();
    }

    public static String recordToString(Object[] components, Class c, String namesString) {
        // An empty string means no fields, since splitting it would yield one empty name;
        // components needs at least as many entries as names.
        String[] names = namesString.length() == 0 ? new String[0] : namesString.split(";");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(c.getSimpleName()).append("[");
        for(int i = 0; i < names.length; i++) {
            stringBuilder.append(names[i]).append("=").append(components[i]);
            if (i != names.length - 1) {
                stringBuilder.append(", ");
            }
        }

        return stringBuilder.append("]").toString();
    }
}
