/*
 * Binds a Broadcast to a gallery card and keeps its buttons in step with the user's bookmark.
 * onBindHolder runs the base binding, requests a rating, and fills the info row and action
 * buttons; on phones, tapping the cover or details opens the detail page. updateButtons and
 * updatePlayIcon both build play options from the broadcast and the bookmark held on the view
 * holder. loadBookmark fetches that bookmark off the main thread and then rebuilds both on the
 * main thread, so the play button can switch to a resume button that shows progress.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.playback.generic.options.BroadcastPlayOption;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.TvOrderedIconsTypeHandler;
import tv.caldelio.threeready.ui.playoptions.PlayOptionsManager;

public class BroadcastGalleryPresenter extends BaseGalleryItemPresenter<BroadcastGalleryPresenter.ViewHolder, Broadcast> {
    private static final String TAG = "tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery.BroadcastGalleryPresenter";


    /**
     * Disposable object which can be used to cancel the currently running api call.
     */
    private Disposable ratingDisposable;

    public BroadcastGalleryPresenter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View cardView = LayoutInflater.from(context).inflate(R.layout.gallery_a1_card, parent, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, ViewHolder holder, Broadcast broadcast) {
        super.onBindHolder(moduleConfig, holder, broadcast);
        // Episodes ask for the rating of their series, so every episode card of a series shows the
        // series rating.
        updateImdbRating(holder, broadcast.isEpisode() ? broadcast.getSeriesId() : broadcast.getId());

        updateInfoRow(holder, broadcast);
        updateButtons(holder, broadcast);


        // Only phones get tap-to-open on the cover and details. Tablets get a separate More info
        // button from updateButtons instead.
        if (DeviceUtils.isPhone(context)) {
            holder.coverImage.setOnClickListener(v -> showDetailPage(broadcast));
            holder.detailsContainer.setOnClickListener(v -> showDetailPage(broadcast));
        }
    }

    /**
     * Navigate to the detail page of the given item. And
     * log the open more info action.
     */
    private void showDetailPage(Broadcast broadcast) {
        // Episodes open their own episode page here. The tablet More info button opens the series
        // page for the episode instead.
        if (broadcast.isEpisode()) {
            navigator.showTvEpisodeDetailPage(broadcast);
        } else {
            navigator.showProgramDetailPage(broadcast, false);
        }

        // Uses the same track id as the tablet More info button, so both routes to the detail page
        // are logged alike.
        Event event = new Event<>(ApplicationEvent.ButtonClick);
        event.addDetail(ApplicationDetail.TrackId, "button_more_info");
        Log.event(event);
    }

    @Override
    void updateIcons(ViewHolder holder, Broadcast broadcast) {
        holder.orderedIconsContainer.update(TvOrderedIconsTypeHandler.class, broadcast);
    }

    @Override
    protected void updateButtons(final ViewHolder holder, Broadcast item) {
        // The button list is rebuilt from scratch on each call, so a second call after the
        // bookmark arrives replaces the buttons rather than adding to them.
        ArrayObjectAdapter buttonAdapter = new ArrayObjectAdapter();

        // Add play button.
        List<PlayOption> playOptions = BroadcastPlayOption.generatePlayOptions(item, holder.bookmark, null);
        // No play options means no play button; the subscribe and more-info buttons can still be
        // added.
        if (!playOptions.isEmpty()) {
            ActionButtonModel.Builder playButtonBuilder = new ActionButtonModel.Builder()
                    .trackId("button_watch")
                    .clickListener(() -> showPlayOptions(holder, item, playOptions));
            // Default button text
            String buttonText = translator.get("SCREEN_DETAIL_PLAY_BUTTON");

            // Search for resume option, and use that for displaying progress.
            for (PlayOption playOption : playOptions) {
                // The first resume option found sets the text and progress. Without one, the plain
                // play text and no progress are used.
                if (playOption.getType() == PlayOption.Type.REPLAY_RESUME || playOption.getType() == PlayOption.Type.RECORDING_RESUME) {
                    buttonText = translator.get("SCREEN_DETAIL_RESUME_BUTTON");
                    // Bookmark will always be set, when resume option is build.
                    playButtonBuilder.setProgress((float) holder.bookmark.getPosition() / (float) holder.bookmark.getDuration());
                    break;
                }
            }

            // Build the play button with the fetched information.
            playButtonBuilder.text(buttonText + " " + item.getTitleWithSeasonEpisode(translator, "", ""));
            buttonAdapter.add(playButtonBuilder.build());
        }

        // Generate subscribe button.
        RentAndSubscriptionButtonsBuilder.generateSubscribeButton(buttonAdapter, item, translator,
                // On subscribe click listener.
                () -> navigator.showServiceSelectionPage(item, false),
                // On show service click listener.
                () -> navigator.showServiceSelectionPage(item, true));

        // The play icon is refreshed from the same bookmark, so it stays consistent with the play
        // button.
        updatePlayIcon(holder, item);
        if (DeviceUtils.isTablet(context)) {
            addMoreInfoButton(buttonAdapter, item); // More info button.
        }

        updateActionButtons(holder, buttonAdapter);
    }

    /**
     * @param adapter The action adapter to add the button to.
     * @param item The broadcast/series to show in the detail page by the button.
     */
    private void addMoreInfoButton(ArrayObjectAdapter adapter, Broadcast item) {
        adapter.add(new ActionButtonModel.Builder()
                .text(translator.get("SCREEN_DETAIL_MORE_INFO_BUTTON"))
                .trackId("button_more_info")
                .isSecondaryButton(true)
                .clickListener(() -> {
                    // An episode opens the detail page of its series here, not the episode page
                    // used by showDetailPage.
                    if (item.isEpisode()) {
                        navigator.showTvSeriesDetailPageForEpisode(item, false, false);
                    } else {
                        navigator.showProgramDetailPage(item, false);
                    }
                })
                .build());
    }

    /**
     * Play the give model. If there is more than one choose from it shows the play option dialog.
     *
     * @param holder      The view holder of the current item.
     * @param item        The item to show the play options for.
     * @param playOptions List of options to use for playback. If only one is available it's played directly.
     */
    private void showPlayOptions(ViewHolder holder, Broadcast item, List<PlayOption> playOptions) {
        // When the manager reports more than one event, the option screen is shown whatever the
        // list holds. Otherwise the first option plays, and an empty or null list does nothing.
        if (PlayOptionsManager.getEvents(item).size() > 1) {
            navigator.showPlayOptionScreen(item);
        } else if (playOptions == null || playOptions.isEmpty()) {
            return;
        } else {
            // Play requested resource directly.
            navigator.showPlayer(playOptions.get(0));
        }
    }

    protected void updatePlayIcon(ViewHolder holder, Broadcast broadcast) {
        // Layouts without a play icon skip all of this.
        if (holder.playIcon == null) {
            return;
        }
        List<PlayOption> playOptions = BroadcastPlayOption.generatePlayOptions(broadcast, holder.bookmark, null);
        // With no play options, the icon is left as it is and gets no click listener.
        if (playOptions.isEmpty()) {
            return;
        }

        // Get the vector drawable.
        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ic_play_with_background, holder.playIcon);

        // Get the children of the vector drawable.
        VectorDrawableCompat.VFullPath playBg = vector.findPathByName("play_bg");
        // The drawable's two named paths are recoloured separately: the background with the layout
        // background colour, the glyph with the icon colour.
        VectorDrawableCompat.VFullPath play = vector.findPathByName("play");

        // Apply color mapping
        ViewUtils.changeDrawableFillColor(playBg, layoutConfig.getBackgroundColor());
        ViewUtils.changeDrawableFillColor(play, layoutConfig.getIconColor());

        holder.playIcon.setVisibility(View.VISIBLE);
        holder.playIcon.setOnClickListener(v -> {
            showPlayOptions(holder, broadcast, playOptions);

            Event event = new Event<>(ApplicationEvent.ButtonClick);
            // Logged with the same track id as the play button, since both lead to
            // showPlayOptions.
            event.addDetail(ApplicationDetail.TrackId, "button_watch");
            Log.event(event);
        });
    }

    @Override
    protected void loadBookmark(ViewHolder holder, Broadcast broadcast) {
        // The bookmark is requested on the io scheduler and delivered on the main thread, because
        // onNext touches views.
        Components.get(UserAccountHandler.class)
                .getBroadcastBookmark(broadcast, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggedConsumer<Bookmark>() {
                    @Override
                    public void onSubscribe(Disposable bookmarkDisposable) {
                        // Kept on the holder so the bookmark request can be cancelled for this
                        // card.
                        holder.loadBookmarkDisposable = bookmarkDisposable;
                    }

                    @Override
                    public void onNext(Bookmark bookmark) {
                        // Update bookmark.
                        holder.bookmark = bookmark;
                        // A newly loaded bookmark can add resume options, so the buttons and play
                        // icon are rebuilt from it.
                        updateButtons(holder, broadcast);
                        updatePlayIcon(holder, broadcast);
                    }
                });
    }

    @Override
    public void onUnbindHolder(ViewHolder holder) {
        super.onUnbindHolder(holder);
        // Cancels any rating call still running for this presenter once a card is unbound.
        RxUtils.disposeSafely(ratingDisposable);
    }

    public class ViewHolder extends BaseGalleryItemPresenter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

    }

    @Override
    public float getCardWidth() {
        // Not used.
        return 0;
    }

    @Override
    public float getCardHeight() {
        // Not used.
        return 0;
    }
}
