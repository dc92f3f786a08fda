/*
 * Builds the dialog that asks the user to confirm taking over a stream from another device.
 * Confirming calls DrmHandler.replaceStreamOfDevice for the given device id. Completion reports
 * button 0 to the caller's listener. Failure closes this dialog and asks the navigator for the
 * take-over-failed alert, passing the same device id and listener so that alert can retry.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.os.Bundle
import io.reactivex.rxjava3.disposables.Disposable
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.DrmHandler
import tv.caldelio.threeready.ui.generic.Navigator

class TakeOverStreamDialog : AlertDialog() {
    companion object {
        /**
         * A single slot shared by all instances, holding the pending replacement request so Cancel
         * can dispose it.
         */
        private var disposable: Disposable? = null

        /**
         * Create a new instance of the TakeOverStreamDialog
         *
         */
        fun newInstance(deviceIdToReplace: String, dialogListener: DialogListener): TakeOverStreamDialog {
            val dialogFragment = TakeOverStreamDialog()
            val model: DialogModel = Builder()
                .title("CONFIRMATION_SCREEN_TITLE")
                .description("CONFIRMATION_SCREEN_HINT")
                .addButton(1, "CANCEL_BUTTON", "button_cancel", true) { onDialogButtonClick ->
                    disposable?.dispose()
                    dialogFragment.dismiss()
                }
                .addButton(0, "TAKE_OVER_BUTTON", "button_take_over", false) { onDialogButtonClick ->
                    disposable = Components.get(
                        DrmHandler::class.java
                    ).replaceStreamOfDevice(deviceIdToReplace)
                        .doOnComplete {
                            dialogListener.onButtonClick(0, onDialogButtonClick)
                            disposable?.dispose()
                            dialogFragment.dismiss()
                        }
                        .doOnError {
                            // The order differs from the failed dialog: here the dialog is
                            // disposed and dismissed before the failure alert is requested, and
                            // the listener is not cleared.
                            disposable?.dispose()
                            dialogFragment.dismiss()
                            Components.get(Navigator::class.java)
                                .showTakeOverStreamFailedAlert(deviceIdToReplace, dialogListener)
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
