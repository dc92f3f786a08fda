/*
 * Turns ActionButtonModel values into rounded buttons that can show a progress fill. Each new view
 * holder gets a state-list background whose default entry is a layer drawable with a left-anchored
 * clip layer, tagged with this presenter's generated id, and the holder keeps that background.
 * Binding sets the text and side drawables, restores the stored background and sets the clip level
 * from the model's progress. When an auto-progress duration is set, binding swaps in a separate
 * drawable resource and animates its clip layer over time. Clicks call the model's listener and
 * then log a ButtonClick event; subclasses may change the layout and the corner radius.
 */
package tv.caldelio.threeready.ui.generic.button;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;

public class DefaultButtonPresenter extends BasePresenter<DefaultButtonPresenter.ViewHolder, ActionButtonModel> {
    /**
     * Top of the drawable level range: a ClipDrawable at 0 shows nothing and at 10000 shows its
     * whole content.
     */
    private static final int MAX_LEVEL = 10000;

    /**
     * Generated per presenter instance and used as the layer id of the clip layer, so binding can
     * find that layer without relying on its index.
     */
    private final int progressDrawableId = View.generateViewId();
    protected final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

    public DefaultButtonPresenter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The layout from getLayout() must contain a Button with id default_button, which the
        // ViewHolder looks up.
        View view = LayoutInflater.from(context).inflate(getLayout(), viewGroup, false);
        return new ViewHolder(view);
    }

    protected int getLayout() {
        return R.layout.default_button;
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder) {
        super.onViewHolderCreated(holder);
        holder.button.setTextColor(layoutConfig.getFontColor());

        final int[] state_pressed = {android.R.attr.state_pressed};
        final int[] state_default = {};

        // Background.
        StateListDrawable background = new StateListDrawable();

        float radius = context.getResources().getDimension(getCornerRadius());
        background.addState(state_pressed, new LayerDrawable(new Drawable[]{
                ViewUtils.roundedCornerDrawable(
                        context,
                        layoutConfig.getButtonBackgroundColor(),
                        radius),
                ViewUtils.roundedCornerDrawable(
                        context,
                        ColorUtils.applyTransparencyToColor(layoutConfig.getBlackColor(), 0.3f),
                        radius)
        }));


        LayerDrawable progressDrawable = new LayerDrawable(new Drawable[]{
                // Background
                ViewUtils.roundedCornerDrawable(
                        context,
                        layoutConfig.getButtonBackgroundColor(),
                        radius),
                // Progress
                new ClipDrawable(ViewUtils.roundedCornerDrawable(
                        context,
                        ColorUtils.applyTransparencyToColor(layoutConfig.getNotificationColor(), 0.3f),
                        radius), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        });
        // Index count minus one is the top layer, the ClipDrawable; tagging it lets onBindHolder
        // find it with findDrawableByLayerId.
        progressDrawable.setId(progressDrawable.getNumberOfLayers() - 1, progressDrawableId);
        // Default State.
        background.addState(state_default, progressDrawable);

        holder.button.setBackground(background);
        holder.defaultBackground = background;
    }

    protected int getCornerRadius() {
        return R.dimen.rounded_button_radius_elisa;
    }

    @Override
    public void onBindHolder(ViewHolder holder, ActionButtonModel item) {
        holder.button.setText(item.getText());
        holder.button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                item.getLeftDrawable(), null, item.getRightDrawable(), null
        );

        // A recycled holder may still carry the auto-progress background of its previous item.
        if (holder.defaultBackground != null) {
            holder.button.setBackground(holder.defaultBackground);
        }

        // Set button progress percent.
        try {
            Float progress = item.getProgress();
            if (progress != null && progress > 0) {
                StateListDrawable background = (StateListDrawable) holder.button.getBackground();
                Drawable drawable;
                // StateListDrawable's state lookup methods are public from Android 10 on; older
                // versions reach the same methods through reflection. The wildcard empty state set
                // matches only the default entry, because the pressed entry requires
                // state_pressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable = background.getStateDrawable(background.findStateDrawableIndex(StateSet.WILD_CARD));
                } else {
                    drawable = (Drawable) StateListDrawable.class
                            .getDeclaredMethod("getStateDrawable", int.class)
                            .invoke(background, (int) StateListDrawable.class.getDeclaredMethod("getStateDrawableIndex", int[].class)
                                    .invoke(background, (Object) StateSet.WILD_CARD));
                }

                // The level is the progress scaled to MAX_LEVEL: 0.45 gives 4500, so the clip
                // reveals the left 45% of the notification-colored layer. Any failure in the
                // reflection or the casts ends in the empty catch and leaves the level unchanged.
                if (drawable instanceof LayerDrawable) {
                    ((ClipDrawable) ((LayerDrawable) drawable).findDrawableByLayerId(progressDrawableId))
                            .setLevel((int) (MAX_LEVEL * progress));
                }
            }
        } catch (Exception ignored) {
        }

        // The auto_progress_button resource must be a LayerDrawable holding a ClipDrawable with id
        // clip_drawable, since the animator setup casts to both outside the try block.
        if (item.getAutoProgressDuration() > 0) {
            holder.button.setBackground(AppCompatResources.getDrawable(context, R.drawable.auto_progress_button));
            TimeAnimator timeAnimator = getAutoProgressTimeAnimator(holder, item.getAutoProgressDuration());
            timeAnimator.start();
        }
    }

    private static TimeAnimator getAutoProgressTimeAnimator(ViewHolder holder, long duration) {
        ClipDrawable clipDrawable = (ClipDrawable) ((LayerDrawable) holder.button.getBackground()).findDrawableByLayerId(R.id.clip_drawable);
        TimeAnimator timeAnimator = new TimeAnimator();
        timeAnimator.setDuration(duration);
        timeAnimator.setTimeListener((animation, totalTime, deltaTime) -> {
            // Multiplying before dividing keeps the long math precise: with a duration of 4000 ms,
            // 1000 ms elapsed gives 10000 * 1000 / 4000 = 2500, a quarter fill.
            clipDrawable.setLevel((int) ((MAX_LEVEL * totalTime) / duration));
            // The listener stops the animator itself once the elapsed time reaches the duration.
            if (totalTime >= duration) {
                timeAnimator.cancel();
            }
        });
        return timeAnimator;
    }

    @Override
    public void onClicked(ViewHolder holder, ActionButtonModel item) {
        super.onClicked(holder, item);
        // The model's listener runs before the log entry, and the event is logged even when the
        // listener is null, with whatever track id the model carries, null included.
        if (item.getClickListener() != null) {
            item.getClickListener().onButtonClick();
        }

        // Track click event
        Event event = new Event<>(ApplicationEvent.ButtonClick);
        event.addDetail(ApplicationDetail.TrackId, item.getTrackId());
        Log.event(event);
    }

    @Override
    public long getStableId(ActionButtonModel item) {
        // Only text, progress and track id feed the id, so models that differ only in drawables,
        // flags, listener or auto-progress duration share an id, while a change in progress gives
        // a new one.
        return Objects.hash(item.getText(), item.getProgress(), item.getTrackId());
    }

    public static class ViewHolder extends Presenter.ViewHolder {
        protected Button button;
        /**
         * Set in onViewHolderCreated; onBindHolder checks it for null before restoring it.
         */
        Drawable defaultBackground;

        public ViewHolder(View view) {
            super(view);
            this.button = view.findViewById(R.id.default_button);
        }
    }
}
