/*
 * Presents a detail screen for a VOD series built around the series' current episode, refreshing
 * progress, action buttons, content markers, ordered icons, info row, rating and description each
 * time an episode is shown. onBindHolder stores the holder and then calls updateEpisode, which
 * returns early until a holder has been stored. The episode's bookmark is fetched on an io thread
 * and kept on the holder, and the buttons are rebuilt once it arrives so Play can become Resume.
 * Purchase changes and favorite state arrive through subscriptions that are disposed before each
 * resubscribe, so only the latest episode drives the button row.
 */
package tv.caldelio.threeready.ui.details.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.LogExtensionsKt;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeriesExtensionsKt;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.playback.generic.options.VodPlayOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.MoreEllipseTextView;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.VodSeriesDetailsOrderedIconsTypeHandler;

public class VodSeriesDetailPresenter extends BaseSeriesDetailPresenter<VodSeriesDetailPresenter.ViewHolder, CompleteVodSeries<VodItem>> {
    private final String TAG = LogExtensionsKt.getTAG(this);

    /**
     * Resolved once when the presenter is built and used only to look up the current episode's
     * bookmark.
     */
    private final UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);

    /**
     * In-flight bookmark request, replaced on each progress refresh and disposed on unbind.
     */
    private Disposable loadBookmarkDisposable;
    /**
     * Subscription to purchase notifications for the episode last passed to updatePurchasedState.
     */
    private Disposable purchaseDisposable;
    /**
     * Most recently bound holder, which updateEpisode reads, so it stays null until onBindHolder
     * has run.
     */
    private VodSeriesDetailPresenter.ViewHolder holder;

    @Override
    protected List<View> getMostBottomViews(VodSeriesDetailPresenter.ViewHolder holder) {
        List<View> bottomViews = new ArrayList<>();
        bottomViews.add(holder.buttonContainer);
        bottomViews.add(holder.descriptionView);
        return bottomViews;
    }

    public VodSeriesDetailPresenter(Context context) {
            super(context);
        }


        @Override
        public VodSeriesDetailPresenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // Inflated without attaching, because the recycler attaches the returned item view
            // itself.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.broadcast_details_overview, viewGroup, false);
            return new VodSeriesDetailPresenter.ViewHolder(view);
        }

        @Override
        public void onBindHolder(VodSeriesDetailPresenter.ViewHolder holder, CompleteVodSeries<VodItem> completeVodSeries) {
            super.onBindHolder(holder, completeVodSeries);
            // Stored before updateEpisode, which would otherwise return on a null holder.
            this.holder = holder;
            updateEpisode(completeVodSeries, completeVodSeries.getCurrentEpisode());
        }

        /**
         * The series argument drives progress, info row and description, while the item drives
         * buttons, markers, icons and purchase state, and its series id drives the rating; a null
         * item leaves the screen unchanged.
         */
        public void updateEpisode(CompleteVodSeries<VodItem> series, VodItem item) {
        if (holder == null || item == null) {
            return;
        }
        updateProgressIndicator(holder, series);
        updateButtons(holder, item);
        updateContentMarkers(holder, item);
        updateOrderedIcons(holder, item);
        updateInfoRow(holder, series);
        updatePurchasedState(item);
        updateImdbRating(holder, item.getSeriesId());
        updateSeriesDescription(holder, series);
    }

    private void updatePurchasedState(VodItem item) {
        // Dropping the old subscription stops purchase events for a previously shown episode from
        // rebuilding the buttons.
        RxUtils.disposeSafely(purchaseDisposable);

        ChangeNotifier.observe(ChangeNotifier.purchasedUri(item.getId()))
                .subscribe(new LoggedConsumer<Integer>() {
                    // Captured here so the subscription can be disposed even before it emits
                    // anything.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        purchaseDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Integer value) {
                        // The emitted value is ignored; any purchase change just rebuilds the
                        // buttons for the captured item.
                        updateButtons(holder, item);
                    }
                });
    }

    @Override
    protected void updateButtons(VodSeriesDetailPresenter.ViewHolder holder, CompleteVodSeries<VodItem> completeVodSeries) {
        // Resolves the episode at call time, so a late bookmark result rebuilds buttons for
        // whichever episode is current by then.
        updateButtons(holder, completeVodSeries.getCurrentEpisode());
        }

        protected void updateButtons(VodSeriesDetailPresenter.ViewHolder holder, VodItem item) {
            ArrayObjectAdapter buttons = new ArrayObjectAdapter();

        // A null item returns before touching the adapter, leaving the previously shown buttons in
        // place.
        if (item == null) {
            return;
        }

        List<? extends PlayOption> playOptions = VodPlayOption.generatePlayOptions(item);

        // A watch button appears only when the item yields play options, and clicking it always
        // plays the first one.
        if (!playOptions.isEmpty()) {
            ActionButtonModel.Builder builder = new ActionButtonModel.Builder()
                    .trackId("button_watch")
                    .clickListener(() -> {
                        navigator.showPlayer(playOptions.get(0));
                    });

            String title;

            // With an in-progress bookmark the button shows the watched progress and the resume
            // label; otherwise it uses the play label.
            if (canResumeFromBookmark(holder)) {
                builder.setProgress(getProgressForActionButton(true, holder.bookmark));

                title = translator.get("SCREEN_DETAIL_RESUME_BUTTON");
            } else {
                title = translator.get("SCREEN_DETAIL_PLAY_BUTTON");
            }

            // Produces the label plus a space plus the episode title with season and episode, with
            // both extra arguments passed as empty strings.
            builder.text(title + " " + item.getTitleWithSeasonEpisode(
                    translator, "", ""));

            buttons.add(builder.build());
        }

        // Purchase buttons follow the watch button, each wired to the rent, buy or service
        // selection page for this item.
        RentAndSubscriptionButtonsBuilder.generatePurchaseButton(buttons, item, translator,
                () -> navigator.showRentOptionPage(item, false),
                () -> navigator.showBuyOptionPage(item, false),
                () -> navigator.showServiceSelectionPage(item));

        // The trailer button plays the first preview variant, cast to VodVariant.
        if (item.hasTrailer()) {
            buttons.add(new ActionButtonModel.Builder()
                    .isSecondaryButton(true)
                    .text(translator.get("SCREEN_DETAIL_TRAILER_BUTTON"))
                    .trackId("button_trailer")
                    .clickListener(() -> navigator.showTrailerPlayer(item, (VodVariant) item.getPreviewVariants().get(0)))
                    .build()
            );
        }

        // Disposes the previous favorite subscription first so a stale favorite result cannot
        // replace the button row of a newer episode.
        RxUtils.disposeSafely(favoriteDisposable);
        // After a login triggered from the favorite action, onLogin reloads the fragments and
        // rebuilds these buttons.
        updateFavorite(holder.favoriteButton, buttons, 2, item.getSeriesId(), () -> onLogin(holder, item))
                .subscribe(new LoggedConsumer<ArrayObjectAdapter>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        favoriteDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull ArrayObjectAdapter actionButtons) {
                        // Each favorite update replaces the whole row with the adapter it emits,
                        // then recalculates the bottom margin.
                        updateActionButtons(holder, actionButtons);
                        updateBottomMargin(holder);
                    }
                });
        // The row is shown right away from the local adapter rather than waiting for the favorite
        // result.
        updateActionButtons(holder, buttons);
        updateBottomMargin(holder);
    }

    private boolean canResumeFromBookmark(VodSeriesDetailPresenter.ViewHolder holder) {
        // False both before the bookmark has loaded and when the loaded bookmark is not in
        // progress.
        return holder.bookmark != null && holder.bookmark.isInProgress();
    }

    private void onLogin(VodSeriesDetailPresenter.ViewHolder holder, VodItem item) {
        // Back-stack fragments are reloaded first so they reflect the logged-in state before this
        // row is rebuilt.
        ViewUtils.reloadAllFragmentsFromBackStack();
        updateButtons(holder, item);
    }

    @Override
    protected void updateSeriesDescription(VodSeriesDetailPresenter.ViewHolder holder, CompleteVodSeries<VodItem> CompleteVodSeries) {
        if (CompleteVodSeries != null) {
            // Set description of series on area of a description.
            bindDescriptionView(holder, CompleteVodSeries);
        }
    }

    @Override
    protected void updateDescription(VodSeriesDetailPresenter.ViewHolder holder, CompleteVodSeries<VodItem> completeVodSeries) {
        // Intentionally empty, the series description is bound in updateSeriesDescription.
    }

    @Override
        protected void updateOrderedIcons(VodSeriesDetailPresenter.ViewHolder holder, CompleteVodSeries<VodItem> CompleteVodSeries) {
       // Icons follow the current episode rather than the series as a whole.
       updateOrderedIcons(holder, CompleteVodSeries.getCurrentEpisode());
        }

    @Override
    protected void updateInfoRow(VodSeriesDetailPresenter.ViewHolder holder, CompleteVodSeries<VodItem> completeVodSeries) {
        // A missing series or current episode returns early, leaving whatever the info views
        // showed before.
        if (completeVodSeries == null) {
            return;
        }
        VodItem item = completeVodSeries.getCurrentEpisode();
        if (item == null) {
            return;
        }

        String firstTwoProdCountries = null;

        // Only the first two countries are kept, so ["DE", "AT", "CH"] becomes "DE, AT".
        if (item.getProductionCountries() != null) {
            firstTwoProdCountries = TextUtils.join(", ", item.getProductionCountries().stream().limit(2).collect(Collectors.toList()));
        }

        // With countries and year the text is "DE, AT 2019", with only countries "DE, AT", with
        // only the year "2019", and with neither the view is left untouched.
        if (item.getReleaseYear() != null && firstTwoProdCountries != null) {
            String countryOfOrigin = firstTwoProdCountries + " " + item.getReleaseYear();
            holder.getCountryOfOrigin().setText(countryOfOrigin);
            holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
        } else if (item.getReleaseYear() == null && firstTwoProdCountries != null) {
            holder.getCountryOfOrigin().setText(firstTwoProdCountries);
            holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
        } else if (item.getReleaseYear() != null){
            holder.getCountryOfOrigin().setText(item.getReleaseYear());
            holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
        }

        if (item.getGenres() != null) {
            // Empty genres are dropped before taking three, so ["", "Drama", "Crime", "Comedy",
            // "War"] shows "Drama, Crime, Comedy".
            List<String> genres = item.getGenres()
                    .stream()
                    .filter(s -> !s.isEmpty())
                    .limit(3)
                    .collect(Collectors.toList());

            if (!genres.isEmpty()) {
                holder.getGenres().setText(TextUtils.join(", ", genres));
                holder.getGenres().setVisibility(View.VISIBLE);
            }
        }

        // One season gives "1 " plus the singular text, three give "3 " plus the plural text, and
        // zero sets an empty string yet still makes the view visible.
        if (completeVodSeries.getSeasons() != null) {
            int nrOfSeasons = completeVodSeries.getSeasons().size();
            String seasonString = "";
            if (nrOfSeasons == 1) {
                seasonString = nrOfSeasons + " " + translator.get("NUMBER_SEASON");
            } else if (nrOfSeasons > 1) {
                seasonString = nrOfSeasons + " " + translator.get("NUMBER_SEASONS");
            }

            holder.getDateTime().setText(seasonString);
            holder.getDateTime().setVisibility(View.VISIBLE);
        }
        // The info texts change the layout height, so the bottom margin is recalculated
        // afterwards.
        updateBottomMargin(holder);
    }

    protected void updateOrderedIcons(VodSeriesDetailPresenter.ViewHolder holder, VodItem item) {
        holder.orderedIconsContainer.update(VodSeriesDetailsOrderedIconsTypeHandler.class,  item);
    }

    @Override
     protected void updateProgressIndicator(VodSeriesDetailPresenter.ViewHolder holder, CompleteVodSeries<VodItem> series) {
        // A null series returns before any request, so the old bookmark and progress listener stay
        // in effect.
        if (series == null) {
            return;
        }

        // Disposing the previous request stops a slower bookmark from an earlier episode from
        // overwriting the holder.
        RxUtils.disposeSafely(loadBookmarkDisposable);

        // The fetch runs on an io thread and its result is delivered on the main thread, so the
        // callback may touch views directly.
        loadBookmarkDisposable = userAccountHandler.getVodBookmark(series.getCurrentEpisode(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookmark -> {
                    // The bookmark is stored before rebuilding the buttons, because
                    // canResumeFromBookmark reads it from the holder.
                    holder.bookmark = bookmark;
                    holder.progressIndicatorView.setProgressData(bookmark);
                    updateButtons(holder, series);
                }, e -> Log.e(TAG, "Failed to retrieve bookmark for vod item " +
                        "[" + series.getId() + "]", e));

        // When the indicator reports progress, the episode chosen by getEpisodeToSelect becomes
        // current and the markers and buttons follow it; a null choice changes nothing.
        holder.progressIndicatorView.setProgressListener(dataModel -> {
            VodItem nextEpisodeForDetails = CompleteVodSeriesExtensionsKt.getEpisodeToSelect(series);
            if(nextEpisodeForDetails != null) {
                series.setCurrentEpisode(nextEpisodeForDetails.getId());
                onProgress(holder, nextEpisodeForDetails);
            }
        });
    }

    @Override
    protected void updateContentMarkers(VodSeriesDetailPresenter.ViewHolder holder, CompleteVodSeries<VodItem> completeVodSeries) {
        updateContentMarkers(holder, completeVodSeries.getCurrentEpisode());
    }

    private void updateContentMarkers(VodSeriesDetailPresenter.ViewHolder holder,VodItem item) {
        holder.getContentMarkersView().showMarkers(item, ContentMarkers.TypeFilter.Details);
    }

    private void onProgress(VodSeriesDetailPresenter.ViewHolder holder, VodItem item) {
        // Refreshes only the markers, buttons and bottom margin, so the info row, icons and
        // description keep their earlier content.
        holder.getContentMarkersView().showMarkers(item, ContentMarkers.TypeFilter.Details);
        updateButtons(holder, item);
        updateBottomMargin(holder);
    }

    @Override
    public void onViewHolderCreated(VodSeriesDetailPresenter.ViewHolder holder) {
        super.onViewHolderCreated(holder);
        // findViewById yields null when the layout has no favorite button, hence the guard before
        // tinting it with the layout's font color.
        if (holder.favoriteButton != null) {
            holder.favoriteButton.setTextColor(layoutConfig.getFontColor());
        }

    }

    @Override
    public void onUnbindHolder(VodSeriesDetailPresenter.ViewHolder holder) {
        super.onUnbindHolder(holder);
        // Stops the bookmark request and purchase observation so neither updates this holder after
        // it is unbound.
        RxUtils.disposeSafely(loadBookmarkDisposable, purchaseDisposable);
    }

    /**
     * Looks up every view once at construction and exposes them to the base class through the
     * getters below.
     */
    public static class ViewHolder extends BaseSeriesDetailPresenter.ViewHolder {
        final TextView titleView;
        final TextView subtitleView;

        final ImageView coverView;
        final ImageView smallCoverView;

        final MoreEllipseTextView descriptionView;
        final RecyclerView buttonContainer;
        final ContentMarkersView contentMarkersView;

        final OrderedIconsContainer orderedIconsContainer;
        final ProgressIndicatorView progressIndicatorView;
        final TextView favoriteButton;

        /**
         * Null until the bookmark request completes; it is written on the main thread and read
         * when building the watch button.
         */
        Bookmark bookmark;

        protected ViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.detail_overview_title);
            subtitleView = itemView.findViewById(R.id.detail_overview_subtitle);
            coverView = itemView.findViewById(R.id.detail_overview_cover);
            smallCoverView = itemView.findViewById(R.id.detail_overview_small_cover);
            descriptionView = itemView.findViewById(R.id.detail_overview_description);
            buttonContainer = itemView.findViewById(R.id.detail_overview_buttons);
            contentMarkersView = itemView.findViewById(R.id.detail_overview_content_marker);
            orderedIconsContainer = itemView.findViewById(R.id.ordered_icons_container);
            progressIndicatorView = itemView.findViewById(R.id.detail_overview_progress);
            favoriteButton = itemView.findViewById(R.id.detail_favorite_button);
        }

        @Override
        public TextView getTitleView() {
            return titleView;
        }

        @Override
        public TextView getSubtitleView() {
            return subtitleView;
        }

        @Override
        public ImageView getCoverView() {
            return coverView;
        }

        @Override
        public ImageView getSmallCoverView() {
            return smallCoverView;
        }

        @Override
        public MoreEllipseTextView getDescriptionView() {
            return descriptionView;
        }

        @Override
        public RecyclerView getButtonContainer() {
            return buttonContainer;
        }

        @Override
        public ContentMarkersView getContentMarkersView() {
            return contentMarkersView;
        }
    }
}
