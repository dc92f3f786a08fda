/*
 * Builds the dialog shown after a stream take-over has failed, with a cancel button and a retry
 * button. Retry calls DrmHandler.replaceStreamOfDevice for the same device id. On success it
 * notifies the caller's listener and dismisses. On error it asks the navigator for a fresh copy of
 * this dialog with the same arguments, so the user can retry repeatedly.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.os.Bundle
import io.reactivex.rxjava3.disposables.Disposable
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.DrmHandler
import tv.caldelio.threeready.ui.generic.Navigator

class StreamTakeOverFailedDialog : AlertDialog() {
    companion object {
        /**
         * Lives in the companion object, so every instance of this dialog shares one pending
         * request. Cancel disposes whichever request is stored here.
         */
        private var disposable: Disposable? = null
        /**
         * Create a new instance of the StreamTakeOverFailedDialog
         *
         */
        fun newInstance(
            deviceIdToReplace: String,
            dialogListener: DialogListener
        ): StreamTakeOverFailedDialog {
            val dialogFragment = StreamTakeOverFailedDialog()
            val model: DialogModel = Builder()
                .title("TAKE_OVER_FAILED_SCREEN_TITLE")
                .description("TAKE_OVER_FAILED_SCREEN_HINT")
                .addButton(1, "CANCEL_BUTTON", "button_cancel", true) { onDialogButtonClick ->
                    disposable?.dispose()
                    dialogFragment.dismiss()
                }
                .addButton(1, "TRY_AGAIN_BUTTON", "button_try_again", false) { onDialogButtonClick ->
                    disposable = Components.get(
                        DrmHandler::class.java
                    ).replaceStreamOfDevice(deviceIdToReplace)
                        .doOnComplete {
                            // Reports success to the caller as button 0, passing through the
                            // original click, before the dialog goes away.
                            dialogListener.onButtonClick(0, onDialogButtonClick)
                            disposable?.dispose()
                            dialogFragment.dismiss()
                        }
                        .doOnError {
                            // The listener is cleared before the replacement alert is requested,
                            // so this dialog stops calling it; the same listener is handed on to
                            // the new alert.
                            dialogFragment.setDialogListener(null)
                            Components.get(Navigator::class.java)
                                .showTakeOverStreamFailedAlert(deviceIdToReplace, dialogListener)
                            disposable?.dispose()
                            dialogFragment.dismiss()
                        }
                        .subscribe({}, {})
                }
                .dismissOnBtnClick(true)
                .cancelable(true)
                .buildModel()
            val args = Bundle()
            args.putParcelable("model", model)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }
}
