/*
 * Shows only a favorite heart for a VOD series, taken from the first value of an asynchronous
 * favorite check delivered on the main thread. Nothing is added synchronously, so the container
 * sees no list until that value arrives. A false value emits an empty list and hides the
 * container, and a failed check is logged without any emission.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;

public class VodSeriesGalleryOrderedIconsTypeHandler extends BaseOrderedIconsTypeHandler<VodSeries> {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.view.ordered.icons.VodSeriesGalleryOrderedIconsTypeHandler";

    @Override
    void init(VodSeries vodSeries) {
        Components.get(UserAccountHandler.class).isFavorite(vodSeries.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .firstOrError()
                        .subscribe(
                                isFavorite -> add(1, R.drawable.ico_heart, isFavorite),
                                throwable -> Log.d(TAG, "Failed to check if the item [" + vodSeries.getId() + "] is favorite", throwable)
                        );
    }
}
