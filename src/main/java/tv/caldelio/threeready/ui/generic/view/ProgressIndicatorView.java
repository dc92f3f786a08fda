/*
 * Shows a bookmark's watched position as a filled bar, hides itself when there is nothing to show,
 * and tells a listener about progress and completion. setProgressData picks a path from the
 * bookmark's state. Auto-updating bookmarks start updateRunnable on the handler, and it keeps
 * redrawing and rescheduling itself. In-progress bookmarks draw once, and ended ones hide the view
 * and report completion. draw also treats a position at or past the duration as finished.
 * stopAutoUpdate is called on new data, reset, detach and completion.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.LogExtensionsKt;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Simple progress indicator view working with a Bookmark.
 */
public class ProgressIndicatorView extends View {
    private final String TAG = LogExtensionsKt.getTAG(this);

    /**
     * One minute, the longest wait between two auto-update redraws.
     */
    protected static final long LIVE_PROGRESS_UPDATE_RATE = TimeUnit.MINUTES.toMillis(1);

    /**
     * Created with the no-argument constructor, so posted runnables run on the looper of the
     * thread that builds the view.
     */
    protected Handler handler = new Handler();
    private LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

    private Paint backgroundPaint;
    private Paint progressPaint;
    protected Bookmark bookmark;
    protected ProgressIndicatorListener onProgressCompleteListener;
    /**
     * Redraws and notifies the listener with false, then reposts itself after the smaller of the
     * remaining time and one minute. For example, duration 3,600,000 ms and position 3,570,000 ms
     * give a 30,000 ms delay. Once no time remains, it stops reposting.
     */
    protected Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Update progress view");
            if (bookmark.getPosition() > 0 && bookmark.getDuration() > 0) {
                invalidateIfVisible();
            }

            if (onProgressCompleteListener != null) {
                onProgressCompleteListener.onProgress(false);
            }

            if (bookmark != null) {
                long nextUpdate = Math.min(bookmark.getDuration() - bookmark.getPosition(), LIVE_PROGRESS_UPDATE_RATE);
                if (nextUpdate > 0) {
                    handler.postDelayed(this, nextUpdate);
                }
            }
        }
    };
    private float borderRadius;
    private boolean roundedEdges;
    /**
     * When set, invalidateIfVisible neither shows nor redraws the view.
     */
    private boolean alwaysGone;

    public ProgressIndicatorView(Context context) {
        this(context, null);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicatorView);
        borderRadius = ta.getDimension(R.styleable.ProgressIndicatorView_borderRadius, ViewUtils.dpToPx(context, 2));
        roundedEdges = ta.getBoolean(R.styleable.ProgressIndicatorView_roundedEdges, false);
        alwaysGone = ta.getBoolean(R.styleable.ProgressIndicatorView_alwaysGone, false);
        ta.recycle();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.2f));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        backgroundPaint.setAntiAlias(true);
    }

    /**
     * A null bookmark is ignored and the previous one stays. stopAutoUpdate runs before anything
     * is posted, so at most one update chain is pending. Auto-update is checked before
     * in-progress, then ended. Any other state hides the view without notifying the listener.
     */
    public void setProgressData(Bookmark bookmark) {
        if (bookmark != null) {
            this.bookmark = bookmark;

            stopAutoUpdate();
            if (bookmark.isAutoUpdate()) {
                handler.post(updateRunnable);
            } else if (bookmark.isInProgress()) {
                if (bookmark.getPosition() > 0 && bookmark.getDuration() > 0) {
                    invalidateIfVisible();
                }

                // Notify the listener.
                if (onProgressCompleteListener != null) {
                    onProgressCompleteListener.onProgress(false);
                }
            } else if (bookmark.isEnded()) {
                setVisibility(GONE);

                // Notify the listener.
                onProgressComplete();
            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Clearing the bookmark makes draw paint nothing, and pending updates are cancelled.
     */
    public void reset() {
        bookmark = null;
        stopAutoUpdate();
    }

    protected void invalidateIfVisible() {
        if (alwaysGone) {
            return;
        }

        // A hidden view is made visible instead of invalidated, and becoming visible brings a
        // fresh draw.
        if (getVisibility() == VISIBLE) {
            invalidate();
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps the handler from reposting redraws for a view that has left the
        // window.
        stopAutoUpdate();
    }

    protected void stopAutoUpdate() {
        handler.removeCallbacks(updateRunnable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Rebuilt only when the bounds change. Both stops use the primary colour, which gives
            // a uniform fill.
            progressPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(),
                    layoutConfig.getProgressBarPrimaryColor(), layoutConfig.getProgressBarPrimaryColor(),
                    Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (bookmark != null) {
            // A position at or beyond the duration counts as finished. The view is hidden and
            // completion is reported, which also cancels the update chain.
            if (bookmark.getPosition() >= bookmark.getDuration()) {
                // Hide the progress if the watching has ended.
                setVisibility(GONE);

                // Notify the listener.
                onProgressComplete();
            } else if (bookmark.getPosition() > 0 && bookmark.getDuration() > 0) {
                // Position times width, divided by duration, truncated to whole pixels.
                drawCanvas(canvas, (int) (bookmark.getPosition() * getWidth() / bookmark.getDuration()));
            }
        }
    }

    private void drawCanvas(Canvas canvas, int progressWidth) {
        if (!roundedEdges) {
            canvas.drawRoundRect(-borderRadius, 0, getWidth() + borderRadius, getHeight(), borderRadius, borderRadius, backgroundPaint);
            canvas.drawRoundRect(-borderRadius, 0, progressWidth, getHeight(), borderRadius, borderRadius, progressPaint);
        } else {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), borderRadius, borderRadius, backgroundPaint);
            canvas.drawRoundRect(0, 0, progressWidth, getHeight(), borderRadius, borderRadius, progressPaint);
        }
    }

    public void setProgressListener(ProgressIndicatorListener listener) {
        onProgressCompleteListener = listener;
    }

    private void onProgressComplete() {
        // Cancelling before reporting true means the update chain cannot report again after
        // completion.
        stopAutoUpdate();

        if (onProgressCompleteListener != null) {
            onProgressCompleteListener.onProgress(true);
        }
    }

    /**
     * Receives false on progress updates and true when the bookmark is finished.
     */
    public interface ProgressIndicatorListener {
        void onProgress(boolean end);
    }
}
