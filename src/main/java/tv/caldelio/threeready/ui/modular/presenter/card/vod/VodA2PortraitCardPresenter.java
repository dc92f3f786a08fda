/*
 * Renders the smaller A2 portrait card by reusing the A1 portrait presenter, changing only the
 * card dimensions and the inflated layout while inheriting the holder, fallback cover and title
 * visibility rules.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldelio.threeready.ui.R;

/**
 * Presenter for A2/small size portrait card that uses the A1 presenter to display.
 */
public class VodA2PortraitCardPresenter extends VodA1PortraitCardPresenter {
    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.vod_a2_portrait_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.vod_a2_portrait_card_height);
    }

    public VodA2PortraitCardPresenter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The A2 layout is bound by the A1 ViewHolder, so it must carry the same view IDs.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.vod_a2_portrait_card, viewGroup, false);
        return new ViewHolder(view);
    }
}
