/*
 * Presents a broadcast as a portrait card using the portrait VOD layout and dimensions. It
 * replaces the landscape fallback cover with a portrait one. It hides the title while a cover
 * image is shown and reveals it when the cover fails to load, so the card still shows something
 * readable. The holder has no icons container and returns null for it, which the shared unbind
 * step checks before hiding icons.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.broadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;

/**
 * Class that represents a card presenter for a portrait broadcast A1 card.
 *
 */
public class BroadcastA1PortraitCardPresenter extends BroadcastCardPresenter<BroadcastA1PortraitCardPresenter.ViewHolder, Broadcast> {

    public BroadcastA1PortraitCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.vod_a1_portrait_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.vod_a1_portrait_card_height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.vod_a1_portrait_card, container, false);
        return new ViewHolder(view);
    }

    /**
     * Overrides the landscape fallback chosen in BroadcastCardPresenter so placeholders match the
     * portrait aspect.
     */
    @Override
    protected int getFallbackCover() {
        return R.drawable.portrait_fallback;
    }

    /**
     * With no cover image, the visible title is the only thing identifying the card.
     */
    @Override
    protected void onCoverLoadFailed(ViewHolder holder) {
        holder.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * On a recycled holder, whichever of these two callbacks runs last decides whether the title
     * is visible.
     */
    @Override
    protected void onCoverLoadSuccess(ViewHolder holder) {
        holder.titleView.setVisibility(View.GONE);
    }

    protected static class ViewHolder extends BroadcastCardPresenter.ViewHolder {
        /**
         * Protected rather than private so the cover callbacks above, and subclasses that reuse
         * this holder, can toggle the title directly.
         */
        protected TextView titleView;
        private ImageView coverView;
        private ContentMarkersView contentMarkers;
        private ProgressIndicatorView progressIndicatorView;

        public ViewHolder(View view) {
            super(view);
            // These ids must also exist in every layout inflated with this holder, including the
            // A2 portrait layout.
            titleView = view.findViewById(R.id.movie_a1_portrait_title);
            coverView = view.findViewById(R.id.movie_a1_portrait_cover);
            contentMarkers = view.findViewById(R.id.movie_a1_portrait_content_marker);
            progressIndicatorView = view.findViewById(R.id.vod_progress);
        }

        @Override
        public TextView getTitleView() {
            return titleView;
        }

        @Override
        public ImageView getCoverView() {
            return coverView;
        }

        @Override
        public ContentMarkersView getContentMarkerView() {
            return contentMarkers;
        }

        @Override
        public ProgressIndicatorView getProgressIndicator() {
            return progressIndicatorView;
        }

        /**
         * Portrait cards carry no icons container; onUnbindHolder checks for null before hiding
         * icons.
         */
        @Override
        public OrderedIconsContainer getIconsContainer() {
            return null;
        }
    }

}
