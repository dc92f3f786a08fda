/*
 * Shows a favorite heart at priority 1 and 4K and 8K badges at priority 2 for a VOD item. The
 * badges are added synchronously and form the first emission. The favorite result arrives later on
 * the main thread and emits again, and sorting then puts the heart ahead of the badges. Both
 * badges appear if both flags are true, since their resource ids differ.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;

/**
 * Handles ordered detail icon actions from a VOD item.
 */
@SuppressWarnings("WeakerAccess, RedundantSuppression")
public class VodOrderedIconsTypeHandler extends BaseOrderedIconsTypeHandler<VodItem> {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.view.ordered.icons.VodOrderedIconsTypeHandler";

    @Override
    void init(VodItem vodItem) {
        Components.get(UserAccountHandler.class).isFavorite(vodItem.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .firstOrError()
                .subscribe(
                        isFavorite -> add(1, R.drawable.ico_heart, isFavorite),
                        throwable -> Log.d(TAG, "Failed to check if the item [" + vodItem.getId() + "] is favorite", throwable)
                );
        add(2, R.drawable.ic_4k, vodItem.is4K());
        add(2, R.drawable.ic_8k, vodItem.is8K());
    }
}
