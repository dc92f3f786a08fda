/*
 * Builds its two single-line, end-ellipsized text rows in code, and setDuration turns a duration
 * into a width through the Utils timeline scale. The spacing is taken off that width and given
 * back as the right margin. Width plus margin therefore equals the duration's pixels, so cells
 * placed one after another stay on time.
 */
package tv.caldelio.threeready.ui.epg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.utils.Utils;

/**
 * One broadcast cell of the guide: a title line and a "start - end" line. Its width stands for
 * the broadcast's duration on the timeline scale; the item spacing is taken from the right end
 * as a margin, so the next cell still starts at its own time.
 */
public class ProgramItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;
    private final int itemSpacing;

    public ProgramItemView(Context context) {
        this(context, null);
    }

    public ProgramItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        itemSpacing = Math.round(getResources().getDimension(R.dimen.epg_item_spacing));

        titleView = createLine(context);
        subtitleView = createLine(context);
        addView(titleView);
        addView(subtitleView);
    }

    private TextView createLine(Context context) {
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
        subtitleView.setTextColor(color);
    }

    /**
     * Sizes the cell for the given duration; a duration of zero or less gives no width.
     */
    public void setDuration(long duration) {
        // Example: 45 minutes at 240 px per 30 minutes gives 360 px; with 4 px spacing, the cell
        // is 356 px wide with a 4 px margin.
        int width = Math.max(0, Utils.convertMillisecondsToPx(duration, getContext()));
        ViewGroup.LayoutParams params = getLayoutParams();
        // A cell without layout params yet gets its own margin params.
        if (params == null) {
            params = new MarginLayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Params from a parent without margins get the full width and no spacing.
        if (params instanceof MarginLayoutParams) {
            // Capping the margin at the width keeps short cells from a negative width: with 4 px
            // spacing, a 3 px cell gets a margin of 3 and a width of 0.
            int margin = Math.min(itemSpacing, width);
            ((MarginLayoutParams) params).rightMargin = margin;
            width -= margin;
        }
        params.width = width;
        setLayoutParams(params);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }
}
