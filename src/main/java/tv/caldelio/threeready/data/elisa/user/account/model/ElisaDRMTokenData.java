package tv.caldelio.threeready.data.elisa.user.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * Object to hold data necessary to fetch DRM tokens from the platform.
 */
public class ElisaDRMTokenData {

    /**
     * Gson writes this under the JSON key "uuid"; renaming the field does not change the wire
     * name.
     */
    @SerializedName("uuid")
    String deviceId;

    /**
     * Sent as "uuid_to_replace" alongside the current device id.
     */
    @SerializedName("uuid_to_replace")
    String deviceIdToReplace;

    public ElisaDRMTokenData(String deviceId, String deviceIdToReplace) {
        this.deviceId = deviceId;
        this.deviceIdToReplace = deviceIdToReplace;
    }
}
