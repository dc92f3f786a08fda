/*
 * Holds the display and behaviour settings for one action button: text, left and right drawables,
 * track id, click callback, two style flags, a progress fraction and an auto-progress duration.
 * Values can be set only through the nested Builder, which writes straight into one private
 * instance. DefaultButtonPresenter reads the text, drawables, progress, duration, listener and
 * track id back through the getters when it binds a button or handles a click.
 */
package tv.caldelio.threeready.ui.generic.button;

import android.graphics.drawable.Drawable;

public class ActionButtonModel {
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    private String text;
    private String trackId;
    private OnButtonClickListener clickListener;
    private boolean isSecondaryButton;
    private boolean isIconButton;

    /**
     * Boxed so that null can mean no progress; DefaultButtonPresenter draws progress only when
     * this is non-null and above zero.
     */
    private Float progress;
    /**
     * -1 by default. DefaultButtonPresenter starts the auto-progress animation only for values
     * above zero, so zero and negatives both mean off.
     */
    private long autoProgressDuration = -1;

    private ActionButtonModel() {
    }

    public Drawable getRightDrawable() {
        return rightDrawable;
    }

    public Drawable getLeftDrawable() {
        return leftDrawable;
    }

    public String getText() {
        return text;
    }

    public String getTrackId() {
        return trackId;
    }

    public boolean isSecondaryButton() {
        return isSecondaryButton;
    }

    public boolean isIconButton() {
        return isIconButton;
    }

    public OnButtonClickListener getClickListener() {
        return clickListener;
    }

    public Float getProgress() {
        return progress;
    }

    public long getAutoProgressDuration() {
        return autoProgressDuration;
    }

    public static class Builder {
        /**
         * Created once per Builder and returned by build() itself, so setters called after build()
         * still change the model already handed out, and repeated build() calls return the same
         * object.
         */
        private final ActionButtonModel instance = new ActionButtonModel();

        public Builder text(String text) {
            instance.text = text;
            return this;
        }

        public Builder trackId(String trackId) {
            instance.trackId = trackId;
            return this;
        }

        public Builder isSecondaryButton(boolean isSecondaryButton) {
            instance.isSecondaryButton = isSecondaryButton;
            return this;
        }

        public Builder isIconButton(boolean isIconButton) {
            instance.isIconButton = isIconButton;
            return this;
        }

        public Builder rightDrawable(Drawable rightDrawable) {
            instance.rightDrawable = rightDrawable;
            return this;
        }

        public Builder leftDrawable(Drawable leftDrawable) {
            instance.leftDrawable = leftDrawable;
            return this;
        }

        public Builder clickListener(OnButtonClickListener clickListener) {
            instance.clickListener = clickListener;
            return this;
        }

        /**
         * Set the progress of the button.
         *
         * @param progress float value between [0, 1].
         */
        public Builder setProgress(Float progress) {
            // Values in (1, 100] are read as percentages: 45 becomes 0.45, while 1 stays 1 as a
            // full fraction. Null, zero, negatives and anything above 100 are stored unchanged.
            if (progress != null && progress > 1 && progress <= 100) {
                // Convert percent to float progress.
                progress /= 100;
            }

            instance.progress = progress;
            return this;
        }

        public Builder setAutoProgressDuration(long autoProgressDuration) {
            instance.autoProgressDuration = autoProgressDuration;
            return this;
        }

        public ActionButtonModel build() {
            return instance;
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick();
    }
}
