/*
 * Shows the language settings page: three arrow rows that open the menu, audio and subtitle
 * language pages, followed by an accessibility switch bound to the stored accessibility flag.
 */
package tv.caldelio.threeready.ui.settings.fragments

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler
import tv.caldelio.threeready.ui.settings.SettingsBuilder

class SettingsLanguageFragment : SettingsBaseListFragment() {
    private val sharedPreferencesHandler = Components.get(SharedPreferencesHandler::class.java)

    public override fun getTitle(): String {
        return translator["SETTINGS_LANGUAGE"]
    }

    override fun buildList(list: SettingsBuilder): SettingsBuilder {
        list.addRow()
            .setTitle(translator["SETTINGS_MENU_LANGUAGE"])
            .setTargetFragment(SettingsMenuLanguageFragment::class.java)
            .hasArrow(true)
            .build()

        // Read synchronously before the rows are added, so the switch starts in the stored state.
        val accessibility = sharedPreferencesHandler
            .accessibility
            .blockingGet() as Boolean

        // Each build returns the same builder, so the next addRow continues the chain; toggling
        // the last row's switch writes the new value and ignores any write error.
        list.addRow()
            .setTitle(translator["SETTINGS_AUDIO_LANGUAGE"])
            .setTargetFragment(SettingsAudioLanguageFragment::class.java)
            .hasArrow(true)
            .build()

            .addRow()
            .setTitle(translator["SETTINGS_SUBTITLES_LANGUAGE"])
            .setTargetFragment(SettingsSubtitlesLanguageFragment::class.java)
            .hasArrow(true)
            .build()

            .addRow()
            .setTitle(translator["SETTINGS_LANGUAGE_ACCESSIBILITY"])
            .hasArrow(false)
            .setSwitchState(accessibility)
            .setSwitchChangeListener { _, isChecked ->
                sharedPreferencesHandler.setAccessibility(isChecked).onErrorComplete().subscribe()
            }
            .build()

        return list
    }
}
