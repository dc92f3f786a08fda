/*
 * Gson model of one DRM device entry, where each field stays null when its JSON key is absent.
 */
package tv.caldelio.threeready.api.drm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DrmDevice : Serializable {

    /**
     * The JSON device_id maps to cpeId, while uuid below maps to deviceId, so the property names
     * differ from the keys.
     */
    @SerializedName("device_id")
    val cpeId: String? = null

    @SerializedName("uuid")
    val deviceId: String? = null

    @SerializedName("uuid_to_replace")
    val deviceIdToReplace: String? = null

    @SerializedName("device_type")
    val deviceType: String? = null

    @SerializedName("os_type")
    val osType: String? = null

    @SerializedName("last_seen")
    val lastSeen: String? = null

    /**
     * Nullable Boolean, so null means the key was absent, which is distinct from false.
     */
    @SerializedName("is_streaming")
    val isStreaming: Boolean? = null

    @SerializedName("is_replaceable")
    val isReplaceable: Boolean? = null

    @SerializedName("friendly_name")
    val deviceFriendlyName: String? = null

    @SerializedName("screen_type")
    val screenType: String? = null
}
