/*
 * Supplies the VOD variant of the series episode card. It reuses the same layout, dimensions and
 * view ids as the TV-program variant. It differs only in its parent, VodSeriesCardPresenter, which
 * sends clicks to the VOD series detail page. The holder resolves its five views once and returns
 * them through the accessors the base presenters read during binding.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.series;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.generic.view.RoundedCornerImageView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;

/**
 * Series episode card for VOD.
 */

public class VodSeriesA1CardPresenter extends VodSeriesCardPresenter<VodSeriesA1CardPresenter.ViewHolder> {
    /**
     * Width and height come from the shared series episode dimensions, converted to pixels by
     * getDimension.
     */
    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.series_episode_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.series_episode_card_height);
    }

    public VodSeriesA1CardPresenter(Context context) {
        super(context);
    }

    /**
     * The view is inflated unattached (attachToRoot false). The list attaches it later, while the
     * parent still supplies the layout params.
     */
    @Override
    public VodSeriesA1CardPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.series_episode_card, parent, false);
        return new VodSeriesA1CardPresenter.ViewHolder(view);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its presenter. Any of the
     * lookups below yields null if the layout has no view with that id.
     */
    public class ViewHolder extends VodSeriesCardPresenter.ViewHolder {
        RoundedCornerImageView coverImage;
        FontTextView title;
        ContentMarkersView contentMarkersView;
        ProgressIndicatorView progressIndicatorView;
        OrderedIconsContainer iconsContainer;

        public ViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.series_episode_cover);
            title = view.findViewById(R.id.series_episode_title);
            contentMarkersView = view.findViewById(R.id.series_episode_content_markers);
            progressIndicatorView = view.findViewById(R.id.series_episode_progress);
            iconsContainer = view.findViewById(R.id.series_episode_icons_container);
        }

        @Override
        public TextView getTitleView() {
            return title;
        }

        @Override
        public ImageView getCoverView() {
            return coverImage;
        }

        @Override
        public ContentMarkersView getContentMarkerView() {
            return contentMarkersView;
        }

        @Override
        public ProgressIndicatorView getProgressIndicatorView() {
            return progressIndicatorView;
        }

        /**
         * Extra accessor outside the overridden contract, reachable only through the concrete
         * holder type.
         */
        public OrderedIconsContainer getIconsContainer() {
            return iconsContainer;
        }
    }
}
