/*
 * Builds and binds one editorial card, setting its title and choosing a background from a URL, a
 * named local drawable, a configured gradient or a flat placeholder color. Most style values are
 * resolved in the same order: the item's own style first, then the module's items style, then a
 * layout or resource default. The background is loaded from a task posted to the image view, so it
 * runs after the rest of the binding. A click is passed to the base class first and then to
 * ModuleItemClickManager with the shared navigator and contentConfig.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.editorial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.bumptech.glide.Glide;

import java.util.Objects;

import tv.caldelio.threeready.api.config.model.page.GradientOrientation;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ModuleItemClickManager;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BaseModularCardPresenter;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

public class EditorialA1CardPresenter extends BaseModularCardPresenter<EditorialA1CardPresenter.ViewHolder, ModuleItem> {
    private static final float DOWNSCALE_MULTIPLIED = 0.7878f;

    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.editorial_a1_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.editorial_a1_card_height);
    }

    public EditorialA1CardPresenter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View cardView = LayoutInflater.from(context).inflate(R.layout.editorial_a1_card, parent, false);
        return new ViewHolder(cardView);
    }

    /**
     * Besides the base binding, this sets the title's line limit, text, color and size; the
     * background follows later from the posted task.
     */
    @Override
    public void onBindHolder(ModuleConfig config, ViewHolder holder, ModuleItem item) {
        super.onBindHolder(config, holder, item);

        // Deferred with post, so the image view has been through the current pass before Glide or
        // the gradient touches it.
        holder.imageView.post(() -> loadBackgroundImage(holder, item));

        //limit single-word titles to one line
        long numberOfWhiteSpaces = translator.get(item.getTitle()).chars().filter(ch -> Character.isWhitespace(ch)).count();
        // For example, "New releases" has one whitespace character and may wrap to 2 lines, while
        // "Movies" has none and is held to 1.
        int maxLines = numberOfWhiteSpaces == 0 ? 1 : 2;
        holder.titleView.setMaxLines(maxLines);
        holder.titleView.setText(translator.get(item.getTitle()));
        holder.titleView.setTextColor(getTitleColor(config, item));
        // TextView.setTextSize(float) reads the value as sp, so getFontSize returns unscaled
        // numbers, not pixels.
        holder.titleView.setTextSize(getFontSize(config, item));
    }

    /**
     * A positive item width wins over the module's items width, which is 0 when any part of the
     * module style is missing. The chosen dp value is converted to pixels and truncated, so 150 dp
     * at density 2.0 gives 300.
     */
    private int getItemWidth(ModuleConfig moduleConfig, ModuleItem item) {
        float moduleCardWidth = 0f;

        if (moduleConfig != null && moduleConfig.getModuleStyle() != null && moduleConfig.getModuleStyle().getItemsStyle() != null) {
            moduleCardWidth = moduleConfig.getModuleStyle().getItemsStyle().getWidth();
        }

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (item.getStyle() != null && item.getStyle().getWidth() > 0.0f) ? item.getStyle().getWidth() : moduleCardWidth, context.getResources().getDisplayMetrics());
    }

    /**
     * Height follows the same rule as getItemWidth: a positive item height, else the module's
     * items height or 0, converted from dp to whole pixels.
     */
    private int getItemHeight(ModuleConfig moduleConfig, ModuleItem item) {
        float moduleCardHeight = 0f;

        if (moduleConfig != null && moduleConfig.getModuleStyle() != null && moduleConfig.getModuleStyle().getItemsStyle() != null) {
            moduleCardHeight = moduleConfig.getModuleStyle().getItemsStyle().getHeight();
        }

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (item.getStyle() != null && item.getStyle().getHeight() > 0.0f) ? item.getStyle().getHeight() : moduleCardHeight, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onClicked(ModuleConfig config, ViewHolder holder, ModuleItem item) {
        super.onClicked(config, holder, item);
        ModuleItemClickManager.onModuleItemClick(item, navigator, contentConfig);
    }

    /**
     * Left empty; the background is set per item by loadBackgroundImage instead.
     */
    @Override
    public void setBackgroundColor(ViewHolder holder) {

    }

    /**
     * If the item's style has no title color, moduleConfig is dereferenced without a null check,
     * so it must be non-null here.
     */
    private int getTitleColor(ModuleConfig moduleConfig, ModuleItem item) {
        if (item.getStyle() != null && item.getStyle().hasTitleColor()) {
            return item.getStyle().getTitleColor();
        } else if (moduleConfig.getModuleStyle() != null && moduleConfig.getModuleStyle().getItemsStyle() != null && moduleConfig.getModuleStyle().getItemsStyle().hasTitleColor()) {
            return moduleConfig.getModuleStyle().getItemsStyle().getTitleColor();
        }

        return layoutConfig.getFontColor();
    }

    private float getFontSize(ModuleConfig moduleConfig, ModuleItem item) {
        if (item.getStyle() != null && item.getStyle().hasFontSize()) {
            return item.getStyle().getTitleFontSize();
        } else if (moduleConfig.getModuleStyle() != null && moduleConfig.getModuleStyle().getItemsStyle() != null && moduleConfig.getModuleStyle().getItemsStyle().hasFontSize()) {
            return moduleConfig.getModuleStyle().getItemsStyle().getTitleFontSize();
        }

        // The fallback converts the dimension back to a density-independent number, e.g. 24 px at
        // density 2.0 becomes 12, which setTextSize then reads as sp.
        float fontSizeInPix = context.getResources().getDimension(R.dimen.editorial_card_title_size);
        return fontSizeInPix / context.getResources().getDisplayMetrics().density;
    }

    /**
     * An image set in the item style takes priority over a gradient. If neither is set, both
     * gradient ends get the placeholder color, which gives a flat fill.
     */
    private void loadBackgroundImage(ViewHolder holder, ModuleItem item) {
        if (item.getStyle() != null && item.getStyle().hasBackgroundImage()) {
            // A value that is not a valid URL is treated as the name of a local drawable.
            if (URLUtil.isValidUrl(item.getStyle().getBackgroundImage())) {
                Glide.with(context)
                        .load(item.getStyle().getBackgroundImage())
                        .error(R.drawable.landscape_movie_fallback)
                        .into(holder.imageView)
                        .clearOnDetach();
            } else {
                setBackgroundFromLocalResources(holder, item);
            }
        } else if (item.getStyle() != null && item.getStyle().getGradientStyle() != null) {
            loadBackgroundColor(holder,
                    item.getStyle().getGradientStyle().getFromColor(),
                    item.getStyle().getGradientStyle().getToColor(),
                    item.getStyle().getGradientStyle().getOrientation());
        } else {
            loadBackgroundColor(holder,
                    layoutConfig.getLoadingPlaceHolderColor(),
                    layoutConfig.getLoadingPlaceHolderColor(), null);
        }
    }

    private void setBackgroundFromLocalResources(ViewHolder holder, ModuleItem item) {
        // The background image string is passed as a resource name and resolved against the image
        // view's context.
        Drawable drawable = ViewUtils.getDrawableById(holder.imageView.getContext(), item.getStyle().getBackgroundImage());
        Glide.with(context)
                .load(drawable)
                .error(R.drawable.landscape_movie_fallback)
                .into(holder.imageView)
                .clearOnDetach();
    }

    private void loadBackgroundColor(ViewHolder holder, @ColorInt int fromColor, @ColorInt int toColor, GradientOrientation gradientOrientation) {
        // Clearing the image view first stops an image request from an earlier binding of this
        // recycled holder from drawing over the gradient.
        Glide.with(context).clear(holder.imageView);
        @ColorInt int colors[] = {fromColor, toColor};
        // A null orientation falls back to a top-to-bottom gradient.
        GradientDrawable.Orientation attribute = gradientOrientation == null ? GradientDrawable.Orientation.TOP_BOTTOM : GradientOrientation.getAttribute(gradientOrientation);
        GradientDrawable gradientDrawable = new GradientDrawable(attribute,
                colors);
        // The gradient goes on the card's root view, not on the image view.
        holder.view.setBackground(gradientDrawable);
    }

    /**
     * A null or empty icon hides the icon view; otherwise ViewUtils loads it by its string.
     */
    private void loadIcon(ViewHolder holder, ModuleItem item) {
        String icon = "";
        if (item.getStyle() != null) {
            icon = item.getStyle().getIcon();
        }
        if (TextUtils.isEmpty(icon)) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            ViewUtils.loadImage(icon, holder.iconView);
        }
    }

    @Override
    public long getStableId(ModuleItem item) {
        // Objects.hash with one argument gives 31 plus the id's hash code, or 31 for a null id, so
        // equal ids always produce equal stable ids.
        return Objects.hash(item.getId());
    }

    public class ViewHolder extends BaseModularCardPresenter.ViewHolder {
        protected ImageView imageView;
        protected FontTextView titleView;
        protected ImageView iconView;

        protected ViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.editorial_a1_image);
            titleView = view.findViewById(R.id.editorial_a1_title);
            iconView = view.findViewById(R.id.editorial_a1_icon);
        }
    }
}
