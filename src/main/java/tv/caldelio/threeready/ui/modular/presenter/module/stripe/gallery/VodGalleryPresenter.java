/*
 * Binds a single VOD item to a gallery card. Binding fills the card's text, rating, play icon and
 * markers, and on phones makes the cover and details area open the detail page. Buttons are built
 * from the item's play options and from holder.bookmark. loadBookmark fetches that bookmark on an
 * IO thread, stores it on the holder and rebuilds the buttons on the main thread. That order
 * matters: the watch button shows Resume with a progress bar only once the bookmark is already on
 * the holder when updateButtons runs.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devs.vectorchildfinder.VectorChildFinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.playback.generic.options.VodPlayOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.VodOrderedIconsTypeHandler;

/**
 * Presenter that represents a vod item useful for gallery a1 card ui.
 */
public class VodGalleryPresenter extends BaseGalleryItemPresenter<VodGalleryPresenter.ViewHolder, VodItem> {
    /**
     * Log tag for bookmark load failures in loadBookmark.
     */
    private static final String TAG = VodGalleryPresenter.class.getName();

    protected VodGalleryPresenter(Context context) {
        super(context);
    }

    @Override
    public VodGalleryPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller attaches
        // the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_a1_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, VodGalleryPresenter.ViewHolder holder, VodItem vod) {
        super.onBindHolder(moduleConfig, holder, vod);

        // Card taps are wired only on phones; on tablets the same navigation comes from the More
        // info button added in updateButtons.
        if (DeviceUtils.isPhone(context)) {
            holder.coverImage.setOnClickListener(view -> showDetailPage(vod));
            holder.detailsContainer.setOnClickListener(view -> showDetailPage(vod));
        }

        updateTitle(holder, vod);
        updateSubtitle(holder, vod);
        updateInfoRow(holder, vod);
        updateImdbRating(holder, vod.getId());
        updatePlayIcon(holder, vod);
        updateContentMarkers(holder, vod);
    }

    /**
     * Opens the movie detail page and logs a click under "button_more_info", the same track id
     * used by the tablet More info button.
     */
    private void showDetailPage(VodItem vod) {
        navigator.showVodMovieDetailPage(vod);
        Event event = new Event<>(ApplicationEvent.ButtonClick);
        event.addDetail(ApplicationDetail.TrackId, "button_more_info");
        Log.event(event);
    }

    @Override
    void updateIcons(ViewHolder holder, VodItem vodItem) {
        holder.orderedIconsContainer.update(VodOrderedIconsTypeHandler.class, vodItem);
    }

    @Override
    protected void updateButtons(VodGalleryPresenter.ViewHolder holder, VodItem vod) {
        // Layouts without an action container get no buttons at all, and the purchase options and
        // play icon refresh below are skipped too.
        if (holder.actionContainer == null) {
            return;
        }

        ArrayObjectAdapter buttons = new ArrayObjectAdapter();
        // Only the first play option is used; with no options there is no watch button, though
        // purchase buttons can still be added.
        List<PlayOption> playOptions = VodPlayOption.generatePlayOptions(vod);
        if (!playOptions.isEmpty()) {
            ActionButtonModel.Builder watchButton = new ActionButtonModel.Builder()
                    .trackId("button_watch")
                    .clickListener(() -> navigator.showPlayer(playOptions.get(0)));

            String buttonText;
            // Resume needs a loaded bookmark that reports progress; a missing bookmark falls back
            // to Play. Progress is position over duration, e.g. 1200 / 4800 gives a bar at 0.25.
            if (holder.bookmark != null && holder.bookmark.isInProgress()) {
                buttonText = translator.get("SCREEN_DETAIL_RESUME_BUTTON");
                float progress = (float) holder.bookmark.getPosition() / holder.bookmark.getDuration();
                watchButton.setProgress(progress);
            } else {
                buttonText = translator.get("SCREEN_DETAIL_PLAY_BUTTON");
            }

            watchButton.text(buttonText);
            buttons.add(watchButton.build());
        }

        // purchase buttons
        RentAndSubscriptionButtonsBuilder.generatePurchaseButton(buttons,
                vod,
                translator,
                () -> navigator.showRentOptionPage(vod, false),
                () -> navigator.showBuyOptionPage(vod, false),
                () -> navigator.showServiceSelectionPage(vod));

        // Refreshes the play icon together with the buttons, so it matches the same play options.
        updatePlayIcon(holder, vod);
        // The More info button goes last, after the watch and purchase buttons, and only on
        // tablets.
        if (DeviceUtils.isTablet(context)) {
            addMoreInfoButton(buttons, vod);
        }

        updateActionButtons(holder, buttons);
    }

    private void addMoreInfoButton(ArrayObjectAdapter buttons, VodItem vod) {
        buttons.add(new ActionButtonModel.Builder()
                .text(translator.get("SCREEN_DETAIL_MORE_INFO_BUTTON"))
                .trackId("button_more_info")
                .isSecondaryButton(true)
                .clickListener(() -> navigator.showVodMovieDetailPage(vod))
                .build());
    }

    /**
     * Recolours the two named paths of the play vector with the layout's background and icon
     * colours, then shows the icon wired to the first play option. The icon is hidden when the
     * item has no play options, and holders without a play icon are left alone.
     */
    protected void updatePlayIcon(ViewHolder holder, VodItem vod) {
        if (holder.playIcon != null) {
            List<PlayOption> playOptions = VodPlayOption.generatePlayOptions(vod);
            if (!playOptions.isEmpty()) {
                VectorChildFinder vectorChild = new VectorChildFinder(context,
                        R.drawable.ic_play_with_background, holder.playIcon);

                ViewUtils.changeDrawableFillColor(vectorChild.findPathByName("play_bg"),
                        layoutConfig.getBackgroundColor());

                ViewUtils.changeDrawableFillColor(vectorChild.findPathByName("play"),
                        layoutConfig.getIconColor());

                holder.playIcon.setVisibility(View.VISIBLE);
                // The tap both starts playback and logs a "button_watch" click, matching the track
                // id of the watch button.
                holder.playIcon.setOnClickListener(view -> {
                    navigator.showPlayer(playOptions.get(0));
                    Event event = new Event<>(ApplicationEvent.ButtonClick);
                    event.addDetail(ApplicationDetail.TrackId, "button_watch");
                    Log.event(event);
                });
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the bookmark on an IO thread and handles it on the main thread. The subscription is
     * kept on the holder so it can be cancelled. Every emitted bookmark replaces holder.bookmark
     * and rebuilds the buttons. On error the buttons are still built from whatever holder.bookmark
     * already holds, which gives Play when it is null.
     */
    @Override
    protected void loadBookmark(ViewHolder holder, VodItem vodItem) {
        Components.get(UserAccountHandler.class).getVodBookmark(vodItem, null)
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
                        updateButtons(holder, vodItem);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e(TAG, "Error: ", error);
                        updateButtons(holder, vodItem);
                    }
                });
    }

    @Override
    public float getCardWidth() {
        return 0;
    }

    @Override
    public float getCardHeight() {
        return 0;
    }

    /**
     * Adds no fields; the views and bookmark come from the base holder.
     */
    public class ViewHolder extends BaseGalleryItemPresenter.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
