/*
 * Builds the read-only About list: app version, device class, OS name and version, config id, an
 * open-source licences entry, and a short device id with the device name. Values are read when
 * buildList runs, so they reflect the state at the time the list is built. Only the licences row
 * reacts to taps, opening OssLicensesMenuActivity.
 */
package tv.caldelio.threeready.ui.settings.fragments;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.drm.model.DrmDeviceInformation;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.model.AppVersion;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.settings.SettingsBuilder;

public class SettingsAboutFragment extends SettingsBaseListFragment {
    private static final String TAG = "tv.caldelio.threeready.ui.settings.fragments.SettingsAboutFragment";

    /**
     * Limits used by getUuidAndName: a device id keeps at most 4 characters, and a device name at
     * most 20 before the ellipsis.
     */
    private static final int UUID_MAX_LENGTH = 4;
    private static final int DEVICE_NAME_MAX_LENGTH = 20;

    @Override
    String getTitle() {
        return translator.get("SETTINGS_ABOUT_APP");
    }

    @Override
    SettingsBuilder buildList(SettingsBuilder builder) {
        // Each addRow and build pair appends one row, so rows appear in the order written here.
        // None is hidden, since isVisible is never set.
        return builder
                .addRow()
                .setTitle(translator.get("SETTINGS_ABOUT_APP_VERSION"))
                .setSubtitle(Components.get(AppVersion.class).getVersion())
                .build()

                .addRow()
                .setTitle(translator.get("SETTINGS_ABOUT_APP_DEVICE"))
                .setSubtitle(DeviceUtils.isTablet(getContext()) ? "Tablet" : "Mobile")
                .build()

                .addRow()
                .setTitle(translator.get("SETTINGS_ABOUT_APP_OS"))
                .setSubtitle("Android")
                .build()

                .addRow()
                .setTitle(translator.get("SETTINGS_ABOUT_APP_OS_VERSION"))
                .setSubtitle(Build.VERSION.RELEASE)
                .build()

                .addRow()
                .setTitle(translator.get("SETTINGS_ABOUT_APP_CONFIG_ID"))
                .setSubtitle(Components.get(ApiConfig.class).getConfigId())
                .build()

                .addRow()
                .setTitle(translator.get("SETTINGS_ABOUT_APP_LICENCES"))
                .hasArrow(true)
                .setClickListener(view -> startActivity(new Intent(getContext(), OssLicensesMenuActivity.class)))
                .build()

                .addRow()
                .setTitle(translator.get("SETTINGS_ABOUT_APP_UNIQUE_DEVICE_ID"))
                .setSubtitle(getUuidAndName())
                .build();
    }

    /**
     * Retrieve a string describing the unique device id and the device name.
     * @return String in the form "UUID - Device Name".
     * UUID is truncated to 4 characters and left out when blank.
     * Device name is truncated to 20 characters, followed by an ellipsis.
     */
    private String getUuidAndName() {
        // Example: device id "abcdef" and the 25-character name "Living Room Phone Pro Max" give
        // "abcd - Living Room Phone Pr…".
        StringBuilder builder = new StringBuilder();

        String deviceId = Components.get(DrmDeviceInformation.class).getDeviceId();
        if (!StringUtils.isBlank(deviceId)) {
            // An id of 4 characters or fewer is appended whole.
            if (deviceId.length() > UUID_MAX_LENGTH) {
                builder.append(deviceId.substring(0, UUID_MAX_LENGTH));
            } else {
                builder.append(deviceId);
            }
            // The separator is added only with an id, so a blank id leaves just the name.
            builder.append(" - ");
        }

        // Read from the system's global settings each time the list is built.
        String name = Settings.Global.getString(requireContext().getContentResolver(), Settings.Global.DEVICE_NAME);
        // Names of 20 characters or fewer are used unchanged; the ellipsis is added only when
        // something was cut.
        if (!StringUtils.isBlank(name) && name.length() > DEVICE_NAME_MAX_LENGTH) {
            name = name.substring(0, DEVICE_NAME_MAX_LENGTH) + "\u2026";
        }
        builder.append(name);

        return builder.toString();
    }
}
