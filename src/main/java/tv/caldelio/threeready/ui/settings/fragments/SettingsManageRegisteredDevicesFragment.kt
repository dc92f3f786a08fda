/*
 * Shows the user's registered DRM devices by subscribing to the DrmHandler's registered-devices
 * stream, caching each emitted device list and maximum count, and passing them to the base class's
 * setListItems and to the second hint. When the adapter reports a change through
 * notifyDeviceChanged, that device is dropped from the cache, the row removal is animated by
 * index, and a retry signal is pushed. Both paths update cachedDevices first and then refresh the
 * hint from it.
 */
package tv.caldelio.threeready.ui.settings.fragments

import android.content.Context
import android.text.TextUtils

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.DrmHandler
import tv.caldelio.threeready.api.drm.model.DrmDevice
import tv.caldelio.threeready.api.drm.model.ElisaRegisteredDrmDevicesInfo
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.settings.DeviceChangedCallback
import tv.caldelio.threeready.ui.settings.DeviceListAdapter
import tv.caldelio.threeready.ui.settings.RegisteredDeviceListAdapter
import tv.caldelio.threeready.ui.settings.RetryAuthUtils

/**
 * Displays the registered DRM devices for the user.
 */
open class SettingsManageRegisteredDevicesFragment : SettingsManageDevicesFragment() {

    override fun getTitle(): String {
        return translator.get("SETTINGS_DEVICE_MANAGEMENT")
    }

    override fun getCustomButtonText(): String? {
        return null
    }

    /**
     * Returning true makes the base class start the button disabled; updateDeviceList enables it
     * when a device list arrives.
     */
    override fun enableCustomButtonAfterListIsLoaded():Boolean{
        return true
    }

    override fun doOnCustomButtonClicked() {
        Components.getOrNull(Navigator::class.java)?.showRemoveAllDevicesAlert()
    }

    override fun getAdapter(context: Context?, callback: DeviceChangedCallback): DeviceListAdapter? {
        return RegisteredDeviceListAdapter(context, callback)
    }

    override fun initHints(hint1: FontTextView?, hint2: FontTextView?) {
        hint1?.text = translator.get("SETTINGS_DEVICE_MANAGEMENT_SCREEN_HINT")
        hint2?.text = ""
    }

    /**
     * Builds the second hint from the device count and limit. Exactly one device uses the
     * one-device text, which takes only the limit. Any other count, including zero, uses the
     * plural text; for example, 3 devices with a limit of 5 fill device_count with 3 and
     * max_device_count with 5. A null list or limit blanks the hint.
     */
    private fun updateHint2(view: FontTextView?, devices: List<DrmDevice>?, maxDeviceCount: Int?) {
        view?.text = if (devices != null && maxDeviceCount != null) {
            if (devices.size == 1) {
                translator.get("SETTINGS_DEVICE_MANAGEMENT_SCREEN_HINT_ONE_DEVICE", object : HashMap<String, String>() {
                    init{
                        put("max_device_count", maxDeviceCount.toString())
                    }
                })
            } else {
                translator.get("SETTINGS_DEVICE_MANAGEMENT_SCREEN_DEVICES_HINT", object : HashMap<String, String>() {
                    init{
                        put("device_count", devices.size.toString())
                        put("max_device_count", maxDeviceCount.toString())
                    }
                })
            }
        } else {
            ""
        }
    }

    override fun updateDeviceList(initialStep: Boolean) {
        // Each emission replaces the cache and triggers a full list refresh, because setListItems
        // gets no indices. An error is only logged, and the list shown stays as it was.
        disposable = Components.getOrNull(DrmHandler::class.java)?.registeredDevicesObs?.subscribe({ devicesInfo: ElisaRegisteredDrmDevicesInfo ->
            cachedDevices = devicesInfo.devices?.toMutableList()
            cachedMaxDeviceCount = devicesInfo.maxDeviceCount
            updateHint2(hint2, cachedDevices, cachedMaxDeviceCount)
            customButton?.isEnabled = true
            setListItems(cachedDevices)
        }, {
            Log.e(TAG, "Could not receive registered devices. Error: ${it.message}")
        })
    }

    override fun executeRetryAction() {
        RetryAuthUtils.getRetrySubject().onNext(true)
    }

    override fun notifyDeviceChanged(deviceId: String?) {
        val cachedDevices = cachedDevices
        if (!TextUtils.isEmpty(deviceId) && cachedDevices != null) {
            // The id must match a cached device, or first throws. The index is read before removal
            // so the adapter can animate that row; removing the second of three devices passes 1.
            val deviceToBeDeleted = cachedDevices.first { it.deviceId == deviceId }
            val deviceIndexSetUp = this.cachedDevices?.indexOf(deviceToBeDeleted)
            this.cachedDevices?.remove(deviceToBeDeleted)
            updateHint2(hint2, cachedDevices, cachedMaxDeviceCount)

            setListItems(cachedDevices, deviceIndexSetUp)
            executeRetryAction()
        }
    }
}
