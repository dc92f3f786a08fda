/*
 * Supplies the TV-program variant of the series episode card. It sets a fixed card size from
 * dimension resources and builds a view holder from the series_episode_card layout. The holder's
 * accessors hand the base presenters the cover, title, markers, progress and icon views. Binding
 * and click handling come from ProgramSeriesCardPresenter and SeriesCardPresenter, so this class
 * only decides layout and size.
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
 * Series episode card for TV programs.
 */
public class ProgramSeriesA1CardPresenter extends ProgramSeriesCardPresenter<ProgramSeriesA1CardPresenter.ViewHolder> {
    /**
     * Resources.getDimension returns the dimension as a float, already converted to pixels for the
     * current display.
     */
    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.series_episode_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.series_episode_card_height);
    }

    public ProgramSeriesA1CardPresenter(Context context) {
        super(context);
    }

    /**
     * Inflates with attachToRoot false, so the parent's layout params apply while the list
     * attaches the view itself. The parent's context is used for inflation.
     */
    @Override
    public ProgramSeriesA1CardPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.series_episode_card, parent, false);
        return new ProgramSeriesA1CardPresenter.ViewHolder(view);
    }

    /**
     * Non-static inner class, so each holder is tied to the presenter instance that created it.
     * Views are looked up once in the constructor, and binding code reuses these references
     * instead of searching the view tree again.
     */
    public class ViewHolder extends ProgramSeriesCardPresenter.ViewHolder {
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
         * Not part of the overridden holder contract, so only callers that know the concrete A1
         * holder type can reach the icons container.
         */
        public OrderedIconsContainer getIconsContainer() {
            return iconsContainer;
        }
    }
}
