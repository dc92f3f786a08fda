/*
 * Lists each configured language as a row and puts a check mark on the one matching the current
 * app language. Choosing a row saves that language and reruns the translations step. It then
 * rebuilds this menu, the back-stack fragments and the current content fragment. Pending save
 * subscriptions live in a composite disposable that is cleared in onDestroy.
 */
package tv.caldelio.threeready.ui.settings.fragments;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.api.config.model.language.LanguageSettings;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.startup.StepCallback;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.settings.SettingsBuilder;
import tv.caldelio.threeready.ui.startup.step.LoadTranslationsStep;

/**
 * Fragment to handle the language change within the app.
 */
public class SettingsMenuLanguageFragment extends SettingsBaseListFragment {

    private final SharedPreferencesHandler sharedPreferencesHandler = Components.get(SharedPreferencesHandler.class);

    /**
     * Holds the save subscriptions started by selectLanguage so that onDestroy can dispose them.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    SettingsBuilder buildList(SettingsBuilder builder) {
        LanguageSettings languageSettings = Components.get(LanguageSettings.class);
        String currentAppLanguage = LocaleUtils.getApplicationLanguage();

        // Each row title key is "SETTINGS_LANGUAGE_" plus the language name, so a language named X
        // uses key SETTINGS_LANGUAGE_X. The check mark compares that same name with the
        // application language.
        for (Language language : languageSettings.getLanguages()) {
            builder.addRow()
                    .setTitle(translator.get("SETTINGS_LANGUAGE_" + language.getName()))
                    .hasCheckMark(currentAppLanguage.equals(language.getName()))
                    .setClickListener(view -> selectLanguage(language))
                    .build();
        }

        return builder;
    }

    @Override
    String getTitle() {
        return translator.get("SETTINGS_MENU_LANGUAGE");
    }

    private void selectLanguage(Language language) {
        // onErrorComplete turns a failed save into completion, so refreshPages runs even when the
        // language could not be stored.
        compositeDisposable.add(sharedPreferencesHandler.saveSelectedAppLanguage(language.getName())
                .onErrorComplete()
                .subscribe(this::refreshPages)
        );
    }

    private void refreshPages() {
        Navigator navigator = Components.get(Navigator.class);

        // With no attached activity, the generic error is shown, and its retry action calls
        // refreshPages again.
        if (getActivity() != null) {
            // Runs the translations step directly, outside the startup flow. It reads the language
            // just saved, and its disposable is not added to compositeDisposable.
            new LoadTranslationsStep().execute(new StepCallback() {
                @Override
                public void onFinished() {
                    // The reload order is: this menu first, then every fragment on the back stack,
                    // then the content fragment if there is one.
                    updateMenu();

                    ViewUtils.reloadAllFragmentsFromBackStack();
                    if (navigator.getContentFragment() != null) {
                        navigator.getContentFragment().reloadFragment();
                    }
                }

                @Override
                public void onFailed() {
                    // Failure offers a retry that repeats the whole refresh, including loading the
                    // translations.
                    navigator.showGenericError(SettingsMenuLanguageFragment.this::refreshPages);
                }
            });
        } else {
            navigator.showGenericError(this::refreshPages);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing pending saves stops a late completion from refreshing pages after this
        // fragment is destroyed.
        compositeDisposable.clear();
    }
}
