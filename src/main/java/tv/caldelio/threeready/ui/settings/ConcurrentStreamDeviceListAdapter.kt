/*
 * Lists devices for concurrent streams, each showing its name and OS type with no second row and
 * no trash can. Since checkReplaceableFlag is false, every card stays enabled whatever
 * isReplaceable holds. Tapping a card opens the take-over-stream alert, whose confirm button
 * passes the device id to the DeviceChangedCallback.
 */
package tv.caldelio.threeready.ui.settings

import android.content.Context
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.model.DrmDevice
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.Navigator

class ConcurrentStreamDeviceListAdapter(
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
        // currentPlaying is null and getCurrentPlayingMessage returns null, so this yields an
        // empty string and setupRows hides the second row.
        val currentPlaying: String? = null
        return getCurrentPlayingMessage(currentPlaying) ?: ""
    }

    override fun doOnItemClicked(device: DrmDevice) {
        Components.get(Navigator::class.java)
            .showTakeOverStreamAlert(device.deviceId, getChangedListener(device.deviceId))
    }

    private fun getCurrentPlayingMessage(currentPlaying: String?): String? {
        // No current playing message is shown yet
        return null
    }

    override fun displayTrashCanIcon(): Boolean {
        return false
    }

    override fun checkReplaceableFlag(): Boolean {
        return false
    }
}
