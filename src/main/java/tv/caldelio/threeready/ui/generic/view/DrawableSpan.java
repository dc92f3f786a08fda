/*
 * Replaces a span of text with a single drawable, drawn centered vertically in the line, or pinned
 * to the line top when it is taller than the line. The span's width comes from the drawable's
 * bounds, so setBounds must be called on the drawable before the span is measured. When maxWidth
 * is positive, the drawable is placed so its right edge sits at maxWidth, regardless of the text
 * position.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.NoCopySpan;
import android.text.style.ReplacementSpan;

import java.lang.ref.WeakReference;

/**
 * Custom span for setting a drawable into a TextView.
 */
public class DrawableSpan extends ReplacementSpan implements NoCopySpan {

    private final Drawable mDrawable;
    private final int maxWidth;
    /**
     * The drawable is also held strongly in mDrawable, so this reference is not cleared while the
     * span exists.
     */
    private WeakReference<Drawable> mDrawableRef;

    public DrawableSpan(Drawable drawable, int maxWidth) {
        mDrawable = drawable;
        this.maxWidth = maxWidth;
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        // The width is the right edge of the drawable's bounds; fm is left untouched, so the line
        // height does not grow to fit the drawable.
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();

        float translateY;

        // When the drawable is taller than the line, it is aligned to the line top. Otherwise it
        // is centered: with top 0, bottom 40 and height 20, translateY is 0 + 20 − 10 = 10.
        if (bottom - d.getBounds().bottom < top) {
            translateY = top;
        } else {
            // Center the drawable vertically.
            translateY = ((float) top + (float) (bottom - top) / 2 -
                    (float) d.getBounds().height() / 2);
        }

        float translateX = x;
        if (maxWidth > 0) {
            // Right-aligns the drawable at maxWidth: a 30px-wide drawable with maxWidth 200 is
            // drawn at x = 170, and the text offset x is ignored.
            translateX = maxWidth - d.getBounds().right;
        }

        canvas.translate(translateX, translateY);
        d.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns the weakly cached drawable, or re-caches mDrawable if the reference is empty.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = mDrawable;
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }
}
