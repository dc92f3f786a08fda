/*
 * Draws a horizontal playback bar from three nested ranges: the full progress range, a secondary
 * (buffered or available) range clamped inside it, and a primary (played) range clamped inside the
 * secondary one. When seeking is allowed, it also draws a thumb bitmap at the primary end. While
 * the view is attached and auto-update is enabled, a runnable reposts itself every second, reads
 * the current PlaybackDetails from the PlaybackManager and passes them to update(), which picks
 * the ranges by playback type. Touch events pause auto-update, map the finger's x position to a
 * position in the seekable span and report it to the SeekBarListener, as a final seek only on
 * ACTION_UP. Ranges must be set in the order progress, secondary, primary, because each setter
 * clamps against the one before it.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.generic.helper.NumericUtils;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetails;
import tv.caldelio.threeready.playback.generic.model.meta.ReplayPlaybackMetaInfo;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ChromecastUtils;

/**
 * SeekBar Class that displays playback position, duration and buffered part of playable
 * Supports:
 *     - Auto update
 *     - drawing buffer percent (by broadcastType and chromecast)
 *     - drawing thumb
 */
public class SeekBarView extends View {
    public static final String TAG = "tv.caldelio.threeready.ui.generic.view.SeekBarView";

    /**
     * Receives primary progress changes and formats the thumbnail time; while it is null,
     * setPrimaryProgress sends no callbacks.
     */
    protected SeekBarListener seekBarListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared drawing rectangle; the secondary and primary draws overwrite its edges, so onDraw
     * rebuilds it with initRectF before each pass.
     */
    private final RectF rectF;

    /**
     * Copied from the latest PlaybackDetails; it gates both drawing the thumb and touch seeking.
     */
    private boolean canSeek = false;
    private boolean isSeekerHidden = false;
    /**
     * True only between ACTION_DOWN/MOVE and ACTION_UP; getThumbnailTime returns an empty string
     * while it is false.
     */
    private boolean showPlayedTime = false;

    /**
     * Played range; primaryEnd is also where the thumb is drawn and what getThumbProgressTime
     * returns.
     */
    protected long primaryStart;
    protected long primaryEnd;

    /**
     * Buffered or available range, clamped into the progress range by setSecondaryProgress.
     */
    protected long secondaryStart;
    protected long secondaryEnd;

    /**
     * Full range the bar spans; valueToNormalized maps progressStart to 0 and progressEnd to 1.
     */
    protected long progressStart;
    protected long progressEnd;

    private boolean isAutoUpdateEnabled = true;
    /**
     * Guards toggleAutoUpdate so that repeated calls do not start a second posting chain.
     */
    private boolean isAutoUpdateStarted = false;
    private LayoutConfig layoutConfig = null;

    protected PlaybackManager playbackManager = null;

    /**
     * Reposts itself before doing any work, so the one-second cadence continues even when no
     * manager is found or playback is stopped; only removeCallbacks in stopAutoUpdate ends the
     * chain. Stopped or failed playback leaves the bar as last drawn.
     */
    protected final Runnable autoUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            postDelayed(this, AUTO_UPDATE_PERIOD);
            PlaybackManager manager = getPlaybackManager();

