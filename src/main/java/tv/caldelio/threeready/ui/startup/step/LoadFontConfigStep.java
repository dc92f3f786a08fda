/*
 * Loads the font configs on an IO thread. On the main thread, it hands them to the font styleist,
 * tells the activity, and finishes. A failure is logged as a warning and the step still finishes,
 * so startup continues without these font configs.
 */
package tv.caldelio.threeready.ui.startup.step;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.ConfigHandler;
import tv.caldelio.threeready.api.config.model.local.FontConfig;
import tv.caldelio.threeready.api.config.model.local.FontStyleist;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.startup.StepCallback;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.startup.Step;

/**
 * Loads the font configs.
 */
public class LoadFontConfigStep implements Step {

    private static final String TAG = LoadConfigStep.class.getCanonicalName();

    /**
     * Set in onSubscribe so that cancel can dispose the pending request.
     */
    private Disposable disposable;

    @Override
    public void execute(StepCallback stepCallback) {
        ConfigHandler configHandler = Components.get(ConfigHandler.class);
        configHandler.getFontConfigs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FontConfig[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(FontConfig[] fontConfigs) {
                        // The fonts are stored before the activity is told they are loaded.
                        Components.get(FontStyleist.class).setFontConfigs(fontConfigs);
                        Components.get(Navigator.class).getActivity().onFontConfigsLoaded();

                        stepCallback.onFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "Failed to load translations", e);
                        // onFinished rather than onFailed lets the startup flow move on to the
                        // next step.
                        stepCallback.onFinished();
                    }
                });
    }

    @Override
    public void cancel() {
        RxUtils.disposeSafely(disposable);
    }
}
