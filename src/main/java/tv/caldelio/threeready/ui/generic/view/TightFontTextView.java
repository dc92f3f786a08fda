/*
 * Measures as its parent class does. Then, for text that wraps onto two or more lines, it measures
 * again with the width capped at the widest laid-out line plus the compound padding on both sides.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * FontTextView whose width hugs its text: when the text wraps, the view is only as wide as its
 * widest line instead of taking all the room it was allowed.
 */
public class TightFontTextView extends FontTextView {

    public TightFontTextView(Context context) {
        super(context);
    }

    public TightFontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TightFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        // Single-line text already measures to its own width, and before the first layout there is
        // no layout to read.
        if (layout == null || layout.getLineCount() < 2) {
            return;
        }

        float widestLine = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widestLine = Math.max(widestLine, layout.getLineWidth(i));
        }
        int tightWidth = (int) Math.ceil(widestLine) + getCompoundPaddingLeft() + getCompoundPaddingRight();
        if (tightWidth < getMeasuredWidth()) {
            // AT_MOST lets the second measure settle at 197 px or less; when the cap isn't below
            // the first result, the first measure stands.
            super.onMeasure(MeasureSpec.makeMeasureSpec(tightWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
        }
    }
}
