/*
 * Pairs a fully loaded series with the bookmark of its selected episode, so one stream value can
 * carry both to the main thread.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.VodItem;

record SeriesWithBookmark(CompleteVodSeries<? extends VodItem> completeVodSeries, Bookmark bookmark) {
}
