package tv.caldelio.threeready.ui.modular.presenter.card.placeholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.reactivex.rxjava3.functions.BooleanSupplier;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.ContentCardPresenter;

/**
 * Presenter which creates empty placeholder cards for the modules.
 */
public class PlaceholderCardPresenter extends ContentCardPresenter<PlaceholderCardPresenter.ViewHolder, BaseContentItem> {

    /**
     * Shared by every placeholder view and created lazily from the first context that asks, so all
     * cards blink with the same Animation instance.
     */
    private static Animation animation;

    /**
     * Default size for generic placeholder cards; subclasses override it to match the card type
     * they stand in for.
     */
    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.placeholder_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.placeholder_card_height);
    }

    public PlaceholderCardPresenter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.placeholder_layout, parent, false);

        // Adjust the card size.
        view.getLayoutParams().height = (int) getCardHeight();
        // Layout constants such as MATCH_PARENT and WRAP_CONTENT keep their meaning through the
        // int cast.
        view.getLayoutParams().width = (int) getCardWidth();
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, ViewHolder holder, BaseContentItem contentItem) {
        super.onBindHolder(moduleConfig, holder, contentItem);

        // Transient state stops the view from being recycled while its blink animation runs.
        holder.view.setHasTransientState(true);
        // Set before the animation starts so the layout listener keeps reapplying the blink.
        holder.loading = true;

        // The supplier reads holder.loading on every layout, so unbinding or a later bind stops the
        // reapply and lets the listener remove itself.
        final int bindId = ++holder.bindCount;
        startAnimation(context, holder.view, () -> holder.loading && holder.bindCount == bindId);
    }

    @Override
    public void onUnbindHolder(ModuleConfig moduleConfig, ViewHolder holder) {
        super.onUnbindHolder(moduleConfig, holder);
        // Cleared before the animation is removed, so a layout pass in between cannot restart it.
        holder.loading = false;
        holder.view.setHasTransientState(false);
        holder.view.clearAnimation();
    }

    @Override
    protected void updateTitle(ViewHolder holder, BaseContentItem contentItem) {
        // Nothing to do.
    }

    @Override
    protected void updateCover(ViewHolder holder, BaseContentItem contentItem) {
        Drawable placeholder = context.getResources().getDrawable(R.drawable.placeholder);
        placeholder.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
        Glide.with(context)
                .load(placeholder)
                .into(holder.getCoverView())
                .clearOnDetach();
    }

    @Override
    public void setBackgroundColor(ViewHolder holder) {
        // Nothing to do.
    }

    @Override
    protected int getFallbackCover() {
        // Zero means no fallback cover resource; the cover always comes from updateCover.
        return 0;
    }

    /**
     * Holder of a placeholder card.
     */
    protected static class ViewHolder extends ContentCardPresenter.ViewHolder {

        /**
         * True between bind and unbind; read by the layout listener in startAnimation.
         */
        protected boolean loading;
        /**
         * Incremented on every bind so listeners from earlier binds can tell they are stale.
         */
        protected int bindCount;
        private final ImageView coverView;

        public ViewHolder(View view) {
            super(view);
            this.coverView = view.findViewById(R.id.cover);
        }

        @Override
        public ImageView getCoverView() {
            return coverView;
        }

        /**
         * Placeholders have no content markers or title, so callers must handle null from these
         * getters.
         */
        @Override
        public ContentMarkersView getContentMarkerView() {
            return null;
        }

        @Override
        public TextView getTitleView() {
            return null;
        }
    }

    /**
     * Get or create the animation which is used to blink.
     */
    private static Animation getAnimation(Context context) {
        // Not synchronized. This is expected to run on the main thread, like the other view code
        // here.
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(context, R.anim.blink);
        }

        return animation;
    }

    /**
     * Start the blink animation and reapply it on layout while the loading supplier returns true.
     */
    public static void startAnimation(Context context, View view, BooleanSupplier loading) {
        view.setAnimation(getAnimation(context));
        // A layout pass can drop the running animation, so it is set again after each layout while
        // loading is true. The listener removes itself once loading returns false.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // BooleanSupplier.getAsBoolean declares Throwable, so any failure is swallowed and the
                // card simply stops blinking.
                try {
                    if (!loading.getAsBoolean()) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    view.setAnimation(getAnimation(context));
                } catch (Throwable t) {
                    // Ignored.
                }
            }
        });
    }

}
