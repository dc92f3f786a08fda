/*
 * Shows that a device sign-out failed and offers cancel or a retry of the DrmHandler sign-out for
 * the same deviceId, keeping the dialog open while the request runs. A successful retry reports to
 * dialogListener and closes the dialog. A failed retry opens another failed alert through the
 * Navigator and closes this one, so retries can chain without limit.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.os.Bundle

import io.reactivex.rxjava3.disposables.Disposable

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.DrmHandler
import tv.caldelio.threeready.ui.generic.Navigator

class SignOutFailedDialog : AlertDialog() {

    companion object {
        /**
         * Shared by all instances and separate from SignOutDeviceDialog's field of the same name.
         */
        var disposable: Disposable? = null

        fun newInstance(deviceId: String, dialogListener: DialogListener): SignOutFailedDialog {

            val dialog = SignOutFailedDialog()
            val model = Builder()
                .title("SCREEN_DEVICE_MANAGEMENT_SIGNOUT_FAILED_HEADER")
                .description("SCREEN_DEVICE_MANAGEMENT_SIGNOUT_FAILED_HINT")
                .addButton(0, "CANCEL_BUTTON", "button_cancel", true) { _ ->
                    disposable?.dispose()
                    dialog.dismiss()
                }
                .addButton(
                    1,
                    "TRY_AGAIN_BUTTON", "button_try_again", false) { dlg ->
                    disposable = Components.get(DrmHandler::class.java).signOutDeviceByID(deviceId)
                        .doOnComplete {
                            // Success is reported as button index 0, the same as in the first
                            // sign-out attempt.
                            dialogListener.onButtonClick(0, dlg)
                            disposable?.dispose()
                            dialog.dismiss()
                        }
                        .doOnError {
                            // Clears this dialog's own dialogListener before it is dismissed,
                            // while the caller's listener is handed on to the new alert.
                            dialog.dialogListener = null
                            Components.get(Navigator::class.java).showSignedOutFailedAlert(deviceId, dialogListener)
                            disposable?.dispose()
                            dialog.dismiss()
                        }
                        .onErrorComplete {
                            true
                        }
                        .subscribe()
                }
                .dismissOnBtnClick(false)
                .cancelable(true)
                .buildModel()

            val args = Bundle()
            args.putParcelable("model", model)
            dialog.arguments = args
            return dialog
        }
    }
}
