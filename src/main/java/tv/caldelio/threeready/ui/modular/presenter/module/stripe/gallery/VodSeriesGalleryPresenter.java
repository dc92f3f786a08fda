/*
 * Binds a VOD series to a gallery card by picking the episode to offer and building buttons for
 * it. Binding starts an asynchronous chain in updateButtons. On an IO thread it loads the complete
 * series, scans every episode's bookmark with blocking calls to choose the current episode, and
 * fetches that episode's bookmark. The result travels to the main thread as a SeriesWithBookmark,
 * where the title, subtitle, markers and buttons are set. The episode choice is written to
 * presenter fields that every card shares, so each choice and its use happen under the presenter's
 * lock. Each card's load is tracked in a shared CompositeDisposable and removed on unbind.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Optional;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.VodHandler;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.playback.generic.options.VodPlayOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.VodSeriesGalleryOrderedIconsTypeHandler;

/**
 * Presenter that represents a vod series useful for gallery a1 card ui.
 */
public class VodSeriesGalleryPresenter extends BaseGalleryItemPresenter<VodSeriesGalleryPresenter.ViewHolder, VodSeries> {
    /**
     * One container is shared by every holder bound through this presenter. On unbind, each holder
     * removes and cancels only its own series load.
     */
    private final CompositeDisposable loadSeriesInfoDisposables = new CompositeDisposable();

    /**
     * Selection fields shared by all cards: they are reset and filled by
     * selectNextEpisodeToLastBookmarked and read straight after, under the lock. Zero and null
     * mean no episode has been chosen.
     */
    String episodeId;
    int seasonNumber;
    int episodeNumber;


    public VodSeriesGalleryPresenter(Context context) {
        super(context);
    }

