/*
 * Builds a timed binge-watching prompt with exit and continue buttons, where giving no answer
 * counts as exit once a countdown runs out. newInstance stores the continue listener and a started
 * CountDownTimer in the companion, so every instance shares them and the latest call replaces
 * them. onDismiss cancels and clears both, and the back key reuses the stored continue listener.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent

class BingeWatchingTimeLimitDialog : AlertDialog() {

    companion object {
        /**
         * The timer starts when the dialog is created, not when it is shown, and is cancelled and
         * nulled in onDismiss.
         */
        private var dismissTimer: CountDownTimer? = null
        /**
         * Kept here so the back-key handler can call it; once it is nulled on dismiss, back calls
         * nothing.
         */
        private var yesButtonClickListener: BaseButtonDialog.ButtonClickListener? = null

        @JvmStatic
        fun newInstance(
            yesButtonClickListener: BaseButtonDialog.ButtonClickListener,
            noButtonClickListener : BaseButtonDialog.ButtonClickListener,
            dismissTimeInMilliseconds: Long) : BingeWatchingTimeLimitDialog {
            val dialog = BingeWatchingTimeLimitDialog()
            this.yesButtonClickListener = yesButtonClickListener
            val model =
                Builder()
                    .title("BINGE_WATCHING_LIMIT_TITLE")
                    .description("BINGE_WATCHING_LIMIT_HINT")
                    .addButton(0, "EXIT_BUTTON","exit_binge_watching",true, noButtonClickListener)
                    .addButton(1, "CONTINUE_BUTTON","continue_binge_watching",false, yesButtonClickListener)
                    .dismissOnBtnClick(false)
                    .cancelable(true)
                    .buildModel()

            // Exits automatically when the time runs out without an answer
            dismissTimer = object : CountDownTimer(dismissTimeInMilliseconds, 1000) {
                // Ticks every 1000 ms but does nothing, so only onFinish has an effect.
                override fun onTick(millisUntilFinished: Long) {

                }
                // With dismissTimeInMilliseconds of 30000, this runs about 30 s after newInstance,
                // calls the exit listener with this dialog, then dismisses it.
                override fun onFinish() {
                    noButtonClickListener.onButtonClick(dialog)
                    dialog.dismiss()
                }
            }
            dismissTimer!!.start()

            val args = Bundle()
            args.putParcelable("model", model)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops a pending countdown, so a dialog closed by a button or by back does not fire the
        // exit listener later.
        dismissTimer?.cancel()
        dismissTimer = null
        yesButtonClickListener = null
    }

    /**
     * The ACTION_UP check calls the continue listener once per press, and returning false leaves
     * the key unconsumed so normal back handling still runs.
     */
    override fun getBackPressedListener(): DialogInterface.OnKeyListener? {
        return DialogInterface.OnKeyListener { _, keyCode, event -> // back acts like the continue button
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                yesButtonClickListener?.onButtonClick(this)
            }
            false
        }
    }
}
