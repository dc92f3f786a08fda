/*
 * Builds the PIN settings list with two rows that show arrows. The first asks for the current PIN
 * and then opens the change-PIN dialog with it. The second opens a reset-PIN web page through an
 * ACTION_VIEW intent, using the configured PinSettings link or a fixed fallback address.
 */
package tv.caldelio.threeready.ui.settings.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.local.PinSettings
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.settings.SettingsBuilder
import tv.caldelio.threeready.ui.toast.ToastElisa

/**
 * Settings pin protection fragment.
 *
 * Display the pin protection options for
 * - change the purchase pin
 * - forgot pin
 */
class SettingsPinProtectionFragment : SettingsBaseListFragment() {

    /**
     * Looked up once, when the fragment instance is created, and used by the change-PIN row.
     */
    private val navigator: Navigator = Components.get(Navigator::class.java)

    public override fun getTitle(): String {
        return translator.get("SETTINGS_PIN")
    }

    override fun buildList(list: SettingsBuilder): SettingsBuilder {
        return list.addRow()
            .setTitle(translator.get("SETTINGS_CHANGE_PURCHASE_PIN"))
            .setClickListener {
                // The PIN entered in the first dialog is passed to the change dialog. The success
                // toast is shown only while the fragment still has a context, so a detached
                // fragment shows nothing.
                navigator.showPinDialog { pin ->
                    navigator.showChangePurchasePinDialog(
                        { context?.let { ctx ->
                            ToastElisa
                                .makeText(ctx, translator.get("NOTIFICATION_PIN_SUCCESS_BODY"), Toast.LENGTH_LONG)
                                .show()
                        } },
                            pin
                    )
                }
            }
            .hasArrow(true)
            .build()
            .addRow()
            .setTitle(translator.get("SETTINGS_FORGOT_YOUR_PIN"))
            .setClickListener {
                // A null or empty configured link falls back to FALLBACK_RESET_PIN_URL.
                val url = Components.get(PinSettings::class.java).resetPinLink?.takeIf { it.isNotEmpty() }
                    ?: FALLBACK_RESET_PIN_URL
                // If no activity can handle ACTION_VIEW for the URL, the tap is ignored.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                }
            }
            .hasArrow(true)
            .build()
    }

    companion object {
        private const val FALLBACK_RESET_PIN_URL = "https://www.tvoperator.example/account/login/"
    }
}
