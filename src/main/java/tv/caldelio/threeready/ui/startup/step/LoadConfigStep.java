/*
 * Loads the app config on an IO thread and falls back to the offline config if loading fails. On
 * the main thread, it then registers the config and its sub-configs as components, so later code
 * can fetch each one by type. It also tells the activity that layout and API config are loaded,
 * sets the time format, stores the UI update time and updates the soft internet check interval.
 * Only after all that does it finish. The startup-completed flag is cleared first, and cancel
 * disposes the pending request.
 */
package tv.caldelio.threeready.ui.startup.step;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.ConfigHandler;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.startup.StepCallback;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.TimeBombAndMaintenanceModeSupport;
import tv.caldelio.threeready.ui.internet.SoftInternetChecker;
import tv.caldelio.threeready.ui.startup.Step;

public class LoadConfigStep implements Step {
    static final String TAG = "tv.caldelio.threeready.ui.startup.step.LoadConfigStep";

    /**
     * Assigned in onSubscribe and disposed by cancel; it is null if cancel runs before
     * subscription.
     */
    Disposable disposable;

    @Override
    public void execute(StepCallback stepCallback) {
        // Fire-and-forget: neither the result nor an error of this save is observed.
        // StartupCompletedStep sets the flag back to true.
        Components.<SharedPreferencesHandler>get(SharedPreferencesHandler.class).setStartupCompleted(false).subscribe();
        ConfigHandler configHandler = Components.get(ConfigHandler.class);

        configHandler.getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // Fall back to the offline config when the config can't be loaded.
                .onErrorResumeNext(error -> configHandler.getOfflineConfig())
                .subscribe(new SingleObserver<Config>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(Config config) {
                        Navigator navigator = Components.get(Navigator.class);

                        // Other code looks these up by type, for example ContentConfig in the
                        // settings menu and LanguageSettings in the translations step. Registering
                        // them before onFinished makes them available to later steps.
                        Components.registerInstance(config);
                        Components.registerInstance(config.getApiConfig());
                        Components.registerInstance(config.getApiConfig().getRoutes());
                        Components.registerInstance(config.getContentConfig());
                        Components.registerInstance(config.getFeatureControl());
                        Components.registerInstance(config.getLayoutConfig());
                        Components.registerInstance(config.getAppConfig());
                        Components.registerInstance(config.getAppConfig().getLocaleSettings());
                        Components.registerInstance(config.getAppConfig().getEpgSettings());
                        Components.registerInstance(config.getAppConfig().getLanguageSettings());
                        Components.registerInstance(config.getAppConfig().getPlayerSettings());
                        Components.registerInstance(config.getAppConfig().getSearchSettings());
                        Components.registerInstance(config.getAppConfig().getMiscellaneousSettings());
                        Components.registerInstance(config.getAppConfig().getPinSettings());
                        Components.registerInstance(config.getAppConfig().getAuthConfig());
                        Components.registerInstance(config.getAppConfig().getChromeCastConfig());
                        // The activity callbacks run only after every part of the config has been
                        // registered.
                        navigator.getActivity().onLayoutConfigLoaded(navigator.getActivity());

                        navigator.getActivity().onApiConfigLoaded();

                        TimeBombAndMaintenanceModeSupport.setTimeFormat(config.getAppConfig().getLocaleSettings().getTimeFormat());

                        // Stores the current wall-clock time in milliseconds as the last UI update
                        // time, again without observing the result.
                        Components.get(SharedPreferencesHandler.class).setLastUiUpdateTime(System.currentTimeMillis()).subscribe();

                        SoftInternetChecker.Companion.updateInterval();
                        stepCallback.onFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Could not load the config.", e);
                        // Reached only when the online config and the offline fallback both fail.
                        // onFailed makes the startup flow cancel this step.
                        stepCallback.onFailed();
                    }
                });
    }

    @Override
    public void cancel() {
        // disposable may still be null here if the request never subscribed.
        RxUtils.disposeSafely(disposable);
    }
}
