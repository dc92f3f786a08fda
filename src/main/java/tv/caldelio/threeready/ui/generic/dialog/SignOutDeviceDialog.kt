/*
 * Asks for confirmation to sign out one device, then runs the DrmHandler sign-out for that
 * deviceId while the dialog stays open. On completion it reports to dialogListener and closes. On
 * error it opens the sign-out-failed alert through the Navigator with the same deviceId and
 * listener, then closes. The subscription is a public companion field shared by all instances.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.os.Bundle

import io.reactivex.rxjava3.disposables.Disposable

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.DrmHandler
import tv.caldelio.threeready.ui.generic.Navigator

class SignOutDeviceDialog: AlertDialog(){

    companion object {
        var disposable: Disposable? = null

        fun newInstance(deviceId: String, dialogListener: DialogListener): SignOutDeviceDialog {

            val dialog = SignOutDeviceDialog()
            val model = Builder()
                .title("SCREEN_DEVICE_MANAGEMENT_DELETE_CONFIRMATION_HEADER")
                .description("SCREEN_DEVICE_MANAGEMENT_DELETE_CONFIRMATION_HINT")
                .addButton(0, "CANCEL_BUTTON","button_cancel",true) {
                    // Disposing first drops any sign-out still running, so its callbacks cannot
                    // fire after cancel.
                    disposable?.dispose()
                    dialog.dismiss()
                }
                .addButton(1, "SIGN_OUT_DEVICE_BUTTON","button_sign_out",false) { dlg ->
                    disposable = Components.get(DrmHandler::class.java).signOutDeviceByID(deviceId)
                        .doOnComplete {
                            // Reports success as button index 0, passing the dialog handed to the
                            // click handler.
                            dialogListener.onButtonClick(0, dlg)
                            disposable?.dispose()
                            dialog.dismiss()
                        }
                        .doOnError {
                            Components.get(Navigator::class.java).showSignedOutFailedAlert(deviceId, dialogListener)
                            disposable?.dispose()
                            dialog.dismiss()
                        }
                        .onErrorComplete {
                            // Turns every error into completion, so subscribe(), which has no
                            // error callback, never receives the error.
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
