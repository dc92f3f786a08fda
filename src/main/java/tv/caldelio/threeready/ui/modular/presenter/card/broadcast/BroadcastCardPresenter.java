/*
 * Holds the binding shared by all broadcast cards. On bind it formats the title, then starts an
 * asynchronous bookmark lookup whose result fills the holder's progress indicator. On unbind it
 * hides icons and cancels that lookup. Clicks are routed to recording, episode, series or program
 * detail pages depending on the broadcast's state. Each holder stores its own bookmark
 * subscription, so every bind must be matched by an unbind or a later bind that disposes it.
 * Subclasses supply only the layout, the size and the concrete views.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.broadcast;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.ContentCardPresenter;

public abstract class BroadcastCardPresenter<THolder extends BroadcastCardPresenter.ViewHolder, TItem extends Broadcast>
        extends ContentCardPresenter<THolder, TItem> {

    /**
     * Uses the runtime class, so log lines name the concrete card presenter rather than this base
     * class.
     */
    private final String TAG = BroadcastCardPresenter.this.getClass().getCanonicalName();

    protected BroadcastCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onViewHolderCreated(THolder holder, RecyclerView.RecycledViewPool sharedPool) {
        super.onViewHolderCreated(holder, sharedPool);
    }

    @Override
    protected void updateTitle(THolder holder, TItem broadcast) {
        // Series broadcasts get season and episode numbering, and a blank episode title falls back
        // to the series title. For example, an empty title with series title "Show" formats "Show"
        // with the season/episode text, joined by a single space.
        if (broadcast.getSeriesId() != null) {
            String title = StringUtils.isBlank(broadcast.getTitle()) ? broadcast.getSeriesTitle() : broadcast.getTitle();
            holder.getTitleView().setText(broadcast.getTitleWithSeasonEpisode(translator, title, " "));
        } else {
            super.updateTitle(holder, broadcast);
        }
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, THolder holder, TItem broadcast) {
        super.onBindHolder(moduleConfig, holder, broadcast);
        // Runs after the base bind so the title, cover and markers are already set when the
        // bookmark lookup starts.
        updateOrderedIcons(holder, broadcast);
        updateBroadcastBookmark(holder, broadcast);
    }

    private void updateOrderedIcons(THolder holder, TItem broadcast) {
    }

    private void updateBroadcastBookmark(THolder holder, TItem broadcast) {
        // Cleared first so a recycled holder does not keep showing the previous broadcast's
        // progress while the new bookmark loads or if the load fails.
        holder.getProgressIndicator().reset();

        // Cancels any lookup still running for this holder, so a late result for an earlier
        // broadcast cannot overwrite this one.
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);
        // The lookup runs on the IO scheduler and is delivered on the main thread because it
        // updates views. On error it only logs, so the indicator stays in its reset state.
        holder.loadBookmarkDisposable = Components.get(UserAccountHandler.class).getBroadcastBookmark(broadcast, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookmark -> {
                            holder.getProgressIndicator().setProgressData(bookmark);
                        },
                        error -> Log.e(TAG, "Failed to retrieve bookmark for broadcast [" + broadcast.getId() + "]", error));

        // Set after subscribing; observeOn posts delivery to the main thread, so the listener is
        // in place before any bookmark arrives. The visibility flag is ignored and the markers are
        // recomputed in full.
        holder.getProgressIndicator().setProgressListener(isVisible -> updateContentMarkers(holder, broadcast));
    }

    @Override
    public void onUnbindHolder(ModuleConfig moduleConfig, THolder holder) {
        super.onUnbindHolder(moduleConfig, holder);
        // Portrait holders return null here, so the guard is required.
        if (holder.getIconsContainer() != null) {
            holder.getIconsContainer().hideAllIcons();
        }
        // Without this, a subscription could outlive the binding and write into a holder already
        // reused for another item.
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);
    }

    @Override
    public void onClicked(ModuleConfig moduleConfig, THolder holder, TItem broadcast) {
        super.onClicked(moduleConfig, holder, broadcast);

        // Checked first, so a past Recording opens the recording page even when it is also an
        // episode.
        boolean recorded = broadcast instanceof Recording && broadcast.isPast();
        // For example, an episode that is recorded and lies in the future opens the episode page,
        // while the same episode without a recording opens the series page focused on it.
        boolean scheduledRecording = broadcast.isRecorded() && broadcast.isFuture();

        if (recorded) {
            navigator.showRecordingDetailPage((Recording) broadcast);
            return;
        }

        if (broadcast.isEpisode()) {
            if (scheduledRecording) {
                navigator.showTvEpisodeDetailPage(broadcast);
            } else {
                navigator.showTvSeriesDetailPageForEpisode(broadcast, false, true);
            }
        } else {
            // Non-episode broadcasts open the tv program detail page.
            navigator.showProgramDetailPage(broadcast, true);
        }
    }

    /**
     * Landscape default; portrait presenters override it.
     */
    @Override
    protected int getFallbackCover() {
        return R.drawable.landscape_fallback;
    }

    @Override
    public long getStableId(Broadcast broadcast) {
        // Objects.hash accepts nulls and gives an int widened to long; for example, a null id and
        // a null program id give 31 * (31 + 0) + 0 = 961. Different pairs can collide.
        return Objects.hash(broadcast.getId(), broadcast.getProgramId());
    }

    protected abstract static class ViewHolder extends ContentCardPresenter.ViewHolder {

        /**
         * Package-private so the bind and unbind code above can replace and dispose it; at most
         * one bookmark load is active per holder.
         */
        Disposable loadBookmarkDisposable;

        public ViewHolder(View view) {
            super(view);
        }

        public abstract OrderedIconsContainer getIconsContainer();

        /**
         * Must not return null, because the bookmark binding dereferences it without checking.
         */
        public abstract ProgressIndicatorView getProgressIndicator();
    }
}