            if (manager != null) {
                PlaybackDetails playbackDetails = playbackManager.getCurrentDetails();
                if (playbackDetails.getState() != PlaybackState.Stopped
                        && playbackDetails.getState() != PlaybackState.PlaybackFailed) {
                    update(playbackDetails);
                }
            }
        }
    };

    public static final long AUTO_UPDATE_PERIOD = TimeUnit.SECONDS.toMillis(1);

    private final Bitmap thumbImage;

    /**
     * Half sizes of the thumb bitmap, used to centre it on primaryEnd and on the bar's vertical
     * position.
     */
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;

    public static final float DEFAULT_VERTICAL_BIAS = 0.5f;
    /**
     * Fraction of the free vertical space placed above the bar; read from the vertical_bias
     * attribute.
     */
    public float verticalBias = DEFAULT_VERTICAL_BIAS;

    private final float seekBarHeight;
    /**
     * Equal to half the thumb width, so a thumb centred at 0 or 1 stays fully inside the view.
     */
    private final float padding;

    /**
     * Interface to listen on seek bar changes.
     */
    public interface SeekBarListener {
        /**
         * Called by the {@link SeekBarView} whenever the primary progress changed
         *
         * @param progress    The current primary progress
         * @param start       The start of the progressLayout
         * @param end         The end of the progressLayout
         * @param fromUser    True if the primary progress changed by user operation
         */
        default void onPrimaryProgressChanged(long progress, long start, long end, boolean fromUser) {
        }

        /**
         * Translates the progress value to a time format in string
         */
        String getProgressTime(long progressPosition, long start, long end);

        /**
         * Called by {@link SeekBarView} when the primary progress completed
         */
        default void onProgressCompleted() {
        }
    }

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The thumb must exist first, because padding is derived from its width.
        thumbImage = createThumbBitmap();
        thumbHalfWidth = thumbImage.getWidth() / 2f;
        thumbHalfHeight = thumbImage.getHeight() / 2f;
        padding = thumbHalfWidth;

        seekBarHeight = getResources().getDimensionPixelSize(R.dimen.player_seek_bar_height);

        readAttributes(attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // At construction the view has no size yet, so this first initRectF gives a zero-width
        // rectangle; onDraw recomputes it.
        rectF = new RectF();
        initRectF();
    }

    /**
     * Reads only vertical_bias; null attrs keep the default of 0.5.
     */
    public void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarView);
            verticalBias = a.getFloat(R.styleable.SeekBarView_vertical_bias, DEFAULT_VERTICAL_BIAS);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds the vertical padding on top of the default height and forces it EXACTLY, so padding
        // enlarges the view instead of eating into the bar area.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec)
                + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-evaluates whether the update loop should run now that the attachment state has
        // changed.
        toggleAutoUpdate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        toggleAutoUpdate();
    }

    public void setAutoUpdateEnabled(boolean enabled) {
        isAutoUpdateEnabled = enabled;
        toggleAutoUpdate();
    }

    /**
     * Stops when the view is detached or updates are disabled; otherwise it starts only if the
     * loop is not already running.
     */
    private void toggleAutoUpdate() {
        if (!isAttachedToWindow() || !isAutoUpdateEnabled) {
            stopAutoUpdate();
        } else if (!isAutoUpdateStarted) {
            startAutoUpdate();
        }
    }

    public void startAutoUpdate() {
        isAutoUpdateStarted = true;
        // Runs the first tick synchronously on the caller's thread; that tick posts the next one.
        autoUpdateRunnable.run();
    }

    public void stopAutoUpdate() {
        isAutoUpdateStarted = false;
        // Drops the pending tick; clearing the flag lets toggleAutoUpdate start the loop again
        // later.
        removeCallbacks(autoUpdateRunnable);
    }

    /**
     * Set the listener object, to listen on progress changing events.
     */
    public void setProgressBarListener(SeekBarListener listener) {
        seekBarListener = listener;
    }

    public long getThumbProgressTime() {
        return primaryEnd;
    }

    public void setHideSeekerThumb(boolean hidden) {
        // Hides the thumb and disables touch seeking without touching canSeek.
        isSeekerHidden = hidden;
    }

    /**
     * Update the SeekBar according the playback details
     */
    public void update(PlaybackDetails playbackDetails) {
        if (playbackDetails == null) {
            return;
        }

        long currentPosition = playbackDetails.getPosition();
        long bufferStart = playbackDetails.getBufferStart();
        long bufferEnd = playbackDetails.getBufferEnd();
        long progressStart = playbackDetails.getStart();
        long progressEnd = playbackDetails.getEnd();

        // Set before the validity check, so even an early return updates whether seeking is
        // allowed.
        canSeek = playbackDetails.canSeek();

        // Do not show in case that the current position or the end of the program is invalid.
        if (currentPosition < 0 || progressEnd <= 0) {
            // Non-live content that is not paused is cleared; live or paused playback keeps the
            // last drawing.
            if (playbackDetails.getType() != PlaybackType.LiveTv
                    && playbackDetails.getState() != PlaybackState.Paused) {
                resetSeekBar();
            }
            return;
        }

        // Skips the update when casting non-live content whose reported position is later than 100
        // seconds before the current wall-clock time.
        if (playbackDetails.getType() != PlaybackType.LiveTv && currentPosition > System.currentTimeMillis() - 100 * 1000 && isCasting()) {
            return;
        }

        // The progress range must be set first, because the secondary and primary setters clamp
        // against it.
        setProgress(progressStart, progressEnd);

        if (canSeek || playbackDetails.isCasting()) {
            if (playbackDetails.getType() == PlaybackType.LiveTv) {
                // Live values are rebased to start at 0. Example: programme 10:00–11:00, buffer
                // end 10:30, position 10:15 gives range 0..3,600,000 ms, secondary 0..1,800,000
                // and primary end 900,000.
                setProgress(0, progressEnd - progressStart);
                setSecondaryProgress(0, bufferEnd - progressStart);
                if (playbackDetails.getState() != PlaybackState.Paused) {
                    setPrimaryProgress(0, currentPosition - progressStart, false, true);
                } else {
                    // A paused position of 0 is treated as unset, and the primary range stays as
                    // it was.
                    long pausedPosition = playbackDetails.getPausedPosition();
                    if (pausedPosition != 0) {
                        setPrimaryProgress(0, pausedPosition - progressStart, false, true);
                    }
                }
            } else if (playbackDetails.getType() == PlaybackType.ReplayTimeShift) {
                // The range is the broadcast length and the secondary end is wall-clock time since
                // the broadcast start; the position is used as is. Example: a 60-minute broadcast
                // that began 20 minutes ago gives secondary 0..20 min.
                long startTime = ((ReplayPlaybackMetaInfo) playbackDetails.getMetaInfo()).broadcast.getStart();
                long endTime = ((ReplayPlaybackMetaInfo) playbackDetails.getMetaInfo()).broadcast.getEnd();
                long systemTime = System.currentTimeMillis();
                setProgress(0, endTime - startTime);
                setSecondaryProgress(0, systemTime - startTime);
                setPrimaryProgress(0, currentPosition, false, true);
            } else {
                // Other seekable types use the buffer window directly, with the played part
                // starting at bufferStart.
                setSecondaryProgress(bufferStart, bufferEnd);
                setPrimaryProgress(bufferStart, currentPosition, false, true);
            }
        } else {
            // Without seeking, the primary range fills up to bufferEnd, the same as the secondary
            // range, and the thumb is hidden because canSeek is false.
            setSecondaryProgress(progressStart, bufferEnd);
            setPrimaryProgress(progressStart, bufferEnd, false, true);
        }
    }

    /**
     * With all ranges at 0, neither the secondary nor the primary range is drawn. The listener
     * receives end 0, and since 0 >= progressEnd (also 0), onProgressCompleted fires as well.
     */
    public void resetSeekBar() {
        setProgress(0, 0);
        setSecondaryProgress(0, 0);
        setPrimaryProgress(0, 0, false, true);
        canSeek = false;
        showPlayedTime = false;
    }

    protected boolean isCasting() {
        if (getContext() != null) {
            return ChromecastUtils.Companion.isCasting(getContext());
        }
        return false;
    }

    /**
     * The progress set here is the progress where the first thing we can see on seekBar
     */
    private void setProgress(long start, long end) {
        // Existing secondary and primary values are not re-clamped here; callers set them
        // afterwards.
        progressStart = start;
        progressEnd = end;
        invalidate();
    }

    /**
     * Sets the played part of the seek bar.
     */
    public void setPrimaryProgress(long start, long end, boolean seek, boolean fireToListener) {
        // keep the primary bar within the secondary progress
        primaryStart = NumericUtils.clamp(start, secondaryStart, secondaryStart);
        // The thumb end is held within [secondaryStart, secondaryEnd], so a drag past the buffered
        // part stops at its edge.
        primaryEnd = NumericUtils.clamp(end, secondaryStart, secondaryEnd);

        if (seekBarListener != null && fireToListener) {
            // The listener receives the unclamped end, not primaryEnd.
            seekBarListener.onPrimaryProgressChanged(end, progressStart, progressEnd, seek);

            // Dragging to the far right gives position progressStart + duration = progressEnd,
            // which triggers completion.
            if (end >= progressEnd) {
                seekBarListener.onProgressCompleted();
            }
        }
        invalidate();
    }

    /**
     * This progress represent, which part of the program have been buffered already.
     */
    private void setSecondaryProgress(long start, long end) {
        secondaryStart = NumericUtils.clamp(start, progressStart, progressEnd);
        secondaryEnd = NumericUtils.clamp(end, progressStart, progressEnd);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers are drawn back to front: background, secondary, primary, then thumb.
        initRectF();

        drawBackgroundSeekBar(canvas, rectF);

        if (secondaryStart < secondaryEnd) {
            drawSecondaryProgress(canvas, rectF);
        }

        // Skips the primary range when it starts at or after progressEnd, for example after
        // resetSeekBar when both are 0.
        if (primaryStart < progressEnd) {
            drawPrimaryProgress(canvas, rectF);
        }

        if (canSeek && !isSeekerHidden) {
            drawThumb(canvas);
        }
    }

    /** @return the seekbar progress converted to a 0.0 - 1.0 range. */
    protected float valueToNormalized(long value) {
        long duration = getDuration();
        // A zero span returns 0 instead of dividing. Example: range 0..3,600,000, value 900,000
        // gives 0.25.
        return duration == 0 ? 0F : (float) (value - progressStart) / duration;
    }

    /**
     * Renders the player_thumb drawable, which must be a GradientDrawable, once into a square
     * bitmap of player_thumb_size.
     */
    private Bitmap createThumbBitmap() {
        int width = getResources().getDimensionPixelSize(R.dimen.player_thumb_size);
        int height = getResources().getDimensionPixelSize(R.dimen.player_thumb_size);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        GradientDrawable thumbDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.player_thumb, null);
        thumbDrawable.setBounds(0, 0, width, height);
        thumbDrawable.draw(c);
        return b;
    }

    private float normalizedToScreen(double p) {
        // Maps 0..1 onto the track between the paddings. Example: width 500, padding 10, p 0.25
        // gives 10 + 0.25 × 480 = 130.
        return (float) (padding + p * (getWidth() - padding * 2));
    }

    private float normalizedToScreenWithoutPadding(double p) {
        // Same mapping without the left offset: with the numbers above, 0.25 gives 120.
        return (float) p * ((float)getWidth() - padding * 2f);
    }

    private void initRectF (){
        rectF.left = padding;
        // Example with bias 0.5: height 40 and bar height 4 give top 18 and bottom 22, centring
        // the bar.
        rectF.top = verticalBias * ((float)getHeight() - seekBarHeight);
        rectF.right = getWidth() - padding;
        rectF.bottom = verticalBias * ((float) getHeight() + seekBarHeight);
    }

    private void drawBackgroundSeekBar(Canvas c, RectF rectF) {
        paint.reset();
        paint.setAntiAlias(true);
        if (getLayoutConfig() != null) {
            paint.setColor(ColorUtils.applyTransparencyToColor(getLayoutConfig().getSeekBarPrimaryColor(), 0.2f));
        }

        // A corner radius of half the bar height gives pill-shaped ends; the colour is set only
        // when a LayoutConfig is available.
        c.drawRoundRect(rectF, seekBarHeight / 2, seekBarHeight / 2, paint);
    }

    private void drawSecondaryProgress(Canvas c, RectF rectF) {
        paint.reset();
        paint.setAntiAlias(true);

        // Keeps top and bottom from the background pass and narrows only the horizontal extent.
        rectF.left = normalizedToScreen(valueToNormalized(secondaryStart));
        rectF.right = normalizedToScreen(valueToNormalized(secondaryEnd));

        if (getLayoutConfig() != null) {
            // Uses the primary colour with ColorUtils transparency 0.3, against 0.2 for the
            // background.
            paint.setColor(ColorUtils.applyTransparencyToColor(getLayoutConfig().getSeekBarPrimaryColor(), 0.3f));
        }

        c.drawRoundRect(rectF, seekBarHeight / 2, seekBarHeight / 2, paint);
    }

    private void drawPrimaryProgress(Canvas c, RectF rectF) {
        paint.reset();
        paint.setAntiAlias(true);

        if (primaryEnd < secondaryStart || primaryStart < secondaryStart) {
            return;
        }

        rectF.left = normalizedToScreen(valueToNormalized(primaryStart));
        rectF.right = normalizedToScreen(valueToNormalized(primaryEnd));

        if (getLayoutConfig() != null) {
            paint.setColor(getLayoutConfig().getSeekBarPrimaryColor());
        }

        float width = rectF.right - rectF.left;
        // If the progress is narrower than the height of the seek bar.
        if (rectF.right - rectF.left < seekBarHeight) {
            // Reduce the height of the progress so it still fits its width.
            float formerWidth = width;
            width = seekBarHeight;

            float dif = (width - formerWidth) / 4;
            rectF.top += dif;
            rectF.bottom -= dif;
            rectF.right = rectF.left + formerWidth;
        }

        c.drawRoundRect(rectF, seekBarHeight / 2, seekBarHeight / 2, paint);
    }

    private void drawThumb(Canvas c) {
        // Centres the bitmap horizontally on primaryEnd and vertically at verticalBias times the
        // view height.
        c.drawBitmap(
                thumbImage,
                normalizedToScreen(valueToNormalized(primaryEnd)) - thumbHalfWidth,
                verticalBias * getHeight() - thumbHalfHeight,
                paint);
        debug_draw95EndMarker(c);
    }

    private void debug_draw95EndMarker(Canvas c) {
    }

    public String getThumbnailTime() {
        // Returns text only while the user is touching the bar.
        return showPlayedTime ? seekBarListener.getProgressTime(primaryEnd, progressStart, progressEnd) : "";
    }

    public String getThumbnailTimeInPercentage() {
        long progressDuration = getDuration();
        // Rounds to one decimal place: 900,000 played of 3,600,000 gives 25 × 10 = 250, rounded
        // and divided by 10, so "25.0%".
        return (Math.round((primaryEnd - progressStart) * 100f / progressDuration * 10f) / 10f) + "%";
    }

    public float getThumbnailImageShiftX() {
        // Shifts left by half the thumbnail image width and adds back padding, centring the image
        // over the thumb.
        return getThumbNailX()
                - getResources().getDimension(R.dimen.player_thumbnail_image_width) / 2 + padding;
    }

    public float getThumbNailX() {
        // Adds the seekbar horizontal margin and the player time width to the thumb x.
        return getThumbX()
                + getResources().getDimension(R.dimen.player_seekbar_horizontal_margin)
                + getResources().getDimension(R.dimen.player_time_width);
    }

    private float getThumbX() {
        // Measured from the start of the track, without the left padding offset.
        return normalizedToScreenWithoutPadding(valueToNormalized(primaryEnd));
    }

    private void handleTouchEvent(MotionEvent event) {
        if (canSeek && !isSeekerHidden) {
            int x = Math.round(event.getX());
            int width = getWidth();
            int available = width - getPaddingLeft() - getPaddingRight();
            // When the buffered part ends before the range end, only that fraction of the width is
            // seekable. Example: available 400, secondary 0..1,800,000 of 3,600,000 gives 200 px;
            // x 100 with no padding gives progress 0.5 and position 900,000.
            int seekableWidth = progressEnd > secondaryEnd
                    ? Math.round(((float) (available * (secondaryEnd - secondaryStart))) / getDuration())
                    : available;
            float progress;
            if (x < getPaddingLeft()) {
                progress = 0F;
            } else if (x > width - getPaddingRight()) {
                progress = 1F;
            } else {
                // Progress can exceed 1 when x lies beyond seekableWidth; setPrimaryProgress then
                // clamps primaryEnd to secondaryEnd.
                progress = (float) (x - getPaddingLeft()) / seekableWidth;
            }
            long seekableDuration = getDuration();
            if (progressEnd > secondaryEnd) {
                seekableDuration = secondaryEnd - secondaryStart;
            }
            long position = (long) (progressStart + seekableDuration * progress);

            // During a drag the bar only redraws; the listener hears about the seek only on
            // ACTION_UP.
            setPrimaryProgress(progressStart, position, true, event.getAction() == MotionEvent.ACTION_UP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Prevents parent containers from taking over the gesture mid-drag.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                showPlayedTime = true;
                // Pauses ticks so they do not pull the thumb back while the finger moves.
                stopAutoUpdate();
                handleTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                showPlayedTime = false;
                // The restarted tick runs synchronously before handleTouchEvent, so the released
                // touch position overwrites the tick's update.
                startAutoUpdate();
                handleTouchEvent(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private PlaybackManager getPlaybackManager(){
        if (playbackManager == null){
            // Resolved lazily; while it stays null, ticks do nothing.
            playbackManager = Components.getOrNull(PlaybackManager.class);
        }
        return playbackManager;
    }

    private LayoutConfig getLayoutConfig() {
        if (layoutConfig == null) {
            // Failures are swallowed and retried on the next call; until a config is found,
            // colours are not set.
            try {
                layoutConfig = Components.get(LayoutConfig.class);
            } catch (Exception ignored){
            }
        }
        return layoutConfig;
    }

    private long getDuration() {
        return progressEnd - progressStart;
    }
}
