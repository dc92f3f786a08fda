package tv.caldelio.threeready.ui.generic.dialog

import android.os.Bundle
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.ui.generic.Navigator

/**
 * The dialog which shows a warning, the device is not known by the registry.
 */
class UnknownDeviceDialog : AlertDialog() {
    companion object {

        /**
         * Create a new instance of the UnknownDeviceDialog
         *
         */
        fun newInstance(): UnknownDeviceDialog {
            val dialogFragment = UnknownDeviceDialog()
            val model: DialogModel = Builder()
                .title("SCREEN_ERROR_DEVICE_NOT_REGISTERED_TITLE")
                .description("SCREEN_ERROR_DEVICE_NOT_REGISTERED_BODY")
                .addButton(0, "SIGN_IN_BUTTON", "sign_in",
                    false) { onDialogButtonClick -> Components.get(Navigator::class.java).showLoginScreen(true) }
                .dismissOnBtnClick(true)
                .cancelable(false)
                .buildModel()
            val args = Bundle()
            args.putParcelable("model", model)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }
}
