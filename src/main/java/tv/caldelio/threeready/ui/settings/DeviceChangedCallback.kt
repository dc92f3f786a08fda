/*
 * Receives the id of a device after its change dialog is confirmed.
 */
package tv.caldelio.threeready.ui.settings

interface DeviceChangedCallback {
    fun notifyDeviceChanged(deviceId: String?)
}
