/*
 * Builds a notice that this device was signed out, with one continue button that opens the login
 * screen. Because it cannot be cancelled, the button is the way to close it.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.os.Bundle

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.ui.generic.Navigator

class SignedOutDialog : AlertDialog() {

    companion object {
        fun newInstance(): SignedOutDialog {

            val dialog = SignedOutDialog()
            // The safe call on getOrNull skips navigation when no Navigator is available, so the
            // tap then only triggers the dismiss requested by dismissOnBtnClick(true).
            val model = Builder()
                .title("SCREEN_DEVICE_MANAGEMENT_SIGNOUT_NOTICE_HEADER")
                .description("SCREEN_DEVICE_MANAGEMENT_SIGNOUT_NOTICE_HINT")
                .addButton(0, "CONTINUE_BUTTON", "button_continue", false) { _ ->
                    Components.getOrNull(Navigator::class.java)?.showLoginScreen(true)
                }
                .dismissOnBtnClick(true)
                .cancelable(false)
                .buildModel()

            val args = Bundle()
            args.putParcelable("model", model)
            dialog.arguments = args
            return dialog
        }
    }
}
