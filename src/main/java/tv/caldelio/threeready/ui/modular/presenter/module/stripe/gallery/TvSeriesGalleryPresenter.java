/*
 * Binds a TV series into a gallery card: rating, info row, a subtitle and action buttons, and on
 * phones taps on the cover or details open the detail page. Buttons depend on the episode on
 * offer. updateButtons loads the full series on an io thread, where selectEpisode picks an episode
 * and marks it current. Back on the main thread, that episode's bookmark is loaded, and each
 * bookmark emission rebuilds the buttons. The chosen episode lives in presenter fields shared by
 * every holder, so picking it and reading episodeId are done together under the presenter lock.
 * Disposables kept on each holder cancel older loads when a card is rebound.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.playback.generic.options.BroadcastPlayOption;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.TvSeriesOrderedIconsTypeHandler;

public class TvSeriesGalleryPresenter  extends BaseGalleryItemPresenter<TvSeriesGalleryPresenter.ViewHolder, TvSeries> {

    /**
     * Used as the log tag when an episode filter throws.
     */
    private static final String TAG = "tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery.TvSeriesGalleryPresenter";

    /**
     * Used with filterEpisodes to pick the earliest-starting match.
     */
    private final Comparator<Broadcast> startTimeAscending = Comparator.comparingLong(Broadcast::getStart);

    /**
     * Used with filterEpisodes to pick the latest-starting match.
     */
    private final Comparator<Broadcast> startTimeDescending = (o1, o2) -> Long.compare(o2.getStart(), o1.getStart());


    /**
     * These fields are shared by every card this presenter binds; they are written during
     * selectEpisode on the io thread.
     */
    int episodeNumber;
    int seasonNumber;
    String episodeId;

    public TvSeriesGalleryPresenter(Context context) {
        super(context);
    }

    @Override
    public TvSeriesGalleryPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.gallery_a1_card, parent, false);
        return new TvSeriesGalleryPresenter.ViewHolder(view);
    }

    @Override
    public void onBindHolder(ModuleConfig module, TvSeriesGalleryPresenter.ViewHolder holder, TvSeries item) {
        super.onBindHolder(module, holder, item);

        updateImdbRating(holder, item.getSeriesId());

        updateInfoRow(holder, item);

        // Buttons arrive asynchronously, after the rest of the card has been bound.
        updateButtons(holder, item);

        // Only phones get these tap targets; tablets get a More info button from addActionButtons
        // instead.
        if (DeviceUtils.isPhone(context)) {
            holder.coverImage.setOnClickListener(v -> showDetailPage(item.getId()));
            holder.detailsContainer.setOnClickListener(v -> showDetailPage(item.getId()));
        }
    }

    private void showDetailPage(String id) {
        navigator.showTvSeriesDetailPage(id);

        // Logged with the same track id as the tablet More info button.
        Event event = new Event<>(ApplicationEvent.ButtonClick);
        event.addDetail(ApplicationDetail.TrackId, "button_more_info");
        Log.event(event);
    }

    @Override
    void updateIcons(TvSeriesGalleryPresenter.ViewHolder holder, TvSeries programItem) {
        holder.orderedIconsContainer.update(TvSeriesOrderedIconsTypeHandler.class, programItem);
    }

    @Override
    protected void updateButtons(ViewHolder holder, TvSeries tvSeries) {
        // Layouts without an action container skip the series load, so the current-episode
        // subtitle is not set by this path either.
        if (holder.actionContainer == null) {
            return;
        }

        // Cancels the load for whatever series this holder showed before, so a late result cannot
        // land on the wrong card.
        RxUtils.disposeSafely(holder.loadSeriesInfoDisposable);

        Components.get(TvHandler.class).getTvSeries(tvSeries.getId(), false)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(series -> {
                    // Picks the episode before setCurrentEpisode uses episodeId; if no rule
                    // matches, episodeId stays null.
                    synchronized (TvSeriesGalleryPresenter.this) {
                        selectEpisode(series);
                        series.setCurrentEpisode(episodeId, null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggedSingleConsumer<CompleteTvSeries<? extends Broadcast>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so the next updateButtons call or onUnbindHolder can dispose it.
                        holder.loadSeriesInfoDisposable = d;
                    }

                    @Override
                    public void onSuccess(CompleteTvSeries<? extends Broadcast> series) {
                        // If no episode became current, loadBookmark returns at once and no
                        // buttons are built.
                        loadBookmark(holder, series.getCurrentEpisode(), tvSeries.getId());
                        updateSubtitle(holder, series);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure to load the series shows the generic error.
                        Components.get(Navigator.class).showGenericError(e);
                    }
                });
    }

    @Override
    protected void updateSubtitle(ViewHolder holder, TvSeries tvSeries) {
        // For a VOD series with a current episode, the subtitle shows that episode's title with
        // season and episode; otherwise the base subtitle logic runs after the view is hidden.
        if (tvSeries instanceof CompleteVodSeries) {
            VodItem vodItem = ((CompleteVodSeries) tvSeries).getCurrentEpisode();
            if (vodItem == null || vodItem.getSeriesId() == null) {
                holder.subTitle.setVisibility(View.GONE);
                super.updateSubtitle(holder, tvSeries);
            } else {
                holder.subTitle.setText(vodItem.getTitleWithSeasonEpisode(translator, vodItem.getTitle(), " "));
                holder.subTitle.setVisibility(View.VISIBLE);
            }
        } else {
            super.updateSubtitle(holder, tvSeries);
        }
    }

    /**
     * Buttons are added in this order: watch or resume, subscription buttons, then More info on
     * tablets. With a null item, only the tablet button remains. updateActionButtons always runs,
     * so earlier buttons are replaced.
     */
    private void addActionButtons(ViewHolder holder, Broadcast item, String moreInfoId) {
        ArrayObjectAdapter info = new ArrayObjectAdapter();
        if (item != null) {
            List<PlayOption> playOptions = BroadcastPlayOption.generatePlayOptions(item, holder.bookmark, null);
            if (!playOptions.isEmpty()) {
                ActionButtonModel.Builder button = new ActionButtonModel.Builder()
                        .trackId("button_watch")
                        .clickListener(() -> navigator.showPlayer(playOptions.get(0)));

                String resumeText;
                if (holder.bookmark != null && holder.bookmark.isInProgress()) {
                    resumeText = translator.get("SCREEN_DETAIL_RESUME_BUTTON");
                    // The progress is a fraction of the duration, so position 600 of duration 2400
                    // gives 0.25.
                    button.setProgress((float) holder.bookmark.getPosition() / holder.bookmark.getDuration());
                } else {
                    resumeText = translator.get("SCREEN_DETAIL_PLAY_BUTTON");
                }

                button.text(resumeText + " " + item.getTitleWithSeasonEpisode(translator, "", ""));
                info.add(button.build());
            }

            // The two callbacks differ only in the boolean passed to showServiceSelectionPage.
            RentAndSubscriptionButtonsBuilder.generateSubscribeButton(info, item, translator,
                    () -> navigator.showServiceSelectionPage(item, false),
                    (() -> navigator.showServiceSelectionPage(item, true)));
        }

        if (DeviceUtils.isTablet(context)) {
            addMoreInfoButton(info, moreInfoId);
        }

        updateActionButtons(holder, info);
    }

    private void addMoreInfoButton(ArrayObjectAdapter info, String tvSeriesId) {
        info.add(new ActionButtonModel.Builder()
                .text(translator.get("SCREEN_DETAIL_MORE_INFO_BUTTON"))
                .trackId("button_more_info")
                .isSecondaryButton(true)
                .clickListener(() -> navigator.showTvSeriesDetailPage(tvSeriesId))
                .build());
    }

    /**
     * Priority order: the bookmark-based pick first, then the latest aired subscribed episode, the
     * latest aired unsubscribed one, the earliest future subscribed one, the earliest future
     * unsubscribed one, and finally the series' first episode. The reset at the start stops a pick
     * from another series from carrying over. Later rules run only while episodeId is still null.
     */
    private void selectEpisode(CompleteTvSeries<? extends Broadcast> tvSeries) {
        setEpisode(0, 0, null);
        selectNextEpisodeToLastBookmarked(tvSeries);

        // Episode was not selected select first not future episode user is subscribed to
        if (episodeId == null) {
            // Last aired episode, user is subscribed to.
            Broadcast lastAired = filterEpisodes(tvSeries,
                    broadcast -> !broadcast.isFuture() && broadcast.isSubscribed(), startTimeDescending);

            if (lastAired != null) {
                setEpisode(lastAired.getEpisodeNumber(), lastAired.getSeasonNumber(), lastAired.getId());
                return;
            }

            // Last aired episode, user is not subscribed to.
            Broadcast notSubscribed = filterEpisodes(tvSeries,
                    broadcast -> !broadcast.isFuture() && !broadcast.isSubscribed(), startTimeDescending);


            if (notSubscribed != null) {
                setEpisode(notSubscribed.getEpisodeNumber(), notSubscribed.getSeasonNumber(), notSubscribed.getId());
                return;
            }

            // First future episode user is subscribed to.
            Broadcast nextEpisode = filterEpisodes(tvSeries,
                    item -> item.isFuture() && item.isSubscribed(), startTimeAscending);

            if (nextEpisode != null) {
                setEpisode(nextEpisode.getEpisodeNumber(), nextEpisode.getSeasonNumber(), nextEpisode.getId());
                return;
            }

            // First future episode user is not subscribed to.
            Broadcast next = filterEpisodes(tvSeries,
                    item -> item.isFuture() && !item.isSubscribed(), startTimeAscending);

            if (next != null) {
                setEpisode(next.getEpisodeNumber(), next.getSeasonNumber(), next.getId());
                return;
            }

            // No future episode to subscribe to select first of first season.
            ContentItem first = tvSeries.getFirstEpisode();
            if (first != null) {
                setEpisode(first.getEpisodeNumber(), first.getSeasonNumber(), first.getId());
            }
        }
    }

    /**
     * Null numbers are stored as 0.
     */
    private void setEpisode(Integer episode, Integer season, String episodeId) {
        episodeNumber = episode == null ? 0 : episode;
        seasonNumber = season == null ? 0 : season;
        this.episodeId = episodeId;
    }

    /**
     * Scans every episode of every season, keeps those the predicate accepts, sorts them and
     * returns the first, or null if none match. If the predicate throws, that episode counts as a
     * non-match. For example, aired subscribed starts 100, 300 and 200 sorted descending give the
     * 300 episode.
     */
    private Broadcast filterEpisodes(CompleteTvSeries<? extends Broadcast> tvSeries, Predicate<Broadcast> predicate, Comparator<Broadcast> comparator) {
        List<Broadcast> result = new ArrayList<>();
        for (Season<? extends Broadcast> season : tvSeries.getSeasons()) {
            for (Broadcast broadcast : season.getEpisodes()) {
                try {
                    if (predicate.test(broadcast)) {
                        result.add(broadcast);
                    }
                } catch (Throwable ex) {
                    // We should not crash if the filter throws an exception by accessing
                    // the episode model methods because of missing or invalid data.
                    // Just ignore the exception and continue with the next episode.
                    Log.e(TAG, "Failed to evaluate episode filter", ex);
                }
            }
        }

        if (!result.isEmpty()) {
            result.sort(comparator);
            return result.get(0);
        }

        return null;
    }

    /**
     * Walks seasons and episodes from last to first, blocking on each bookmark, so it must run off
     * the main thread; here it runs on the io thread before the series result reaches the main thread.
     */
    private void selectNextEpisodeToLastBookmarked(CompleteTvSeries<? extends Broadcast> tvSeries) {
        // The iterators start past the end, so the walk runs from the last season and last episode
        // backwards.
        ListIterator<? extends Season<? extends Broadcast>> seasonIt = tvSeries.getSeasons().listIterator(tvSeries.getSeasons().size());

        while (seasonIt.hasPrevious()) {
            Season season = seasonIt.previous();
            ListIterator<Broadcast> episodeIt = season.getEpisodes().listIterator(season.getEpisodes().size());
            while (episodeIt.hasPrevious()) {
                Broadcast episode = episodeIt.previous();
                // Blocks for the first bookmark emission of each episode, which is why this must
                // run off the main thread.
                Bookmark bookmark = Components.get(UserAccountHandler.class).getBroadcastBookmark(episode, PlaybackType.ReplayTv)
                        .blockingFirst();
                if (bookmark.isInProgress()) {
                    // Episode is in progress, select it.
                    setEpisode(episode.getEpisodeNumber(), season.getSeasonNumber(), episode.getId());
                    return;
                } else if (bookmark.getPosition() > 0) {
                    // Only watched until now

                    // Select next episode
                    episodeIt.next();
                    seasonIt.next();
                    if (episodeIt.hasNext()) {
                        Broadcast next = episodeIt.next();
                        setEpisode(next.getEpisodeNumber(), season.getSeasonNumber(), next.getId());
                    } else if (seasonIt.hasNext()) {
                        Season<? extends Broadcast> nextSeason = seasonIt.next();
                        // Nothing is set when the next season lists no episodes yet.
                        if (!nextSeason.getEpisodes().isEmpty()) {
                            Broadcast next = nextSeason.getEpisodes().get(0);
                            setEpisode(next.getEpisodeNumber(), nextSeason.getSeasonNumber(), next.getId());
                        }
                    }
                    // Returns even when nothing was set, leaving episodeId null so the
                    // selectEpisode fallbacks run.
                    return;
                }
            }
        }

        // No bookmark had a position, so the numbers are zeroed and episodeId keeps the null set
        // by selectEpisode.
        episodeNumber = 0;
        seasonNumber = 0;
    }

    /**
     * Disposing first means only the most recently requested episode's bookmark can drive the
     * buttons; each emission replaces holder.bookmark and rebuilds them.
     */
    protected void loadBookmark(ViewHolder holder, Broadcast item, String contentItemId) {
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);

        if (item == null) {
            return;
        }

        Components.get(UserAccountHandler.class).getBroadcastBookmark(item, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggedConsumer<Bookmark>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        holder.loadBookmarkDisposable = d;
                    }

                    @Override
                    public void onNext(Bookmark bookmark) {
                        holder.bookmark = bookmark;

                        addActionButtons(holder, item, contentItemId);
                    }
                });
    }

    @Override
    protected void loadBookmark(ViewHolder holder, TvSeries model) {
        // No bookmark for series.
    }

    @Override
    public void onUnbindHolder(TvSeriesGalleryPresenter.ViewHolder holder) {
        super.onUnbindHolder(holder);
        // Stops a pending series load from binding into a holder that is being recycled.
        RxUtils.disposeSafely(holder.loadSeriesInfoDisposable);
    }

    @Override
    public float getCardHeight() {
        return 0.0F;
    }

    @Override
    public float getCardWidth() {
        return 0.0F;
    }

    public class ViewHolder extends BaseGalleryItemPresenter.ViewHolder {

        /**
         * Subscription of the series load started by updateButtons for this card.
         */
        Disposable loadSeriesInfoDisposable;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
