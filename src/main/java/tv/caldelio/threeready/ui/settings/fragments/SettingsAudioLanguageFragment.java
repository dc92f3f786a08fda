/*
 * Lists the audio languages from the app config under a caption and puts a check on the one
 * matching the current preferred language. Tapping a language saves it as the preference, then
 * calls refreshPages, which reloads through ViewUtils and the Navigator's content fragment. Save
 * subscriptions are kept in a CompositeDisposable that is cleared when the fragment is destroyed.
 */
package tv.caldelio.threeready.ui.settings.fragments;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.settings.SettingsBuilder;

public class SettingsAudioLanguageFragment extends SettingsBaseListFragment {
    private final SharedPreferencesHandler sharedPreferencesHandler = Components.get(SharedPreferencesHandler.class);

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    String getTitle() {
        return translator.get("SETTINGS_AUDIO_LANGUAGE");
    }

    @Override
    SettingsBuilder buildList(SettingsBuilder builder) {
        AppConfig appConfig = Components.get(AppConfig.class);
        buildAudioLanguage(builder, appConfig);
        return builder;
    }

    private void buildAudioLanguage(SettingsBuilder builder, AppConfig appConfig) {
        String preferredLanguage = LocaleUtils.getPreferredAudioLanguage();

        builder.buildCaptionItem(translator.get("SETTINGS_LANGUAGE_AUDIO_PREFERRED"));

        // Each language name serves both as the translation key suffix (for example "EN" gives
        // "SETTINGS_LANGUAGE_EN") and as the stored preference compared with preferredLanguage.
        // onErrorComplete turns a failed save into completion, so the reload still runs and no
        // error reaches the subscribe that has no error handler.
        for (Language language : appConfig.getAudioLanguageSettings().getLanguages()) {
            builder.addRow()
                    .setTitle(translator.get("SETTINGS_LANGUAGE_" + language.getName()))
                    .hasCheckMark(preferredLanguage.equals(language.getName()))
                    .setClickListener(v -> compositeDisposable.add(
                            sharedPreferencesHandler.savePreferredAudioLanguage(language.getName())
                                    .onErrorComplete()
                                    .subscribe(this::refreshPages)))
                    .build();
        }
    }

    private void refreshPages() {
        Navigator navigator = Components.get(Navigator.class);
        ViewUtils.reloadAllFragmentsFromBackStack();
        if (navigator.getContentFragment() != null) {
            navigator.getContentFragment().reloadFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes pending saves so their reload does not run after destruction.
        compositeDisposable.clear();
    }
}
