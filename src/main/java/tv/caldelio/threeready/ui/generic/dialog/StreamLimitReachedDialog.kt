/*
 * Builds the warning dialog shown when the concurrent stream limit is reached, and leaves the
 * player when the user backs out or cancels. newInstance fills a DialogModel with a translated
 * title showing the current and maximum stream counts, a cancel button and a button that opens the
 * concurrent-streams settings page. It then parcels the model into the fragment arguments. The
 * back key listener and the cancel button both call the same helper.
 */
package tv.caldelio.threeready.ui.generic.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.drm.model.ElisaRegisteredDrmDevicesInfo
import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.fragment.ContentPlayerFragment
import tv.caldelio.threeready.ui.settings.fragments.SettingsManageConcurrentStreamsFragment

/**
 * The dialog which shows a warning, the maximum number of concurrent streams was reached.
 */
class StreamLimitReachedDialog : AlertDialog() {
    /**
     * Reacts only to key-up, so one back press runs the helper once rather than also on key-down.
     * Returning false leaves the event unconsumed, so the dialog's normal back handling still
     * runs.
     */
    override fun getBackPressedListener(): DialogInterface.OnKeyListener? = DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                showLastNonPlayerScreen()
            }
            false
        }

    companion object {
        /**
         * Create a new instance of the StreamLimitReachedDialog
         *
         * @param devicesInfo DRM managed devices info
         */
        fun newInstance(devicesInfo: ElisaRegisteredDrmDevicesInfo?): StreamLimitReachedDialog {
            val dialogFragment = StreamLimitReachedDialog()
            val model: DialogModel = Builder()
                .title(getTitle(devicesInfo))
                .description("PLAY_SLOTS_ERROR_SCREEN_HINT")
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
            // Keeping the model in the arguments bundle lets Android restore it when the fragment
            // is recreated. The "model" key must match the key used to read it back.
            args.putParcelable("model", model)
            dialogFragment.arguments = args
            return dialogFragment
        }

        private fun getTitle(devicesInfo: ElisaRegisteredDrmDevicesInfo?): String {
            return Components.get(Translator::class.java)
                .get("PLAY_SLOTS_ERROR_SCREEN_TITLE", object : HashMap<String?, String?>() {
                    init {
                        put("stream_count", devicesInfo?.streamCount.toString())
                        put("max_stream_count", devicesInfo?.maxStreamCount.toString())
                    }
                })
        }

        /**
         * Finish the content player fragment and show last non player fragment screen
         */
        private fun showLastNonPlayerScreen() {
            val contentFragment = Components.get(Navigator::class.java).contentFragment
            // A back press is forwarded only while a ContentPlayerFragment is the current content;
            // on any other screen the helper does nothing.
            if (contentFragment is ContentPlayerFragment<*>) {
                Components.get(Navigator::class.java).activity.onBackPressed()
            }
        }
    }
}
