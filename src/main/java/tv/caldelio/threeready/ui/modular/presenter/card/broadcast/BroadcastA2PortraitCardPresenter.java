/*
 * Reuses every behaviour of the portrait broadcast card, including title toggling, the portrait
 * fallback and bookmark progress, and changes only the card size and the inflated layout to the A2
 * variants.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.broadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldelio.threeready.ui.R;

public class BroadcastA2PortraitCardPresenter extends BroadcastA1PortraitCardPresenter {
    public BroadcastA2PortraitCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.vod_a2_portrait_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.vod_a2_portrait_card_height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        // The inherited holder looks up the A1 portrait view ids, so vod_a2_portrait_card has to
        // provide those same ids.
        View view = LayoutInflater.from(context).inflate(R.layout.vod_a2_portrait_card, container, false);
        return new ViewHolder(view);
    }
}
