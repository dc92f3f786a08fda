/*
 * Finds the Language for the stored app language and loads its translations, falling back to the
 * offline translations. On success it stores them in the translator under the current application
 * language, then checks for time bomb or maintenance mode against the registered ApiConfig. The
 * step runs in the startup flow and again from the language settings screen. Any failure is
 * logged, and the step still finishes.
 */
package tv.caldelio.threeready.ui.startup.step;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.ConfigHandler;
import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.api.config.model.language.LanguageSettings;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.startup.StepCallback;
import tv.caldelio.threeready.api.translation.Translations;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.generic.TimeBombAndMaintenanceModeSupport;
import tv.caldelio.threeready.ui.startup.Step;

/**
 * Loads the translations, falling back to the offline translations.
 */

public class LoadTranslationsStep implements Step {
    protected static final String TAG = "tv.caldelio.threeready.ui.startup.step.LoadTranslationsStep";

    protected Disposable disposable;

    @Override
    public void execute(StepCallback stepCallback) {
        ConfigHandler configHandler = Components.get(ConfigHandler.class);

        // blockingGet waits on the calling thread. If reading the preference fails, the fixed code
        // "et" is used instead.
        String languageCode = Components.get(SharedPreferencesHandler.class)
                .getSelectedAppLanguage()
                .onErrorResumeWith(Single.just("et"))
                .blockingGet();
        // LanguageSettings must already be registered as a component, as LoadConfigStep does.
        Language language = Components.get(LanguageSettings.class).getLanguage(languageCode);

        configHandler.getTranslations(language)
                .onErrorResumeWith(configHandler.getOfflineTranslations(language))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Translations>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(Translations translations) {
                        // The map holds one entry, keyed by the current application language, with
                        // the loaded key-to-text map as its value.
                        Map<String, Map<String, String>> translationLanguage = new HashMap<>();
                        translationLanguage.put(LocaleUtils.getApplicationLanguage(), translations.getTranslations());

                        Components.get(Translator.class).setTranslations(translationLanguage);
                        // The check runs only after the new translations are set.
                        TimeBombAndMaintenanceModeSupport.checkForTimeBombOrMaintenanceMode(Components.get(ApiConfig.class));
                        stepCallback.onFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "Failed to load translations", e);
                        // setTranslations is skipped, but the step reports finished so callers
                        // carry on.
                        stepCallback.onFinished();
                    }
                });
    }

    @Override
    public void cancel() {
        RxUtils.disposeSafely(disposable);
    }
}
