/*
 * Describes this device for DRM device registration, with each field mapped by Gson to a JSON key.
 * The two-string constructor sets only the device ID and the ID to replace, and leaves the other
 * fields null. The context constructor derives the ID from the device, marks both type and OS as
 * Android, takes a friendly model name and picks TABLET or MOBILE screen type.
 */
package tv.caldelio.threeready.playback.elisa.drm;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jaredrummler.android.device.DeviceName;

import tv.caldelio.threeready.api.drm.ScreenType;
import tv.caldelio.threeready.api.drm.model.DrmDeviceInformation;

public final class ElisaDrmDeviceInformation implements DrmDeviceInformation {
    @SerializedName("uuid")
    private String deviceId;

    /**
     * The device_id key holds cpeId, while deviceId is written under the uuid key. No code here
     * assigns cpeId.
     */
    @SerializedName("device_id")
    private String cpeId;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("os_type")
    private String osType;

    @SerializedName("screen_type")
    private String screenType;

    @SerializedName("friendly_name")
    private String deviceFriendlyName;

    @SerializedName("uuid_to_replace")
    private String deviceIdToReplace;

    public ElisaDrmDeviceInformation(String deviceId, String deviceIdToReplace) {
        this.deviceId = deviceId;
        this.deviceIdToReplace = deviceIdToReplace;
    }

    public ElisaDrmDeviceInformation(Context context, boolean isTablet) {
        this.deviceId =  AndroidDeviceIdentifier.getUniqueDeviceIdentifier(context);
        // An empty string rather than null, so Gson's default serialization still writes
        // uuid_to_replace.
        this.deviceIdToReplace = "";
        this.deviceType = "Android";
        this.osType = "Android";
        this.deviceFriendlyName = DeviceName.getDeviceName();
        if (isTablet) {
            this.screenType = ScreenType.TABLET.name();
        } else {
            this.screenType = ScreenType.MOBILE.name();
        }

    }

    @Override
    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public String getDeviceIdToReplace() {
        return this.deviceIdToReplace;
    }

    public String getCpeId() {
        return this.cpeId;
    }
}
