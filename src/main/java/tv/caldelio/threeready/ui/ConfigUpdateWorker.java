package tv.caldelio.threeready.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.ConfigHandler;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.generic.TimeBombAndMaintenanceModeSupport;

/**
 * Worker which handles get config call
 * and repeats itself automatically after configUpdateInterval.
 */
public class ConfigUpdateWorker extends Worker {
    public static final String TAG = "tv.caldelio.threeready.ui.ConfigUpdateWorker";
    private Disposable disposable;
    private int configUpdateRetryCounter = 1;

    /**
     * Number of times the get config call should be retried
     * if an error has been received.
     */
    private static final int CONFIG_UPDATE_RETRY_NUMBER = 3;
    private static final int REFRESH_PERIOD_RANGE_MAX = 5;
    private static final int REFRESH_PERIOD_RANGE_MIN = -5;
    private final static String REFRESH_PERIOD = "refresh_period";

    /**
     * Refresh period for the config.
     */
    private final long configUpdateInterval;

    /**
     * Create the worker for fetching the config.
     * @param appContext The application context.
     * @param params Worker input parameters.
     */
    public ConfigUpdateWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
        // Defaults to one day when the request carries no refresh period, so a worker enqueued
        // without input data still reschedules itself daily.
        configUpdateInterval = params.getInputData().getLong(REFRESH_PERIOD, TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Create a worker request for the config fetching.
     * @param duration The duration in milliseconds when it should fetch the config.
     * @return The work request to fetch the config.
     */
    public static OneTimeWorkRequest createWorkRequest(long duration) {
        // Adjust the refresh period with a random [-5, 5]%.
        long delay = duration + (REFRESH_PERIOD_RANGE_MIN +
                (int) (Math.random() * (REFRESH_PERIOD_RANGE_MAX - REFRESH_PERIOD_RANGE_MIN + 1))) * duration / 100;

        // The jittered duration is only the initial delay; the stored refresh period stays the
        // configured value, so each run jitters the original period. Example: 86,400,000 ms with
        // a -3% draw gives 83,808,000 ms. The factor is a uniform integer from -5 to 5.
        return new OneTimeWorkRequest.Builder(ConfigUpdateWorker.class)
                .setInputData(new Data.Builder().putLong(REFRESH_PERIOD, duration).build())
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        makeGetConfigCall();

        // The next run is scheduled right after the call is started, not after it finishes; the
        // config request runs asynchronously and can still be pending when success is returned.
        OneTimeWorkRequest workRequest = createWorkRequest(configUpdateInterval);
        // REPLACE under the fixed TAG keeps only one pending config update, so repeated scheduling
        // never stacks workers.
        WorkManager.getInstance(getApplicationContext())
                .enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, workRequest);

        return Result.success();
    }

    /**
     * Make the get config call to the backend.
     */
    private void makeGetConfigCall() {
        // Dispose existing disposable before request.
        RxUtils.disposeSafely(disposable);

        Components.get(ConfigHandler.class)
                .getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Config>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(@NonNull Config config) {
                        // A success resets the retry budget so a later failure gets the full
                        // number of attempts again.
                        configUpdateRetryCounter = 1;

                        // Check if new values for maintenance mode and time bomb date are available.
                        try {
                            // Failures from this check are swallowed so they never count as a
                            // config error or trigger a retry.
                            TimeBombAndMaintenanceModeSupport.checkForTimeBombOrMaintenanceMode(config.getApiConfig());
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(TAG, "Could not load the config.", e);

                        // If an error was received repeat the call, but not more than CONFIG_UPDATE_RETRY_NUMBER.
                        if (configUpdateRetryCounter < CONFIG_UPDATE_RETRY_NUMBER) {
                            configUpdateRetryCounter++;

                            makeGetConfigCall();
                        } else {
                            // Reset after the last failed attempt so the next cycle starts with a
                            // fresh budget.
                            configUpdateRetryCounter = 1;
                        }
                    }
                });
    }
}
