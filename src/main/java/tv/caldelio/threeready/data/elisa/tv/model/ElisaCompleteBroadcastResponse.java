package tv.caldelio.threeready.data.elisa.tv.model;

import com.google.gson.annotations.SerializedName;

/**
 * Single Broadcast response implementation which can be converted to ElisaCompleteBroadcast.
 */

public class ElisaCompleteBroadcastResponse {

    /**
     * Wraps the single Event object the response carries.
     */
    @SerializedName("Event")
    private ElisaCompleteBroadcast completeBroadcast;

    public ElisaCompleteBroadcast getCompleteBroadcast() {
        return completeBroadcast;
    }
}
