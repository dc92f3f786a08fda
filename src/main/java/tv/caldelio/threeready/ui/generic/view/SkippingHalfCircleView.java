/*
 * Draws a translucent shape on one side of the view: a straight outer edge and a curved inner edge
 * formed by a quadratic bezier. Its size comes from the widthPx, heightPx and arcSize setters, not
 * from the measured size. The path is rebuilt from the current fields in each onDraw, so setter
 * changes appear at the next draw, which the setters do not request themselves.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

public class SkippingHalfCircleView extends View {

    private int widthPx, heightPx;
    private final Paint backgroundPaint = new Paint();
    private final Path shapePath = new Path();

    /**
     * By default the shape spans 40% of widthPx.
     */
    private final float DEFAULT_ARC_SIZE = 0.4f;
    private float arcSize = DEFAULT_ARC_SIZE;

    private boolean isLeft = true;

    public SkippingHalfCircleView(Context context) {
        this(context, null);
    }

    public SkippingHalfCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkippingHalfCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setAntiAlias(true);
        // Needs LayoutConfig to be registered in Components before the view is constructed; it
        // fills with the high-contrast colour at ColorUtils transparency 0.2.
        backgroundPaint.setColor(
                ColorUtils.applyTransparencyToColor((Components.get(LayoutConfig.class)).getHighContrast(), 0.2f)
        );
    }

    private void updatePathShape() {
        // width of the shape as a part of "widthPx"
        final float shiftX = widthPx * arcSize;
        final int direction = isLeft ? 1 : -1;

        // shifting the "start" and "end" point by the direction(left arc or right arc)
        float start = isLeft ? 0 : shiftX;
        // Example: widthPx 200 gives shiftX 80. A left arc runs from 0 to 80; a right arc runs
        // from 80 to 0, with direction flipping the curve.
        float end = start + direction * shiftX;

        // shifting the "control point" by 10% (20% on tablets) of the shape width to adapt the arc grade
        float arcMarginRatio = DeviceUtils.isTablet(getContext()) ? 20f / 100f :  10f / 100f;
        // Example on a phone: 10% of 80 is 8, so the top edge stops at 72 and the control point at
        // 88, mid-height, bulges the curve outward past end.
        float controlPointShiftX = arcMarginRatio * shiftX;

        // creating the arc path with a quadratic bezier curve
        shapePath.reset();
        shapePath.moveTo(start, 0);
        shapePath.lineTo(end - direction * controlPointShiftX, 0);
        shapePath.quadTo(end + direction * controlPointShiftX, heightPx /2f, end - direction * controlPointShiftX, heightPx);
        shapePath.lineTo(start, heightPx);
        shapePath.close();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updatePathShape();
        // Clipping to the same path keeps anti-aliased fill from spilling outside the curve.
        canvas.clipPath(shapePath);
        canvas.drawPath(shapePath, backgroundPaint);
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    public void setWidthPx(int widthPx) {
        this.widthPx = widthPx;
    }

    public void setHeightPx(int heightPx) {
        this.heightPx = heightPx;
    }

    public void setArcSize(float arcSize) {
        this.arcSize = arcSize;
    }
}
