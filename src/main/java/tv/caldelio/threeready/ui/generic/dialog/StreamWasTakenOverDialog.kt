/*
 * Builds the warning dialog shown when another device has taken over the user's stream. The
 * description is translated here, and the device name is substituted in and marked as the bold
 * substring when it is known. As in the stream-limit dialog, cancel and the back key leave the
 * player only while a ContentPlayerFragment is current. The manage button opens the
 * concurrent-streams settings page.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.fragment.ContentPlayerFragment
import tv.caldelio.threeready.ui.settings.fragments.SettingsManageConcurrentStreamsFragment

/**
 * The dialog which shows a warning, the user stream was taken over by another device.
 */
class StreamWasTakenOverDialog : AlertDialog() {
    /**
     * Acts on key-up only, so each back press triggers one exit. Returning false still lets the
     * dialog handle back itself.
     */
    override fun getBackPressedListener(): DialogInterface.OnKeyListener? = DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                showLastNonPlayerScreen()
            }
            false
        }

    companion object {

        /**
         * Create a new instance of the StreamWasTakenOverDialog
         *
         * @param deviceWhichTookOver The name of the device which took over the stream.
         */
        fun newInstance(deviceWhichTookOver: String?): StreamWasTakenOverDialog {
            // Translated before the model is built, because the description is assembled text
            // rather than a plain key.
            val description: String = generateDescription(deviceWhichTookOver)
            val dialogFragment = StreamWasTakenOverDialog()
            val model: DialogModel = Builder()
                .title("TAKE_OVER_ERROR_SCREEN_TITLE")
                .description(description)
                .descriptionBoldSubstring(deviceWhichTookOver)
                .addButton(0, "CANCEL_BUTTON", "button_cancel",
                    true) { onDialogButtonClick -> showLastNonPlayerScreen() }
                .addButton(
                    1,
                    "MANAGE_STREAMS_BUTTON",
                    "button_manage_streams",
                    false
                ) {
                    Components.get(Navigator::class.java)
                        .showSettingsPage(SettingsManageConcurrentStreamsFragment::class.java)
                }
                .dismissOnBtnClick(true)
                .cancelable(true)
                .buildModel()
            val args = Bundle()
            args.putParcelable("model", model)
            dialogFragment.arguments = args
            return dialogFragment
        }

        private fun generateDescription(deviceWhichTookOver: String?): String {
            val translator: Translator = Components.get(Translator::class.java)
            // Starts from the generic hint, which is used whenever no device name is given.
            var description: String? = translator["TAKE_OVER_ERROR_SCREEN_HINT"]
            if (deviceWhichTookOver != null) {
                // Matching of %device% is case-sensitive. For example, the template "Taken over by
                // %device%" with "Kitchen TV" yields "Taken over by Kitchen TV". The !! throws if
                // the translator returns null for this key.
                description = translator["TAKE_OVER_ERROR_SCREEN_HINT_DEVICE"]!!.replace(
                    "%device%",
                    deviceWhichTookOver, false
                )
            }
            // Throws a NullPointerException if the generic hint has no translation and no device
            // name was given.
            return description!!
        }

        /**
         * Finish the content player fragment and show last non player fragment screen
         */
        private fun showLastNonPlayerScreen() {
            val contentFragment = Components.get(Navigator::class.java).contentFragment
            // Only forwards a back press while a player is on screen, so closing this dialog
            // elsewhere leaves navigation unchanged.
            if (contentFragment is ContentPlayerFragment<*>) {
                Components.get(Navigator::class.java).activity.onBackPressed()
            }
        }
    }
}
