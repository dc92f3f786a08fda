/*
 * Lists registered devices, showing the name and OS type on the first row and a translated
 * last-used date on the second. Both switches return true, so a card is enabled only when its
 * isReplaceable is true, and only enabled cards show the trash can. Tapping an enabled card opens
 * the sign-out alert, whose confirm button passes the device id to the DeviceChangedCallback.
 */
package tv.caldelio.threeready.ui.settings

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.model.DrmDevice
import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.Navigator

private const val IN_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
private const val LAST_USED_DATE_FORMAT = "dd/MM/yyyy"

class RegisteredDeviceListAdapter(
    context: Context?,
    deviceChangedCallback: DeviceChangedCallback
) : DeviceListAdapter(context, deviceChangedCallback) {

    override fun getFirstRow(device: DrmDevice): String {
        return context?.getString(
            R.string.device_name_format,
            device.deviceFriendlyName,
            device.osType
        ) ?: ""
    }

    override fun getSecondRow(device: DrmDevice): String {
        return getLastUsedDate(device)
    }

    override fun doOnItemClicked(device: DrmDevice) {
        Components.get(Navigator::class.java)
            .showSignOutDeviceAlert(device.deviceId, getChangedListener(device.deviceId))
    }

    /**
     * A lastSeen in year-month-day'T'hour:minute:second form is rewritten as day/month/year and
     * placed after the SETTINGS_DEVICE_LAST_USED translation. A null lastSeen or a null parse
     * result gives an empty string, which hides the row.
     */
    private fun getLastUsedDate(device: DrmDevice): String {
        return device.lastSeen?.let {
            val date = SimpleDateFormat(IN_DATE_FORMAT, Locale.UK).parse(it)
            return if (date != null) {
                val formattedDate =
                    SimpleDateFormat(LAST_USED_DATE_FORMAT, Locale.UK).format(date)
                "${Components.get(Translator::class.java)["SETTINGS_DEVICE_LAST_USED"]} $formattedDate"
            } else {
                ""
            }
        } ?: ""
    }

    override fun displayTrashCanIcon(): Boolean {
        return true
    }

    override fun checkReplaceableFlag(): Boolean {
        return true
    }
}
