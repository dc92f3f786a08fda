/*
 * Presents a broadcast as a portrait TV-movie card with the A1 portrait layout and size. It does
 * not override the fallback cover, so the landscape default from BroadcastCardPresenter applies.
 * Unlike the portrait broadcast card, the title is not toggled on cover load.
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
 * Class that represents a card presenter for a portrait tv movie A1 card.
 */
public class TvMovieA1PortraitCardPresenter extends BroadcastCardPresenter<BroadcastCardPresenter.ViewHolder, Broadcast> {

    public TvMovieA1PortraitCardPresenter(Context context) {
        super(context);
    }

    /**
     * The nested ViewHolder returned here is a subtype of BroadcastCardPresenter.ViewHolder, which
     * matches the declared holder type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.vod_a1_portrait_card, container, false);
        return new ViewHolder(view);
    }

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.vod_a1_portrait_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.vod_a1_portrait_card_height);
    }

    /**
     * This class's own ViewHolder shadows the inherited name inside the class body.
     */
    protected static class ViewHolder extends BroadcastCardPresenter.ViewHolder {
        private TextView titleView;
        private ImageView coverView;
        private ContentMarkersView contentMarkers;
        private ProgressIndicatorView progressIndicatorView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.movie_a1_portrait_title);
            coverView = view.findViewById(R.id.movie_a1_portrait_cover);
            contentMarkers = view.findViewById(R.id.movie_a1_portrait_content_marker);
            // Must be present in the layout because the shared bookmark binding uses it without a
            // null check.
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
         * No icons container in this layout; onUnbindHolder checks for null before hiding icons.
         */
        @Override
        public OrderedIconsContainer getIconsContainer() {
            return null;
        }
    }
}
