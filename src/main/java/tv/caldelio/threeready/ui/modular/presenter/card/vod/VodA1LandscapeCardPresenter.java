/*
 * Renders the A1 landscape VOD card with an added portrait mode. When the item is portrait and has
 * pictures, the same image is loaded twice: blurred into the landscape cover view as a background,
 * and sharp into the portrait cover view. Other items use the landscape presenter's cover
 * handling. Binding runs the base chain first and then loads the poster. A successful poster load
 * reveals the cover overlay, which the parent's unbind hides again.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.vod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.generic.helper.BlurTransformation;

/**
 * Presenter class for VOD A1 ( landscape card with the movie title on it ).
 * Can also display portrait image with blurry background / "card like" background.
 */
public class VodA1LandscapeCardPresenter<THolder extends VodLandscapeCardPresenter.ViewHolder>
        extends VodLandscapeCardPresenter<THolder>{

    public VodA1LandscapeCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, THolder holder, VodItem item) {
        super.onBindHolder(moduleConfig, holder, item);
        // Runs after the full base binding; for items that are not portrait, or have no pictures,
        // it does nothing.
        updatePoster(holder, item);
    }

    @Override
    protected void updateCover(THolder holder, VodItem item) {
        // Both conditions are needed, so a portrait item with an empty picture list takes the
        // landscape path and its fallback.
        if (item.isPortrait() && !item.getPictures().isEmpty()) {
            // The blur turns the portrait artwork into a filler for the wider cover, and the
            // fallback drawable serves both while loading and on error; clearOnDetach makes Glide
            // clear the request when the view leaves the window.
            Glide.with(context)
                    .load(item)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(context)))
                    .placeholder(getFallbackCover())
                    .error(getFallbackCover())
                    .into(holder.getCoverView())
                    .clearOnDetach();
        } else {
            super.updateCover(holder, item);
        }
    }

    protected void updatePoster(ViewHolder holder, VodItem item) {
        // Load the poster of the item if it's a portrait movie.
        if (item.isPortrait() && !item.getPictures().isEmpty()) {
            Glide.with(context)
                    .load(item)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model,
                                                    @NonNull Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // Returning false lets Glide apply the error drawable to the portrait
                            // view as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource,
                                                       @NonNull Object model,
                                                       Target<Drawable> target,
                                                       @NonNull DataSource dataSource,
                                                       boolean isFirstResource) {
                            // The overlay appears only after a successful load, so a failed poster
                            // leaves it hidden; returning false still lets Glide set the drawable
                            // on the target.
                            holder.getCoverOverlayView().setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .error(getFallbackCover())
                    .into(holder.getCoverPortraitView())
                    .clearOnDetach();
        }
    }
}