    @Override
    public VodSeriesGalleryPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_a1_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, VodSeriesGalleryPresenter.ViewHolder holder, VodSeries series) {
        super.onBindHolder(moduleConfig, holder, series);

        // On phones, card taps open the detail page using the bound series' id.
        if (DeviceUtils.isPhone(context)) {
            holder.coverImage.setOnClickListener(view -> showDetailPage(series.getId()));
            holder.detailsContainer.setOnClickListener(view -> showDetailPage(series.getId()));
        }

        // The rating is looked up by series id, not by the item id used for navigation.
        updateImdbRating(holder, series.getSeriesId());
        updateInfoRow(holder, series);
        // Title, subtitle and content markers are set only when this asynchronous load finishes.
        updateButtons(holder, series);
    }

    private void showDetailPage(String id) {
        navigator.showVodSeriesDetailPage(id);
        Event event = new Event<>(ApplicationEvent.ButtonClick);
        event.addDetail(ApplicationDetail.TrackId, "button_more_info");
        Log.event(event);
    }

    @Override
    void updateIcons(ViewHolder holder, VodSeries vodSeries) {
        holder.orderedIconsContainer.update(VodSeriesGalleryOrderedIconsTypeHandler.class, vodSeries);
    }

    @Override
    protected void updateButtons(ViewHolder holder, VodSeries vodSeries) {
        // Without an action container no series load starts, so the card keeps only what the bind
        // itself set.
        if (holder.actionContainer == null) {
            return;
        }

        // doOnSubscribe records the subscription both on the holder and in the shared container;
        // onUnbindHolder uses the holder's copy to remove, and so dispose, just this card's load.
        Components.get(VodHandler.class)
                .getVodSeries(vodSeries.getId())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                    holder.loadSeriesInfoDisposable = disposable;
                    loadSeriesInfoDisposables.add(disposable);
                })
                .concatMap(completeSeries -> {
                    // This runs before observeOn, off the main thread, and blocks on one bookmark
                    // lookup per episode. The selection fields are shared by the cards, so picking
                    // and applying the episode is done under the presenter's lock.
                    synchronized (VodSeriesGalleryPresenter.this) {
                        selectLastBookmarkedEpisode(holder, completeSeries);
                        // If no episode was found, episodeId is null.
                        completeSeries.setCurrentEpisode(episodeId);
                    }

                    // firstOrError keeps only the first bookmark emitted for the chosen episode
                    // and fails if none arrives.
                    return Components.get(UserAccountHandler.class)
                            .getVodBookmark(completeSeries.getCurrentEpisode(), null)
                            .firstOrError()
                            .map(bookmark -> new SeriesWithBookmark(completeSeries, bookmark));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((LoggedSingleConsumer<SeriesWithBookmark>) seriesWithBookmark -> {
                    // This overwrites any bookmark the episode scan stored, so the buttons reflect
                    // the chosen episode's own bookmark.
                    holder.bookmark = seriesWithBookmark.bookmark();

                    CompleteVodSeries<? extends VodItem> completeSeries = seriesWithBookmark.completeVodSeries();
                    updateTitle(holder, completeSeries);
                    updateSubtitle(holder, completeSeries);
                    updateContentMarkers(holder, completeSeries);

                    ArrayObjectAdapter buttons = new ArrayObjectAdapter();
                    VodItem currentEpisode = completeSeries.getCurrentEpisode();
                    // With no current episode, only the More info button is built.
                    if(currentEpisode != null) {
                        List<PlayOption> playOptions = VodPlayOption.generatePlayOptions(currentEpisode);
                        if (!playOptions.isEmpty()) {
                            String buttonText;
                            ActionButtonModel.Builder watchButton = new ActionButtonModel.Builder()
                                    .trackId("button_watch")
                                    .clickListener(() -> navigator.showPlayer(playOptions.get(0)));

                            // The Resume or Play choice works as in the movie card, e.g. position
                            // 600 over duration 2400 gives a 0.25 progress bar. The label then
                            // gets the episode's season and episode title appended.
                            if (holder.bookmark != null && holder.bookmark.isInProgress()) {
                                buttonText = translator.get("SCREEN_DETAIL_RESUME_BUTTON");
                                float progress = (float) holder.bookmark.getPosition() / holder.bookmark.getDuration();
                                watchButton.setProgress(progress);
                            } else {
                                buttonText = translator.get("SCREEN_DETAIL_PLAY_BUTTON");
                            }
                            watchButton.text(buttonText + " " + currentEpisode.getTitleWithSeasonEpisode(translator, "", ""));
                            buttons.add(watchButton.build());
                        }

                        RentAndSubscriptionButtonsBuilder.generatePurchaseButton(buttons,
                                currentEpisode,
                                translator,
                                () -> navigator.showRentOptionPage(currentEpisode, false),
                                () -> navigator.showBuyOptionPage(currentEpisode, false),
                                () -> navigator.showServiceSelectionPage(currentEpisode));
                    }

                    // More info is always added here, on every device. Its target is the series id
                    // when present, otherwise the item id.
                    buttons.add(new ActionButtonModel.Builder()
                            .text(translator.get("SCREEN_DETAIL_MORE_INFO_BUTTON"))
                            .trackId("button_more_info")
                            .isSecondaryButton(true)
                            .clickListener(() -> showDetailPage(Optional.ofNullable(completeSeries.getSeriesId())
                                    .orElse(completeSeries.getId())))
                            .build());

                    updateActionButtons(holder, buttons);
                });
    }

    /**
     * For a complete series whose current episode carries a series id, the subtitle shows that
     * episode's title with season and episode. Otherwise the subtitle is hidden first and the base
     * class then applies its own subtitle.
     */
    @Override
    protected void updateSubtitle(ViewHolder holder, VodSeries vodSeries) {
        if (vodSeries instanceof CompleteVodSeries) {
            VodItem currentEpisode = ((CompleteVodSeries<?>) vodSeries).getCurrentEpisode();

            if (currentEpisode != null && currentEpisode.getSeriesId() != null) {
                holder.subTitle.setText(currentEpisode.getTitleWithSeasonEpisode(translator,
                        currentEpisode.getTitle(), " "));
                holder.subTitle.setVisibility(View.VISIBLE);
            } else {
                holder.subTitle.setVisibility(View.GONE);
                super.updateSubtitle(holder, vodSeries);
            }
        } else {
            super.updateSubtitle(holder, vodSeries);
        }
    }

    /**
     * Selects the episode in progress or the one after the last watched episode.
     * If none is found, the first episode will be selected.
     */
    private void selectLastBookmarkedEpisode(ViewHolder holder, CompleteVodSeries<? extends VodItem> completeSeries) {
        // After the scan, season and episode both 0 mean nothing was chosen: either no episode had
        // a bookmark, or the last watched one was the final episode. Either way the first episode
        // is taken.
        selectNextEpisodeToLastBookmarked(holder, completeSeries);

        // Select the first episode if there are no bookmarks.
        if (episodeNumber == 0 && seasonNumber == 0) {
            ContentItem firstEpisode = completeSeries.getFirstEpisode();
            if (firstEpisode != null) {
                // Missing numbers count as 0, as in the scan.
                episodeNumber = firstEpisode.getEpisodeNumber() == null? 0 : firstEpisode.getEpisodeNumber();
                seasonNumber = firstEpisode.getSeasonNumber() != null? firstEpisode.getSeasonNumber() : 0;
                episodeId = firstEpisode.getId();
            }
        }
    }

    /**
     * Walks all episodes in season order, one blocking bookmark lookup each. An in-progress
     * episode is chosen outright, and a later in-progress one replaces it. A watched episode
     * (position above 0, not in progress) makes the following episode the choice, but only while
     * no in-progress episode has been seen. Example: E1 watched, E2 watched, E3 unwatched gives E2
     * chosen after E1, then E3 chosen after E2.
     */
    private void selectNextEpisodeToLastBookmarked(ViewHolder holder, CompleteVodSeries<? extends VodItem> completeSeries){
        // Start from the first episode.
        boolean needCurrentEpisodeData = false;
        boolean isInProgress = false;
        // The fields are shared and keep the previous card's result, so they must be cleared
        // before each scan.
        seasonNumber = 0;
        episodeNumber = 0;
        episodeId = null;
        for (Season<? extends VodItem> season : completeSeries.getSeasons()) {
            for (VodItem episode : season.getEpisodes()) {
                // blockingFirst holds this IO thread until the bookmark arrives, which is why the
                // scan runs before observeOn.
                Bookmark lastEpisodeBookmark = Components.get(UserAccountHandler.class)
                        .getVodBookmark(episode, null)
                        .blockingFirst();

                // Set by the previous episode being watched, so this one becomes the candidate
                // even if it has no bookmark.
                if (needCurrentEpisodeData) {
                    needCurrentEpisodeData = false;

                    // Select the episode after the last watched one.
                    episodeNumber = episode.getEpisodeNumber() == null? 0 : episode.getEpisodeNumber();
                    seasonNumber = season.getSeasonNumber() == null? 0 : season.getSeasonNumber();
                    episodeId = episode.getId();
                    holder.bookmark = lastEpisodeBookmark;
                }

                if (lastEpisodeBookmark.isInProgress()) {
                    // If the episode is in the progress range get it as the current one.
                    episodeNumber = episode.getEpisodeNumber() == null? 0 : episode.getEpisodeNumber();
                    seasonNumber = season.getSeasonNumber() == null? 0 : season.getSeasonNumber();
                    episodeId = episode.getId();
                    holder.bookmark = lastEpisodeBookmark;
                    isInProgress = true;
                } else if (lastEpisodeBookmark.getPosition() > 0 && !isInProgress) {
                    // If the episode is watched get the next one as current.
                    needCurrentEpisodeData = true;

                }
            }
        }

        // A flag still set here means the final episode was watched and nothing follows it.
        // Zeroing the numbers makes the caller fall back to the first episode.
        if (needCurrentEpisodeData) {
            episodeNumber = 0;
            seasonNumber = 0;
        }
    }

    @Override
    protected void loadBookmark(ViewHolder holder, VodSeries vodSeries) {
        // Do nothing the button loading handles the loading.
    }

    @Override
    public void onUnbindHolder(ViewHolder holder) {
        super.onUnbindHolder(holder);

        // This cancels the rating and bookmark loads and this holder's series load.
        RxUtils.disposeSafely(
                holder.ratingDisposable,
                holder.loadBookmarkDisposable
        );
        // Nulling the field keeps a repeated unbind from removing the subscription twice;
        // CompositeDisposable.remove also disposes it.
        if (holder.loadSeriesInfoDisposable != null) {
            loadSeriesInfoDisposables.remove(holder.loadSeriesInfoDisposable);
            holder.loadSeriesInfoDisposable = null;
        }
    }

    @Override
    public float getCardWidth() {
        return 0;
    }

    @Override
    public float getCardHeight() {
        return 0;
    }

    public class ViewHolder extends BaseGalleryItemPresenter.ViewHolder {
        /**
         * The series load of the card currently bound to this holder.
         */
        private Disposable loadSeriesInfoDisposable;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
