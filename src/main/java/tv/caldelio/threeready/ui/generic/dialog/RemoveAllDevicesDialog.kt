/*
 * Builds a confirmation dialog for signing out all devices, offering a cancel button and a
 * sign-out-all button, and carries the model in the arguments Bundle.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.os.Bundle

import io.reactivex.rxjava3.disposables.Disposable

class RemoveAllDevicesDialog : AlertDialog() {

    companion object {
        /**
         * This lives in the companion, so all instances share one value, and cancel disposes it if
         * it is set.
         */
        private var disposable: Disposable? = null

        fun newInstance(): RemoveAllDevicesDialog {

            val dialog = RemoveAllDevicesDialog()
            val model = Builder()
                .title("SCREEN_DEVICE_MANAGEMENT_DELETE_ALL_CONFIRMATION_HEADER")
                .description("SCREEN_DEVICE_MANAGEMENT__DELETE_ALL_CONFIRMATION_HINT")
                .addButton(0, "CANCEL_BUTTON","button_cancel",true) { _ ->
                    disposable?.dispose()
                    // Dismisses explicitly after disposing, on top of the dismissOnBtnClick(true)
                    // setting.
                    dialog.dismiss()
                }
                .addButton(1, "SIGN_OUT_ALL_DEVICES_BUTTON", "button_sign_out_all", false) { _ ->

                }
                .dismissOnBtnClick(true)
                .cancelable(true)
                .buildModel()

            val args = Bundle()
            args.putParcelable("model", model)
            dialog.arguments = args
            return dialog
        }
    }
}
