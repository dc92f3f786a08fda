/*
 * Presents each sorting option string as a rounded, selectable button and reports clicks on it.
 * When a view holder is created, it gets a text color list and a state-list background built from
 * LayoutConfig colors. Binding only sets the text, so these per-holder styles stay fixed across
 * recycled items. A click first logs a ButtonClick event whose track id is derived from the option
 * text, then passes the view and the option to the listener given to the constructor, if there is
 * one.
 */
package tv.caldelio.threeready.ui.generic.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;

public class ContentSortingButtonPresenter extends BasePresenter<ContentSortingButtonPresenter.ViewHolder, String> {

    /**
     * Resolved from the component registry when the presenter is constructed; its colors feed both
     * the text color list and the backgrounds.
     */
    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    private final OnItemClickListener<String> clickListener;

    public ContentSortingButtonPresenter(Context context, OnItemClickListener<String> clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_filter_item, parent, false);
        return new ContentSortingButtonPresenter.ViewHolder(view);
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder) {
        // In both the color list and the state-list drawable, the first entry whose states match
        // wins. Selected therefore outranks pressed, and the empty default set, which matches
        // everything, must stay last or it would hide the others.
        final int[] state_selected = {android.R.attr.state_selected};
        final int[] state_pressed = {android.R.attr.state_pressed};
        final int[] state_default = {};

        // Text colors.
        holder.title.setTextColor(new ColorStateList(
                new int[][]{
                        state_selected,
                        state_pressed,
                        state_default
                },
                new int[]{
                        layoutConfig.getFontColor(),
                        ColorUtils.applyTransparencyToColor(layoutConfig.getFontColor(), 0.3f),
                        layoutConfig.getFontColor()
                }
        ));
        holder.title.setTypeface(ResourcesCompat.getFont(context, R.font.opensans_bold), Typeface.BOLD);

        // Background.
        StateListDrawable background = new StateListDrawable();
        // Used by the pressed and default backgrounds, while the selected background reads a
        // separate dimension. The pressed background stacks a 0.3f-adjusted black rounded layer on
        // top of the same layer that the default state uses.
        float radius = context.getResources().getDimension(R.dimen.rounded_button_radius_elisa);

        // Pressed state.
        background.addState(state_pressed, new LayerDrawable(new Drawable[] {
                ViewUtils.roundedCornerDrawable(
                        context,
                        0,
                        ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.3f),
                        radius),
                ViewUtils.roundedCornerDrawable(
                        context,
                        ColorUtils.applyTransparencyToColor(layoutConfig.getBlackColor(), 0.3f),
                        radius)
        }));

        // Selected state.
        background.addState(state_selected,
                ViewUtils.roundedCornerDrawable(
                        context,
                        ColorUtils.applyTransparencyToColor(layoutConfig.getHighContrast(), 0.2f),
                        context.getResources().getDimension(R.dimen.season_list_item_radius)));

        // Default State.
        background.addState(state_default,
                ViewUtils.roundedCornerDrawable(
                        context,
                        0,
                        ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.3f),
                        radius));

        holder.title.setBackground(background);
    }

    @Override
    public void onBindHolder(ViewHolder holder, String item) {
        holder.title.setText(item);
    }

    @Override
    public void onClicked(ViewHolder holder, String item) {
        // Spaces left after the camel-to-snake conversion become underscores, and the result is
        // prefixed with sorting_selector_. The event is logged before the listener runs, even when
        // no listener was given.
        Event event = new Event<>(ApplicationEvent.ButtonClick);
        event.addDetail(ApplicationDetail.TrackId, "sorting_selector_" + StringUtils.camelCaseToSnakeCase(item).replace(' ', '_'));
        Log.event(event);

        if (clickListener != null) {
            clickListener.onItemClick(holder.view, item);
        }
    }

    @Override
    public long getStableId(String item) {
        // Objects.hash with one argument gives 31 plus the string's hash code (31 for null), so
        // equal option texts share an id; the int result is widened to long.
        return Objects.hash(item);
    }

    /**
     * Calls Components.get again because a static nested class cannot reach the presenter's
     * layoutConfig field.
     */
    protected static class ViewHolder extends Presenter.ViewHolder {
        public final TextView title;

        public ViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.content_sorting_option_name);

            // The item root gets a faint white fill only in the selected state; every other state
            // matches no entry and draws no background behind the title.
            StateListDrawable focusDrawable = new StateListDrawable();
            focusDrawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(
                    ColorUtils.applyTransparencyToColor(Components.get(LayoutConfig.class).getWhiteColor(), 0.09f)));

            view.setBackground(focusDrawable);
        }
    }
}
