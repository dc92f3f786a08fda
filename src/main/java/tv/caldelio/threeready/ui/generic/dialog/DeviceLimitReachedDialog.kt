/*
 * Builds a notice that the device limit is reached, with a cancel button and a button that opens
 * the registered-devices settings page.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.os.Bundle

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.settings.fragments.SettingsManageRegisteredDevicesFragment

class DeviceLimitReachedDialog: AlertDialog() {
    companion object {
        fun newInstance(): DeviceLimitReachedDialog {

            val dialog = DeviceLimitReachedDialog()

            val model = Builder()
                .title("SCREEN_DEVICE_MANAGEMENT_LIMIT_REACHED_HEADER")
                .description("SCREEN_DEVICE_MANAGEMENT_LIMIT_REACHED_HINT")
                .addButton(0, "CANCEL_BUTTON","button_cancel",true) {}
                .addButton(1, "DEVICE_MANAGEMENT_BUTTON","button_manage_devices",false) {
                    // The Navigator is looked up at click time, and dismissOnBtnClick(true) leaves
                    // closing the dialog to the base class after either button.
                    Components.get(Navigator::class.java).showSettingsPage(SettingsManageRegisteredDevicesFragment::class.java)
                }
                .dismissOnBtnClick(true)
                .cancelable(true)
                .buildModel()

            // Stores the built model in the arguments under the key "model", the same key every
            // dialog here uses.
            val args = Bundle()
            args.putParcelable("model", model)
            dialog.arguments = args
            return dialog
        }
    }
}
