/*
 * Binds a rentable VOD item to a subscription-style card. The title and type depend on whether the
 * item is a movie or an episode. The price line adds the rental period to the Euro price of the
 * first offer of the first rentable variant. It is written only when both lists are non-empty.
 * Covers load with Glide as on the buy card, with a portrait poster over a dimmed landscape image
 * for movies. A click opens the rent option page.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.subscription;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Objects;

import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.vod.contract.CurrencyType;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.RentOption;
import tv.caldelio.threeready.api.vod.model.VodEpisode;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodMovie;
import tv.caldelio.threeready.ui.R;

/**
 * Presenter for the rent card.
 */

public class RentCardPresenter extends BaseSubscriptionCardPresenter<RentOption> {

    public RentCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindHolder(ViewHolder viewHolder, RentOption item) {
        // Items that are neither VodMovie nor VodEpisode leave the title and type fields
        // untouched.
        if (item.getVodItem() instanceof VodMovie) {
            viewHolder.titleView.setText(item.getVodItem().getTitle());
            viewHolder.typeView.setText(translator.get("TYPE_MOVIE"));
        } else if (item.getVodItem() instanceof VodEpisode) {
            viewHolder.titleView.setText(item.getVodItem().getTitleWithSeasonEpisode(translator, item.getTitle(), " "));
            viewHolder.typeView.setText(translator.get("TYPE_EPISODE"));
        }
        // Both lists are checked before get(0). An item with no variants or no offers skips the
        // price line, and priceView keeps its previous text.
        if (!item.getVodItem().getRentableVariants().isEmpty() && !item.getVodItem().getRentableVariants().get(0).getOffers().isEmpty()) {
            double price = ((RentOffer) item.getVodItem().getRentableVariants().get(0).getOffers().get(0)).getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount();
            String rentalPeriod = item.getVodItem().getRentalPeriod();
            // Concatenates the formatted price, " € / ", the rental period string and the
            // translated hours label. For example, with a period of "48", the text after the price
            // reads " € / 48" followed by the label.
            String priceString = StringUtils.formatPrice(price) + " € / " + String.valueOf(rentalPeriod) + translator.get("SCREEN_DETAIL_TIME_HOURS");
            viewHolder.priceView.setText(priceString);
        }
        updateCover(viewHolder, item.getVodItem());
    }

    @Override
    public void onClicked(ViewHolder viewHolder, RentOption item) {
        super.onClicked(viewHolder, item);
        navigator.showRentOptionPage(item.getVodItem(), true);
    }

    /**
     * Uses the same cover logic as the buy card. The listener returns false from both callbacks so
     * Glide still sets the image or error on the target.
     */
    protected void updateCover(ViewHolder viewHolder, VodItem vodItem) {
        if (vodItem instanceof VodMovie) {
            Glide.with(viewHolder.view.getContext())
                    .load(vodItem)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Dims the landscape cover only once the poster has loaded, leaving
                            // its opacity as it was if the poster request fails.
                            viewHolder.coverView.setAlpha(0.3f);
                            return false;
                        }
                    })
                    .into(viewHolder.coverPortraitView);
        } else if (vodItem instanceof VodEpisode) {
            // No portrait image for episodes. GONE removes the view from layout, not just from
            // sight.
            viewHolder.coverPortraitView.setVisibility(View.GONE);

        }
        // Always loaded, for movies too, with the landscape fallback shown while loading and on
        // error.
        Glide.with(viewHolder.view.getContext())
                .load(vodItem)
                .placeholder(R.drawable.landscape_fallback)
                .error(R.drawable.landscape_fallback)
                .into(viewHolder.coverView);
    }

    /**
     * Includes the VOD item, so two options with the same id but different items get different
     * ids. Objects.hash relies on the item's own hashCode.
     */
    @Override
    public long getStableId(RentOption item) {
        return Objects.hash(item.getId(), item.getVodItem());
    }
}
