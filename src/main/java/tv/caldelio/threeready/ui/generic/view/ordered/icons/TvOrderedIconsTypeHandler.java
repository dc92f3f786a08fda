/*
 * Adds a favorite heart to the parent's catchup and recording icons. The parent's adds emit
 * synchronously. The favorite check runs on the io scheduler, and its first result is delivered on
 * the main thread, where add emits a second list. At priority 2 the heart sorts between catchup
 * and recording icons. A failed check is only logged, leaving the first list in place.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered detail icon actions from a broadcast.
 */
@SuppressWarnings("WeakerAccess, RedundantSuppression")
public class TvOrderedIconsTypeHandler extends TvBaseOrderedIconsTypeHandler {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.view.ordered.icons.TvOrderedIconsTypeHandler";

    @Override
    void init(Broadcast broadcast) {
        super.init(broadcast);

        Components.get(UserAccountHandler.class).isFavorite(broadcast.getId(), broadcast.getSeriesId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .firstOrError()
                .subscribe(
                        isFavorite -> add(2, R.drawable.ico_heart, isFavorite),
                        throwable -> Log.d(TAG, "Failed to check if the item [" + broadcast.getId() + "] is favorite", throwable)
                );
    }
}
