/*
 * Builds the landscape A1 broadcast card. Its width and height come from dimension resources, and
 * it inflates the A1 layout into a holder that passes the title, cover, content-marker, icon and
 * progress views to the shared binding in BroadcastCardPresenter. Title formatting, bookmark
 * progress and click navigation come from BroadcastCardPresenter; this class adds no behaviour of
 * its own.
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
import tv.caldelio.threeready.ui.generic.view.RoundedCornerImageView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;

/**
 * Class which represents a card presenter for broadcast A1.
 */
public class BroadcastA1CardPresenter<THolder extends BroadcastA1CardPresenter.ViewHolder>
        extends  BroadcastCardPresenter<THolder, Broadcast> {
    /**
     * Resources.getDimension returns the size in pixels for the current display density, so the
     * card size follows the device configuration.
     */
    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.broadcast_a1_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.broadcast_a1_card_height);
    }

    public BroadcastA1CardPresenter(Context context) {
        super(context);
    }

    @Override
    public THolder onCreateViewHolder(ViewGroup container) {
        // attachToRoot is false so the list container adds the view itself, while the container
        // still supplies the layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.broadcast_a1_card, container, false);
        // The A1 ViewHolder is always built here and cast unchecked to THolder, so a subclass that
        // binds THolder to a subtype must override this method to create that subtype.
        return (THolder) new ViewHolder(view);
    }

    /**
     * Public and static so other presenters, such as the season-episode card, can use it as their
     * THolder bound without an enclosing instance.
     */
    public static class ViewHolder extends BroadcastCardPresenter.ViewHolder {
        private TextView titleView;
        private RoundedCornerImageView coverView;
        private ContentMarkersView contentMarkersView;
        private OrderedIconsContainer orderedIconsContainer;
        private ProgressIndicatorView progressIndicatorView;

        public ViewHolder(View view) {
            super(view);

            // All five views are looked up once per holder. The shared bookmark binding calls
            // getProgressIndicator without a null check, so broadcast_a1_card must contain the
            // progress view.
            titleView = view.findViewById(R.id.broadcast_a1_title);
            coverView = view.findViewById(R.id.broadcast_a1_cover);
            contentMarkersView = view.findViewById(R.id.broadcast_a1_content_marker);
            orderedIconsContainer = view.findViewById(R.id.broadcast_a1_icons);
            progressIndicatorView = view.findViewById(R.id.broadcast_a1_progress);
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
            return contentMarkersView;
        }

        @Override
        public OrderedIconsContainer getIconsContainer() {
            return orderedIconsContainer;
        }

        @Override
        public ProgressIndicatorView getProgressIndicator() {
            return progressIndicatorView;
        }
    }
}
