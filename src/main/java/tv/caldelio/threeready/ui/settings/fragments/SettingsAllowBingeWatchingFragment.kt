/*
 * Shows the autoplay settings page: one switch row, set from the stored autoplay flag, that writes
 * each toggle back to shared preferences. A hint text below it gets its text and the layout's font
 * color when the view is created.
 */
package tv.caldelio.threeready.ui.settings.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.settings.SettingsBuilder

class SettingsAllowBingeWatchingFragment : SettingsBaseListFragment() {

    private val sharedPreferencesHandler = Components.get(SharedPreferencesHandler::class.java)

    override fun getLayout(): Int {
        return R.layout.settings_allow_binge_watching
    }

    public override fun getTitle(): String {
        return translator["SETTINGS_AUTOPLAY"]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The hint is looked up in the view the base class inflates from getLayout; if that view
        // has no such id, the hint is skipped.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        view?.findViewById<FontTextView>(R.id.binge_watching_auto_play_hint)?.let {
            it.text = translator.get("SETTINGS_AUTOPLAY_HINT")
            it.setTextColor(layoutConfig.fontColor)
        }

        return view
    }

    override fun buildList(list: SettingsBuilder): SettingsBuilder {
        // Read synchronously while the list is being built, so the switch starts in the stored
        // state.
        val allowAutoPlay = sharedPreferencesHandler
            .allowAutoPlay
            .blockingGet() as Boolean

        // Each switch change starts a write whose errors are swallowed by onErrorComplete; the
        // subscription is not kept, and the switch is not reset if the write fails.
        return list.addRow()
            .setTitle(translator["SETTINGS_AUTOPLAY_TOGGLE_LABEL"])
            .hasArrow(false)
            .setSwitchState(allowAutoPlay)
            .setSwitchChangeListener { _, isChecked ->
                sharedPreferencesHandler.setAllowAutoPlay(
                    isChecked
                ).onErrorComplete().subscribe()
            }
            .build()
    }
}
