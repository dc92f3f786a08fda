/*
 * A single callback that takes a non-null device id string.
 */
package tv.caldelio.threeready.ui.settings

interface DeviceRemovedCallback {
    fun notifyDeviceRemoved(deviceId: String)
}
