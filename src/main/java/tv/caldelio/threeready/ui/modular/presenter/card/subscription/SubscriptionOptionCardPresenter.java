/*
 * Binds a subscription option to the shared subscription card: a title, a type label chosen by the
 * option's tag, a monthly price line, a Glide-loaded cover and content markers. A click opens the
 * subscription page for the option. The stable id includes the subscribed flag, so it changes when
 * that flag flips.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.subscription;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.util.Objects;

import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.ui.R;

/**
 * Presenter for the Subscription card.
 */

public class SubscriptionOptionCardPresenter extends BaseSubscriptionCardPresenter<SubscriptionOption> {

    /**
     * Tag values that getTag is compared against to pick the type label.
     */
    private static final String TV_CHANNEL_BUNDLE = "TV_CHANNEL_BUNDLE";
    private static final String TV_ADDITIONS = "TV_ADDITIONS";

    public SubscriptionOptionCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindHolder(ViewHolder viewHolder, SubscriptionOption item) {
        viewHolder.titleView.setText(item.getTitle());
        // equals is called on getTag's result. A tag matching neither constant leaves typeView's
        // previous text in place.
        if (item.getTag().equals(TV_CHANNEL_BUNDLE)) {
            viewHolder.typeView.setText(translator.get("TYPE_TV_PACKAGE"));
        } else if (item.getTag().equals(TV_ADDITIONS)) {
            viewHolder.typeView.setText(translator.get("TYPE_ADDITIONAL_SERVICE"));
        }
        // The price is converted with floatValue before formatting, then followed by " € / " and
        // the translated month label.
        String price = StringUtils.formatPrice(item.getPrice().floatValue()) + " € / " + translator.get("SUBSCRIPTION_PERIOD_MONTH");
        viewHolder.priceView.setText(price);
        updateCover(viewHolder, item);
        updateContentMarkers(viewHolder, item);
    }

    @Override
    public void onClicked(ViewHolder viewHolder, SubscriptionOption item) {
        super.onClicked(viewHolder, item);

        navigator.showSubscriptionPage(item, false);
    }

    protected void updateCover(BaseSubscriptionCardPresenter.ViewHolder viewHolder, SubscriptionOption subscriptionOption) {
        // clearOnDetach makes Glide clear this request when the cover view is detached from its
        // window and restart it on reattach.
        Glide.with(viewHolder.view.getContext())
                .load(subscriptionOption)
                .placeholder(R.drawable.landscape_fallback)
                .error(R.drawable.landscape_fallback)
                .into(viewHolder.coverView)
                .clearOnDetach();
    }

    protected void updateContentMarkers(ViewHolder viewHolder, SubscriptionOption subscriptionOption) {
        // Skipped when the inflated layout has no markers view.
        if (viewHolder.contentMarkersView != null) {
            viewHolder.contentMarkersView.showMarkers(subscriptionOption);
        }
    }

    @Override
    public long getStableId(SubscriptionOption item) {
        return Objects.hash(item.getId(), item.isSubscribed());
    }
}
