package tv.caldelio.threeready.api.config.model.page;

/**
 * Defines a content marker.
 * Provides data to represent a content marker.
 */
public class CustomContentMarker {
    /**
     * A marker is a type plus optional text arguments used when rendering it.
     */
    private final MarkerType type;
    /**
     * Stays null when the single-argument constructor is used, so readers of getText must handle
     * null.
     */
    private String[] text;

    public CustomContentMarker(MarkerType type) {
        this.type = type;
    }

    /**
     * The varargs array is kept as passed, not copied.
     */
    public CustomContentMarker(MarkerType type, String... text) {
        this.type = type;
        this.text = text;
    }

    public MarkerType getType() {
        return type;
    }

    public String[] getText() {
        return text;
    }
}
