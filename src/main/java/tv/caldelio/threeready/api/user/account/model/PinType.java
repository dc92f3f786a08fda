/*
 * Names the two pin kinds, each carrying its string form.
 */
package tv.caldelio.threeready.api.user.account.model;

/**
 * Constants to define which pin to check.
 *
 */
public enum PinType {
    ADMIN("ADMIN"),
    PARENTAL("PARENTAL");

    private final String pinType;

    PinType(String type) {
        pinType = type;
    }

    /**
     * Returns the stored string, or null when no type is given.
     */
    public static String getPinType(PinType type) {
        if (type == null) {
            return null;
        }

        return type.pinType;
    }
}
