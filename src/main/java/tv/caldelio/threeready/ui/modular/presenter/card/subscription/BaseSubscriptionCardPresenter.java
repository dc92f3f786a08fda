/*
 * Shared base for the subscription, rent and buy option cards. It sizes every card from the
 * service selection dimensions and inflates the service_option_card layout into a single holder
 * type that all subclasses use. The holder finds the covers, text fields and markers view once and
 * colors the three text fields with the configured font color. Subclasses therefore only set text
 * and images in onBindHolder.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.BaseCardPresenter;

/**
 * Base presenter for a card containing a supported content.
 */
public abstract class BaseSubscriptionCardPresenter<TItem> extends BaseCardPresenter<BaseSubscriptionCardPresenter.ViewHolder, TItem> {
    protected BaseSubscriptionCardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.service_selection_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.service_selection_card_height);
    }

    /**
     * Inflates from the presenter's own context rather than the parent's. attachToRoot false
     * leaves attaching the view to the list.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.service_option_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Empty default; each of the shown subclasses replaces it to fill in title, type, price and
     * covers.
     */
    @Override
    public void onBindHolder(ViewHolder viewHolder, TItem item) {}

    /**
     * Static nested class, so it holds no presenter reference. The layout config and translator
     * are fetched from Components separately for each holder when it is constructed.
     */
    public static class ViewHolder extends BaseCardPresenter.ViewHolder {
        protected final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
        protected Translator translator = Components.get(Translator.class);
        protected ImageView coverView;
        protected ImageView coverPortraitView;
        protected FontTextView titleView;
        protected FontTextView typeView;
        protected FontTextView priceView;
        protected ContentMarkersView contentMarkersView;

        public ViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.service_selection_landscape_cover);
            coverPortraitView = view.findViewById(R.id.service_selection_portrait_cover);

            titleView = view.findViewById(R.id.service_selection_title);
            // The font color is applied once at creation, not on each bind, because it comes from
            // the layout config rather than from the item.
            titleView.setTextColor(layoutConfig.getFontColor());

            typeView = view.findViewById(R.id.service_selection_type);
            typeView.setTextColor(layoutConfig.getFontColor());

            priceView = view.findViewById(R.id.service_selection_price);
            priceView.setTextColor(layoutConfig.getFontColor());

            // May be null when the layout has no view with this id;
            // SubscriptionOptionCardPresenter checks for that before using it.
            contentMarkersView = view.findViewById(R.id.service_selection_content_markers);
        }
    }
}
