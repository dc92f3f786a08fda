package tv.caldelio.threeready.data.elisa.tv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Alias of the broadcast channel, e.g. [HAS_REPLAY].
 */
public class Alias implements Serializable {
    private static final String HAS_REPLAY = "HAS_REPLAY";

    @SerializedName("Value")
    private String value;

    @SerializedName("type")
    private String type;

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    /**
     * Checks whether the current event has replay.
     *
     * @return True if the event has replay false otherwise.
     */
    public boolean hasReplay() {
        // Only the type field decides replay; value is ignored, and a null type yields false
        // because the constant is the receiver of equals.
        return HAS_REPLAY.equals(type);
    }
}
