/*
 * Renders a VOD item as an A1 portrait card, with its size taken from the A1 portrait dimensions
 * and its title, cover, content markers and progress views bound through the nested holder. The
 * title text is shown only when the cover fails to load, and the portrait fallback drawable stands
 * in for a missing cover.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;

/**
 * Presenter for A1 portrait card.
 */
public class VodA1PortraitCardPresenter
        extends VodCardPresenter<VodA1PortraitCardPresenter.ViewHolder, VodItem> {

    @Override
    public float getCardWidth() {
        // getDimension returns pixels, so the card size follows the device density.
        return context.getResources().getDimension(R.dimen.vod_a1_portrait_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.vod_a1_portrait_card_height);
    }

    public VodA1PortraitCardPresenter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false resolves the layout's own layout parameters
        // against it without adding the view to it.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.vod_a1_portrait_card, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected int getFallbackCover() {
        return R.drawable.portrait_movie_fallback;
    }

    @Override
    protected void onCoverLoadFailed(ViewHolder holder) {
        // With no artwork, the title is made visible to identify the item; a successful load hides
        // it again, which matters when a holder is reused.
        holder.titleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCoverLoadSuccess(ViewHolder holder) {
        holder.titleView.setVisibility(View.GONE);
    }

    /**
     * VodA2PortraitCardPresenter also binds its own layout through this holder, so every such
     * layout must contain these IDs; findViewById returns null for any that is missing.
     */
    protected static class ViewHolder extends VodCardPresenter.ViewHolder {
        private TextView titleView;
        private ImageView coverView;
        private ContentMarkersView contentMarkers;
        private ProgressIndicatorView progressIndicatorView;

        public ViewHolder(View view) {
            super(view);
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
    }
}
