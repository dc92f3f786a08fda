/*
 * Builds a landscape TV-movie card. The landscape cover is drawn blurred with an overlay on top,
 * and a separate unblurred portrait image is loaded into its own view. Binding runs the shared
 * broadcast binding first, then loads the portrait poster. Unbinding hides the overlay again, and
 * updateCover shows it once a new cover is requested.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.broadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.BlurTransformation;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.generic.view.RoundedCornerView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;

/**
 * Class which represents the tv movie landscape card A1 view.
 */
public class TvMovieA1LandscapeCardPresenter extends BroadcastCardPresenter<TvMovieA1LandscapeCardPresenter.ViewHolder, Broadcast> {

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.vod_a1_landscape_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.vod_a1_landscape_card_height);
    }

    public TvMovieA1LandscapeCardPresenter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.vod_a1_landscape_card, container, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, ViewHolder holder, Broadcast broadcast) {
        super.onBindHolder(moduleConfig, holder, broadcast);
        // Runs after the shared bind, so the blurred cover request and the poster request are both
        // started for the same broadcast.
        updatePoster(holder, broadcast);
    }

    @Override
    protected void onCoverLoadFailed(ViewHolder holder) {
        super.onCoverLoadFailed(holder);

        // Restore full opacity when the cover failed to load.
        holder.getCoverView().setAlpha(1f);
    }

    @Override
    public void onUnbindHolder(ModuleConfig moduleConfig, ViewHolder holder) {
        super.onUnbindHolder(moduleConfig, holder);
        // Hidden on unbind so a recycled holder shows no overlay until updateCover sets it visible
        // again.
        holder.getCoverOverlayView().setVisibility(View.GONE);
    }

    @Override
    protected void updateCover(ViewHolder holder, Broadcast broadcast) {
        // Overrides the default cover loading: the Broadcast is passed straight to Glide and
        // blurred through BlurTransformation. The fallback is used both while loading and on
        // error, and clearOnDetach clears the request when the view leaves the window.
        Glide.with(context)
                .load(broadcast)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(context)))
                .placeholder(getFallbackCover())
                .error(getFallbackCover())
                .into(holder.getCoverView())
                .clearOnDetach();
        holder.getCoverOverlayView().setVisibility(View.VISIBLE);
    }

    /**
     * Uses no transformation, placeholder or error drawable, unlike the blurred cover, and also
     * clears itself when the view detaches.
     */
    protected void updatePoster(ViewHolder holder, Broadcast broadcast) {
        Glide.with(context)
                .load(broadcast)
                .into(holder.getCoverPortraitView()).clearOnDetach();
    }

    /**
     * Protected and static, so it is used only by this presenter and its subclasses in the package
     * hierarchy.
     */
    protected static class ViewHolder extends BroadcastCardPresenter.ViewHolder {
        private TextView titleView;
        private ImageView coverView;
        private ImageView coverPortraitView;
        private ContentMarkersView contentMarkers;
        private OrderedIconsContainer iconsContainer;
        private ProgressIndicatorView progressIndicatorView;
        private RoundedCornerView coverOverlayView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.movie_a1_landscape_title);
            coverView = view.findViewById(R.id.movie_a1_landscape_cover);
            // The portrait cover shares its id with the portrait card layouts but is looked up in
            // vod_a1_landscape_card.
            coverPortraitView = view.findViewById(R.id.movie_a1_portrait_cover);
            contentMarkers = view.findViewById(R.id.movie_a1_landscape_content_marker);
            iconsContainer = view.findViewById(R.id.episode_a1_icons_container);
            // Must be present in the layout because the shared bookmark binding uses it without a
            // null check.
            progressIndicatorView = view.findViewById(R.id.vod_episode_progress);
            // Must be present in the layout because bind and unbind change its visibility without
            // checking for null.
            coverOverlayView = view.findViewById(R.id.movie_a1_landscape_cover_overlay);
        }

        @Override
        public OrderedIconsContainer getIconsContainer() {
            return iconsContainer;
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

        @Override
        public ContentMarkersView getContentMarkerView() {
            return contentMarkers;
        }

        public RoundedCornerView getCoverOverlayView() {
            return coverOverlayView;
        }
    }
}
