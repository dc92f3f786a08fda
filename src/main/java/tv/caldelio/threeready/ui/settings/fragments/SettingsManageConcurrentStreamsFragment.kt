/*
 * Lists only the devices that are currently streaming and handles taking over one of those
 * streams. The first load fills the list. When a device is changed, a reload compares the new
 * streaming list with the cached one to find the stream that left and the one that joined. A
 * single swap updates the list in place, focuses the replaced row and goes back after a delay; any
 * other result shows a failure alert for lastModifiedDeviceId.
 */
package tv.caldelio.threeready.ui.settings.fragments

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.DrmHandler
import tv.caldelio.threeready.api.drm.model.DrmDevice
import tv.caldelio.threeready.api.drm.model.ElisaRegisteredDrmDevicesInfo
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.settings.ConcurrentStreamDeviceListAdapter
import tv.caldelio.threeready.ui.settings.DeviceChangedCallback
import tv.caldelio.threeready.ui.settings.DeviceListAdapter
import java.util.concurrent.TimeUnit

// Delay before navigating back after a successful stream takeover.
val RETRY_DELAY = TimeUnit.SECONDS.toMillis(1)

class SettingsManageConcurrentStreamsFragment : SettingsManageDevicesFragment() {
    override fun getTitle(): String = translator["MANAGE_STREAMS_SCREEN_TITLE"]
    override fun doOnCustomButtonClicked() {}
    override fun enableCustomButtonAfterListIsLoaded(): Boolean = false
    override fun getCustomButtonText(): String? = null

    override fun getAdapter(context: Context?, callback: DeviceChangedCallback): DeviceListAdapter
            = ConcurrentStreamDeviceListAdapter(context, callback)

    override fun initHints(hint1: FontTextView?, hint2: FontTextView?) {
        hint1?.text = translator["MANAGE_STREAMS_SCREEN_HINT"]
        hint2?.visibility = View.GONE
    }

    // Each call stores a new subscription in disposable; on later steps the comparison runs before
    // the cache is overwritten, because it needs the previous list.
    override fun updateDeviceList(initialStep: Boolean) {
        disposable = (
            Components.get(DrmHandler::class.java).registeredDevicesObs
                .subscribe({ result: ElisaRegisteredDrmDevicesInfo ->
                    val newList = filterStreamingDevices(result.devices)
                    if (!initialStep) {
                        updateListAfterStreamReplacement(newList)
                    }
                    cachedDevices = newList?.toMutableList()
                    cachedMaxDeviceCount = result.maxStreamCount

                    // Only the first load pushes the whole list to the adapter; later loads change
                    // it through the takeover path.
                    if (initialStep) {
                        setListItems(cachedDevices, null, null)
                    }
                }, { throwable: Throwable ->
                    Log.e(TAG, "Could not receive registered devices. Error: ${throwable.message}")
                }))
    }

    private fun updateListAfterStreamReplacement(newList: List<DrmDevice>?) {
        val currentCache = cachedDevices ?: return
        if (newList == null) return
        // Finds the devices that are in the old cache but not in the new list, which is the stream
        // that was taken over; for example, old [A, B] and new [A, C] give B.
        val takenOverStream = newList.toMutableList().let { devices ->
            var devicesLocal = currentCache.toMutableList()
            for (device in devices) {
                devicesLocal = devicesLocal.filter { it.deviceId != device.deviceId }.toMutableList()
            }
            return@let devicesLocal.firstOrNull()
        }
        // Finds the devices that are in the new list but not in the old cache, which is the
        // requester; the same example gives C.
        val takeOverRequester = newList.toMutableList().let { devices ->
            var devicesLocal = devices.toMutableList()
            for (device in currentCache) {
                devicesLocal = devicesLocal.filter { it.deviceId != device.deviceId }.toMutableList()
            }
            return@let devicesLocal.firstOrNull()
        }

        // Check if in newly fetched list there is a single different stream.
        if (takenOverStream != null && takeOverRequester != null
            && takenOverStream.deviceId != takeOverRequester.deviceId) {
            // The list is updated in two passes: first without the kicked device, then with the
            // requester inserted at its old position and given focus.
            val indexOfKickedUser = currentCache.indexOf(takenOverStream)
            currentCache.removeAt(indexOfKickedUser)
            setListItems(currentCache, indexOfKickedUser, null)
            // Selecting index as focused item.
            currentCache.add(indexOfKickedUser, takeOverRequester)
            setListItems(currentCache, null, indexOfKickedUser)
            cachedDevices = currentCache.toMutableList()
            onTakeoverSucceed()
        } else {
            onTakeoverFailed()
        }
    }

    private fun onTakeoverSucceed() {
        executeRetryAction()
    }

    /**
     * Shows the takeover failed alert for the last modified device.
     */
    private fun onTakeoverFailed() {
        if (lastModifiedDeviceId != null) {
            val alertList = Components.get(Navigator::class.java)
            val onYesClicked = adapter?.getChangedListener(lastModifiedDeviceId)
            alertList.showTakeOverStreamFailedAlert(lastModifiedDeviceId, onYesClicked)
            // Cleared so that a later failed reload does not alert for the same device again.
            lastModifiedDeviceId = null
        }
    }

    override fun executeRetryAction() {
        // Goes back on the main thread one second after success so the user can see the updated
        // list first, unless this page has already been left.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded) {
                Components.get(Navigator::class.java).activity.onBackPressed()
            }
        }, RETRY_DELAY)
    }

    override fun notifyDeviceChanged(deviceId: String?) {
        if (!TextUtils.isEmpty(deviceId)) {
            // Ignored until the first load has filled the cache; because of this check, the
            // updateDeviceList call below always runs as a non-initial step.
            if (cachedDevices == null) return

            lastModifiedDeviceId = deviceId
            updateDeviceList(cachedDevices == null)
        }
    }

    /**
     * Filters devices that are currently streaming.
     */
    private fun filterStreamingDevices(devices: List<DrmDevice>?): List<DrmDevice>? {
        // Keeps only devices whose isStreaming is exactly true, so null flags are dropped; a null
        // input list gives null.
        return devices?.toMutableList()?.filter { it.isStreaming == true }?.toMutableList()
    }
}
