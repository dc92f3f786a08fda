/*
 * Shows only a favorite heart for a TV series, decided asynchronously. init adds nothing
 * synchronously, so the handler's subject has no value until the first favorite result arrives on
 * the main thread; a false result emits an empty list and hides the container. A failed check is
 * only logged: nothing is emitted, the container keeps no views and its completion callback never
 * runs.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered detail icon actions from a TV series.
 */
@SuppressWarnings("WeakerAccess, RedundantSuppression")
public class TvSeriesOrderedIconsTypeHandler extends BaseOrderedIconsTypeHandler<TvSeries> {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.view.ordered.icons.TvSeriesOrderedIconsTypeHandler";

    @Override
    void init(TvSeries tvSeries) {
        Components.get(UserAccountHandler.class).isFavorite(tvSeries.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .firstOrError()
                        .subscribe(
                                isFavorite -> add(1, R.drawable.ico_heart, isFavorite),
                                throwable -> Log.d(TAG, "Failed to check if the item [" + tvSeries.getId() + "] is favorite", throwable)
                        );
    }
}
