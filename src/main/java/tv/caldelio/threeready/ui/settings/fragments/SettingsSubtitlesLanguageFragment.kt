/*
 * Builds the subtitle settings list: a switch that turns subtitles on or off and, only while they
 * are on, the configured languages with a check mark on the preferred one. Toggling the switch
 * saves the flag and then rebuilds the adapter data, so the language rows appear or disappear.
 * Choosing a language saves it and then reloads the fragments in the back stack and the current
 * content fragment. Both kinds of save subscription are kept in one CompositeDisposable, which is
 * cleared in onDestroy.
 */
package tv.caldelio.threeready.ui.settings.fragments

import io.reactivex.rxjava3.disposables.CompositeDisposable

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.AppConfig
import tv.caldelio.threeready.api.config.model.language.Language
import tv.caldelio.threeready.api.config.model.language.LanguageSettings
import tv.caldelio.threeready.api.generic.helper.LocaleUtils
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.settings.SettingsBuilder

/**
 * Settings page for showing the subtitles language options.
 *
 */
class SettingsSubtitlesLanguageFragment : SettingsBaseListFragment() {

    /**
     * The same handler serves the blocking read of the subtitle flag and both asynchronous saves.
     */
    private val sharedPreferencesHandler: SharedPreferencesHandler =
        Components.get(SharedPreferencesHandler::class.java)

    private val compositeDisposable = CompositeDisposable()

    public override fun getTitle(): String {
        return translator["SETTINGS_SUBTITLES_LANGUAGE"]
    }

    /**
     * Each call reads the current preferences again, so a rebuild after a save shows the new
     * state.
     */
    public override fun buildList(list: SettingsBuilder): SettingsBuilder {
        // blockingGet holds the calling thread until the stored flag has been read.
        val subtitlesEnabled =
            sharedPreferencesHandler.isSubtitlesEnabled().blockingGet()

        // Show the enable/disable subtitles option.
        list.addRow()
            .setTitle(translator["SETTINGS_ENABLE_SUBTITLES"])
            .setRefreshableItem(true)
            .setSwitchState(subtitlesEnabled)
            .setSwitchChangeListener { _, isChecked ->
                compositeDisposable.add(
                    sharedPreferencesHandler.enableSubtitles(isChecked)
                        .subscribe { buildAdapterData() }
                )
            }.build()

        // show available languages only if subtitles are enabled.
        if (subtitlesEnabled) {
            // The !! below throws if subtitles are enabled but the app config has no subtitle
            // language settings.
            val subtitlesLanguageSettings =
                Components.get(AppConfig::class.java).subtitlesLanguageSettings

            // List primary languages.
            buildPrimaryLanguages(
                list,
                subtitlesLanguageSettings!!
            )
        }

        return list
    }

    /**
     * Build List word primary languages
     */
    private fun buildPrimaryLanguages(
        list: SettingsBuilder,
        settings: LanguageSettings
    ) {
        // Title
        list.buildEmptyItem()
            .buildCaptionItem(translator["SETTINGS_LANGUAGE_SUBTITLE_PREFERRED"])

        // initialize current preferred subtitle language
        val preferredSubtitle = LocaleUtils.getPreferredSubtitleLanguage()

        // Language list items
        settings.languages.forEach { language: Language ->
            list.addRow()
                .setTitle(translator["SETTINGS_LANGUAGE_" + language.name])
                .hasCheckMark(preferredSubtitle == language.name)
                .setClickListener {
                    // The save completes asynchronously, and only then are the pages refreshed.
                    compositeDisposable.add(
                        sharedPreferencesHandler.savePreferredSubtitleLanguage(language.name)
                            .subscribe {
                                // The refresh comes after the save so that the reloaded pages read
                                // the newly stored language.
                                refreshPages()
                            }
                    )
                }.build()
        }
    }

    /**
     * Refresh all screens in the back stack and the current content page.
     */
    private fun refreshPages() {
        // Reloads the back-stack screens first and then the page currently shown as content.
        ViewUtils.reloadAllFragmentsFromBackStack()
        val contentFragment =
            Components.get(Navigator::class.java).contentFragment
        // When there is no content fragment, the reload is skipped.
        contentFragment?.reloadFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any save that is still pending, so its refresh callback does not run after the
        // fragment is destroyed.
        compositeDisposable.clear()
    }

}
