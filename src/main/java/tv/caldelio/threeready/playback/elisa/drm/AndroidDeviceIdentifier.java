/*
 * Caches one device UUID in private SharedPreferences behind a static, synchronized getter. The
 * class cannot be instantiated.
 */
package tv.caldelio.threeready.playback.elisa.drm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Gives this device a stable UUID for DRM device registration ("uuid").
 */
public final class AndroidDeviceIdentifier {

    private static final String PREFERENCES_NAME = "android_device_identifier";
    private static final String KEY_DEVICE_ID = "device_id";

    private AndroidDeviceIdentifier() {
    }

    /**
     * The UUID is derived from the Android ID, so it stays the same for this app on this device;
     * without an Android ID a random one is made. Either way it is stored and returned again on
     * later calls.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getUniqueDeviceIdentifier(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A stored value always wins, so the ID stays fixed even if the Android ID changes later
        // or was missing on the first call.
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes gives a type 3 (MD5-based) UUID that is the same for the same
            // Android ID bytes. The random fallback is type 4 and lasts only as long as the stored
            // preference.
            deviceId = TextUtils.isEmpty(androidId)
                    ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            // apply writes to disk asynchronously but updates the in-memory preferences at once.
            // The synchronized method therefore keeps two threads in this process from creating
            // different IDs.
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
