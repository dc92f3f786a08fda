/*
 * Builds a map holding a cast device's friendly name under receiver_name.
 */
package tv.caldelio.threeready.ui.generic.fragment

import com.google.android.gms.cast.CastDevice

class CastReceiverMap(device: CastDevice) : HashMap<String?, String?>() {
    init {
        put("receiver_name", device.friendlyName)
    }
}
