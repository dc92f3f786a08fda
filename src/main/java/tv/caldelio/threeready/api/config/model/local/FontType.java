/*
 * Maps each font type to a fixed integer attribute value and looks types up by that value.
 */
package tv.caldelio.threeready.api.config.model.local;

public enum FontType {
    REGULAR(0),
    DETAIL_REGULAR(1),
    REGULAR_ITALIC(2),
    BOLD(3),
    DETAIL_BOLD(4),
    EXTRA_BOLD(5),
    BOLD_ITALIC(6),
    LIGHT(7),
    LIGHT_ITALIC(8);

    public final int attrValue;

    FontType(int attrValue) {
        this.attrValue = attrValue;
    }

    /**
     * Scans every constant in order and returns the first match, so 3 gives BOLD, while 9 or -1
     * matches nothing and throws.
     */
    public static FontType forAttributeValue(int attrValue) {
        for(FontType fontType : FontType.values()) { // values() are ordered as declared in the enum
            if(fontType.attrValue == attrValue) {
                return fontType;
            }
        }

        throw new IllegalArgumentException("Unknown attribute value for FontWeight: " + attrValue);
    }
}
