/*
 * Base presenter for landscape VOD cards, sized and inflated from the A1 landscape resources, with
 * a landscape fallback cover. Binding adds a bookmark request that fills the holder's progress
 * indicator and refreshes the content markers. Unbinding hides the cover overlay and the icons and
 * cancels the pending request. Subclasses pick the holder type and add portrait or episode
 * behaviour on top.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.generic.view.RoundedCornerView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;

/**
 * Presenter class for VOD A1 ( landscape card with the movie title on it )
 */
public abstract class VodLandscapeCardPresenter<THolder extends VodLandscapeCardPresenter.ViewHolder>
        extends VodCardPresenter<THolder, VodItem> {
    private static final String TAG = "tv.caldelio.threeready.ui.modular.presenter.card.vod.VodLandscapeCardPresenter";

    // Components
    private final UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);

    public VodLandscapeCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        // These sizes are kept unchanged by VodA1LandscapeCardPresenter.
        return context.getResources().getDimension(R.dimen.vod_a1_landscape_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.vod_a1_landscape_card_height);
    }

    @Override
    public THolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.vod_a1_landscape_card, viewGroup, false);
        // This is an unchecked cast: the plain ViewHolder is returned as THolder, and because of
        // erasure a mismatch only fails where a subclass-specific member is used. Any subclass
        // that declares a more specific holder type has to override this method.
        return (THolder) new ViewHolder(view);
    }

    @Override
    protected int getFallbackCover() {
        return R.drawable.landscape_fallback;
    }

    @Override
    protected void onCoverLoadFailed(THolder holder) {
        super.onCoverLoadSuccess(holder);
        holder.getCoverView().setAlpha(1f);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, THolder holder, VodItem item) {
        super.onBindHolder(moduleConfig, holder, item);
        // Runs only after the whole VodCardPresenter binding chain has completed.
        updateProgressView(holder, item);
    }

    @Override
    public void onUnbindHolder(ModuleConfig moduleConfig, THolder holder) {
        super.onUnbindHolder(moduleConfig, holder);
        // Hide overlay view.
        if (holder.getCoverOverlayView() != null) {
            holder.getCoverOverlayView().setVisibility(View.GONE);
        }
        // Hide all icons
        holder.iconsContainer.hideAllIcons();
        // Dispose loading the bookmark.
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);
    }

    /**
     * Fetch and display the bookmark for this VOD item.
     */
    private void updateProgressView(THolder holder, VodItem item) {
        // Reset comes first, so the indicator is blank for non-entitled items and while a new
        // bookmark is loading.
        holder.getProgressIndicator().reset();
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);

        if (!item.isEntitled()) {
            return;
        }

        // The returned disposable is kept on the holder so that unbind or the next bind can cancel
        // the request. Failures are only logged with the VOD ID and leave the indicator reset.
        holder.loadBookmarkDisposable = this.userAccountHandler.getVodBookmark(item, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookmark -> holder.progressIndicatorView.setProgressData(bookmark),
                        e -> Log.e(TAG, "Failed to retrieve bookmark for VOD [" + item.getId() + "]", e));

        // Each callback from the indicator recomputes the content markers for this item.
        holder.progressIndicatorView.setProgressListener(active -> updateContentMarkers(holder, item));
    }

    /**
     * Holds the landscape layout's views. The portrait cover and overlay serve
     * VodA1LandscapeCardPresenter's portrait mode and can be null in layouts lacking those IDs,
     * which is why unbind checks the overlay.
     */
    public static class ViewHolder extends VodCardPresenter.ViewHolder {
        private TextView titleView;
        private ImageView coverView;
        private ImageView coverPortraitView;
        private ContentMarkersView contentMarkers;
        /**
         * Read directly by unbind, which calls hideAllIcons without a null check, so the layout
         * must include this container.
         */
        OrderedIconsContainer iconsContainer;
        ProgressIndicatorView progressIndicatorView;
        private RoundedCornerView coverOverlayView;
        Disposable loadBookmarkDisposable;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.movie_a1_landscape_title);
            coverView = view.findViewById(R.id.movie_a1_landscape_cover);
            coverPortraitView = view.findViewById(R.id.movie_a1_portrait_cover);
            contentMarkers = view.findViewById(R.id.movie_a1_landscape_content_marker);
            iconsContainer = view.findViewById(R.id.episode_a1_icons_container);
            progressIndicatorView = view.findViewById(R.id.vod_episode_progress);
            coverOverlayView = view.findViewById(R.id.movie_a1_landscape_cover_overlay);
        }

        @Override
        public ProgressIndicatorView getProgressIndicator() {
            return progressIndicatorView;
        }

        @Override
        public TextView getTitleView() {
            return titleView;
        }

        @Override
        public ImageView getCoverView() {
            return coverView;
        }

        public ImageView getCoverPortraitView() {
            return coverPortraitView;
        }

        public RoundedCornerView getCoverOverlayView() {
            return coverOverlayView;
        }

        @Override
        public ContentMarkersView getContentMarkerView() {
            return contentMarkers;
        }
    }
}
