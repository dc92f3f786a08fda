/*
 * Gson model of a registered DRM device list with stream and device counts and their limits, all
 * nullable.
 */
package tv.caldelio.threeready.api.drm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ElisaRegisteredDrmDevicesInfo : Serializable {

    /**
     * Null rather than an empty list when the response has no devices key.
     */
    @SerializedName("devices")
    val devices: List<DrmDevice>? = null

    @SerializedName("max_stream_count")
    val maxStreamCount : Int? = null

    @SerializedName("stream_count")
    val streamCount : Int? = null

    @SerializedName("max_count")
    val maxCount: Int? = null

    @SerializedName("activated_count")
    val activatedCount: Int? = null

    @SerializedName("device_count")
    val deviceCount: Int? = null

    @SerializedName("max_device_count")
    val maxDeviceCount: Int? = null

}
