/*
 * Shared base for channel cards, parameterised by the concrete holder type. On bind it starts a
 * Glide load of the channel's logo into the holder's logo view and reports the outcome through two
 * empty hooks that subclasses override; on unbind it cancels that load. A click routes to the live
 * player or the service selection page, depending on entitlement. The stable id is derived from
 * the channel id, so two channel objects with the same id share one list id.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Objects;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.ui.generic.presenter.BaseModularCardPresenter;

/**
 * Base presenter for the modular TV channels.
 */
public abstract class TvChannelCardPresenter<THolder extends TvChannelCardPresenter.ViewHolder>
        extends BaseModularCardPresenter<THolder, TvChannel> {

    protected TvChannelCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, THolder viewHolder, TvChannel channel) {
        super.onBindHolder(moduleConfig, viewHolder, channel);

        updateLogo(viewHolder, channel);
    }

    /**
     * Update the logo icon of a tv channel.
     *
     * @param viewHolder Holder which belongs to the content item.
     * @param channel    TvChannel to display.
     */
    protected void updateLogo(THolder viewHolder, TvChannel channel) {
        // Glide receives the `TvChannel` object itself as the model, leaving its conversion to an
        // image to Glide's configured loaders. `clearOnDetach` also clears the request when the
        // view leaves the window.
        Glide.with(context)
                .load(channel)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The holder is captured per request, so the hook always receives the
                        // holder this load was started for.
                        onCoverLoadFailed(viewHolder);
                        // Returning false keeps Glide's default handling, so the target still gets
                        // its error or placeholder drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        onCoverLoadSuccess(viewHolder);
                        // Returning false lets Glide still set the loaded drawable on the logo
                        // view.
                        return false;
                    }
                })
                .into(viewHolder.getLogoView())
                .clearOnDetach();
    }

    @Override
    public void onUnbindHolder(ModuleConfig moduleConfig, THolder viewHolder) {
        // Clearing the logo view cancels any pending request, so a recycled holder never receives
        // a previous channel's logo or load callbacks.
        super.onUnbindHolder(moduleConfig, viewHolder);

        // Stop loading image.
        Glide.with(context)
                .clear(viewHolder.getLogoView());
    }

    @Override
    public void onClicked(ModuleConfig moduleConfig, THolder viewHolder, TvChannel channel) {
        super.onClicked(moduleConfig, viewHolder, channel);

        // Entitled channels open playback directly; the rest go to service selection.
        if (channel.isEntitled()) {
            navigator.showLivePlayer(channel);
        } else {
            navigator.showServiceSelectionPage(channel, false);
        }
    }

    /**
     * Called from the Glide listener when the logo fails to load; empty here.
     */
    protected void onCoverLoadFailed(THolder viewHolder) {
    }

    protected void onCoverLoadSuccess(THolder viewHolder) {
    }

    @Override
    public long getStableId(TvChannel channel) {
        // For one argument, `Objects.hash` yields 31 + the id's hash, or 31 for a null id. For
        // example, an id hashing to 7 gives stable id 38.
        return Objects.hash(channel.getId());
    }

    /**
     * Custom view holder interface for the tv channels.
     */
    protected abstract static class ViewHolder extends BaseModularCardPresenter.ViewHolder {
        /**
         * Subclasses supply the concrete logo and number views through the abstract getters.
         */
        public ViewHolder(View view) {
            super(view);
        }

        /**
         * @return ImageView which holds the logo of the given channel.
         */
        public abstract ImageView getLogoView();

        /**
         * @return TextView which holds the channel number.
         */
        public abstract TextView getTextView();
    }
}
