/*
 * Binds a purchasable VOD item to a subscription-style card. The title and type label depend on
 * whether the item is a movie or an episode. The price is read from the first offer of the first
 * rentable variant, and the covers are loaded with Glide. Movies show a portrait poster over a
 * dimmed landscape image, while episodes show only the landscape image. A click opens the buy
 * option page for the item.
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
import tv.caldelio.threeready.api.vod.model.BuyOption;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VodEpisode;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodMovie;
import tv.caldelio.threeready.ui.R;

/**
 * Presenter for the BuyOption
 */

public class BuyCardPresenter extends BaseSubscriptionCardPresenter<BuyOption> {
    public BuyCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindHolder(BaseSubscriptionCardPresenter.ViewHolder viewHolder, BuyOption item) {
        // Only VodMovie and VodEpisode are handled; for any other VodItem type, the title and type
        // fields keep whatever text they held before.
        if (item.getVodItem() instanceof VodMovie) {
            viewHolder.titleView.setText(item.getVodItem().getTitle());
            viewHolder.typeView.setText(translator.get("TYPE_MOVIE"));
        } else if (item.getVodItem() instanceof VodEpisode) {
            // The option's own title and a single-space separator are passed to
            // getTitleWithSeasonEpisode to build the episode line.
            viewHolder.titleView.setText(item.getVodItem().getTitleWithSeasonEpisode(translator, item.getTitle(), " "));
            viewHolder.typeView.setText(translator.get("TYPE_EPISODE"));
        }
        // Price path: the first rentable variant, then its first offer, then that offer's Euro
        // price. StringUtils.formatPrice formats the amount and " €" is appended.
        String price = StringUtils.formatPrice((((RentOffer) item.getVodItem().getRentableVariants().get(0).getOffers().get(0)).getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount())) + " €";
        viewHolder.priceView.setText(price);
        updateCover(viewHolder, item.getVodItem());
    }

    @Override
    public void onClicked(ViewHolder viewHolder, BuyOption item) {
        super.onClicked(viewHolder, item);
        navigator.showBuyOptionPage(item.getVodItem(), true);
    }

    /**
     * Both RequestListener callbacks return false, so Glide still delivers the loaded image or the
     * error to the target itself.
     */
    protected void updateCover(BaseSubscriptionCardPresenter.ViewHolder viewHolder, VodItem vodItem) {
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
                            // The landscape cover is faded only after the portrait poster is
                            // ready, so it stays at its current opacity if the poster never loads.
                            viewHolder.coverView.setAlpha(0.3f);
                            return false;
                        }
                    })
                    .into(viewHolder.coverPortraitView);
        } else if (vodItem instanceof VodEpisode) {
            // Episodes have no portrait poster, so that view is removed from the layout and the
            // landscape cover loaded below is the only image.
            viewHolder.coverPortraitView.setVisibility(View.GONE);

        }
        // Runs for every item type. The landscape fallback drawable covers both the loading period
        // and a failed load.
        Glide.with(viewHolder.view.getContext())
                .load(vodItem)
                .placeholder(R.drawable.landscape_fallback)
                .error(R.drawable.landscape_fallback)
                .into(viewHolder.coverView);
    }

    /**
     * Objects.hash with one argument returns 31 + hash(id), not hash(id) itself, so the option's
     * id alone determines the stable id.
     */
    @Override
    public long getStableId(BuyOption item) {
        return Objects.hash(item.getId());
    }
}
