/*
 * Works out the longest replay window the user's purchased products allow. Building an instance
 * subscribes to the purchased product list on an io thread, maps each product to a configured day
 * count and keeps the largest in milliseconds. Success and failure both release a latch, so
 * getReplayWindow waits up to two seconds and then returns the value held; destroy ends the
 * subscription.
 */
package tv.caldelio.threeready.api.user.account;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Component;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.user.account.model.Product;

/**
 * Class to query the play window for replay content.
 * The replay window is determined by the user purchased product,
 * so this class will request all purchased products and calculate the maximum window.
 */
public class ReplayWindowInfo implements Component {
    public static int MAX_REPLAY_WINDOW = 30;

    protected static final String TAG = "tv.caldelio.threeready.api.user.account.ReplayWindowInfo";

    private static final String REPLAY_WINDOW_PREFIX = "replay_window_";
    /**
     * Serves as a one-shot latch: get blocks until the subscription calls run, and later calls
     * return at once.
     */
    private final FutureTask replayWindowLoaded = new FutureTask<>(() -> true);
    /**
     * Starts at 7 days (604,800,000 ms) and only grows: a product setting of 14 raises it to
     * 1,209,600,000 ms, while 3 leaves it unchanged.
     */
    private long replayWindow = TimeUnit.DAYS.toMillis(7);

    private final Disposable disposable = Components.get(UserAccountHandler.class)
            .getPurchasedProducts()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(productList -> {
                Map<String, String> productSettings = Components.get(AppConfig.class).getProductSettings();
                for (Product product : productList) {
                    try {
                        // The setting key is the prefix followed by the snake-case form of the
                        // product name; a missing key leaves the product out.
                        String productCodeReplayWindow = productSettings.get(REPLAY_WINDOW_PREFIX + StringUtils.camelCaseToSnakeCase(product.getName()));
                        if (productCodeReplayWindow != null) {
                            long replayWindow = TimeUnit.DAYS.toMillis(Integer.parseInt(productCodeReplayWindow));
                            if (this.replayWindow < replayWindow) {
                                this.replayWindow = replayWindow;
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric value skips only this product, and the loop goes on.
                        Log.e(TAG, "Product code replay window cannot be converted to Integer", e);
                    }
                }
                replayWindowLoaded.run();
            }, throwable -> {
                // Released on failure too, so callers are not held for the full timeout.
                replayWindowLoaded.run();
                Log.e(TAG, "Failed to retrieve purchased products", throwable);
    });

    /**
     * Get the current replay window length in milliseconds.
     * @return Replay window length in milliseconds.
     */
    public long getReplayWindow() {
        try {
            // On timeout or interruption, whatever value the loop has reached so far is returned.
            replayWindowLoaded.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Failed to wait until the replay window is loaded");
        }
        return replayWindow;
    }

    /**
     * Release all resources acquired by this instance.
     */
    public void destroy() {
        RxUtils.disposeSafely(disposable);
    }
}
