/*
 * Draws a horizontal bar whose filled share is progress divided by duration, over a translucent
 * white track. Each setter stores its value and schedules a redraw. onLayout builds the fill
 * shader from the current size, and draw paints both layers only while duration is positive.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

public class ProgressBarView extends View {
    protected static final String TAG = "tv.caldelio.threeready.ui.generic.view.ProgressBarView";
    private LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    private Paint backgroundPaint;
    private Paint progressPaint;
    private long duration;
    private long progress;
    private float borderRadius;
    private boolean roundedEdges;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the corner radius and edge style from the ProgressIndicatorView attribute set. The
     * radius defaults to 2 dp converted to pixels.
     */
    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicatorView);
        borderRadius = ta.getDimension(R.styleable.ProgressIndicatorView_borderRadius, ViewUtils.dpToPx(context, 2));
        roundedEdges = ta.getBoolean(R.styleable.ProgressIndicatorView_roundedEdges, false);
        ta.recycle();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.2f));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        backgroundPaint.setAntiAlias(true);
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    /**
     * Sets both values before a single invalidate, so no frame is drawn with a mismatched pair.
     */
    public void setDurationAndProgress(long duration, long progress) {
        this.duration = duration;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shader spans the view's current bounds, so it is rebuilt only when they change. Both
        // gradient stops use the primary colour, which gives a uniform fill.
        if (changed) {
            progressPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(),
                    layoutConfig.getProgressBarPrimaryColor(), layoutConfig.getProgressBarPrimaryColor(),
                    Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // A zero or negative duration draws nothing, which also avoids dividing by zero.
        if (duration > 0) {
            // Multiplying before dividing, in long arithmetic, keeps precision. For example,
            // progress 30, duration 120 and width 200 give 6000 / 120 = 50 pixels.
            drawCanvas(canvas, (int) (progress * getWidth() / duration));
        }
    }

    private void drawCanvas(Canvas canvas, int progressWidth) {
        // Without rounded edges, both rectangles start one radius left of the view, so their left
        // corners fall off-canvas and look square. The track also extends one radius past the
        // right edge, while the fill's right end stays rounded.
        if (!roundedEdges) {
            canvas.drawRoundRect(-borderRadius, 0, getWidth() + borderRadius, getHeight(), borderRadius, borderRadius, backgroundPaint);
            canvas.drawRoundRect(-borderRadius, 0, progressWidth, getHeight(), borderRadius, borderRadius, progressPaint);
        } else {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), borderRadius, borderRadius, backgroundPaint);
            canvas.drawRoundRect(0, 0, progressWidth, getHeight(), borderRadius, borderRadius, progressPaint);
        }
    }
}
