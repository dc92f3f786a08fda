/*
 * A ViewPager that moves to the next page on a timer, fades pages in place instead of sliding
 * them, and, when reflection succeeds, makes every scroll last 1500 ms. Auto-rotation is a
 * self-reposting rotationRunnable on handler, spaced by scrollDelay, which keeps going only while
 * the shared-preference gallery scrolling flag is true. Attaching to a window starts the timer and
 * registers galleryPageChangeListener, so a user drag pushes the next rotation back; detaching
 * undoes both. onPageScrolled infers the direction of each scroll and stores the page being moved
 * toward, which getStoredCurrentItem returns.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.core.os.HandlerCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.ui.generic.Navigator;

/**
 * View pager which can control auto scrolling and fade animation.
 */
public class GalleryViewPager extends WrapHeightViewPager {
    protected Handler handler;
    /**
     * -1 means no delay has been set, and resetGalleryRotationTimer then schedules nothing.
     */
    protected long scrollDelay = -1;
    /**
     * Target page inferred in onPageScrolled; it stays -1 until a scroll has produced at least two
     * offset samples.
     */
    private int currentItem = -1;
    /**
     * Assigned only by overrideScroller when both ViewPager fields are found; rotate checks it to
     * avoid starting a page change mid-scroll.
     */
    private FixedSpeedScroller scroller;
    /**
     * First offset sampled in the current scroll; -1 means no sample yet.
     */
    private float prevOffset = -1;
    private GalleryPageChangeListener galleryPageChangeListener;
    /**
     * Each run blocks on the preference read, then rotates and posts itself again after
     * scrollDelay; if the flag is false the chain stops until resetGalleryRotationTimer is called.
     */
    protected Runnable rotationRunnable = new Runnable() {
        @Override
        public void run() {
            Boolean isGalleryScrolling = Components.get(SharedPreferencesHandler.class)
                    .getGalleryScrolling().blockingGet();

            if (isGalleryScrolling) {
                rotate();
                handler.postDelayed(rotationRunnable, scrollDelay);
            }
        }
    };

    /**
     * This constructor sets up the same handler, transformer, listener and custom scroller as the
     * attribute constructor.
     */
    public GalleryViewPager(Context context) {
        super(context);
        // A Handler made this way uses the looper of the constructing thread, so rotations run on
        // that thread.
        this.handler = new Handler();
        this.setPageTransformer(true, new FadePageTransformer());
        galleryPageChangeListener = new GalleryPageChangeListener();
        // Must come after super so the ViewPager's own scroller exists before it is replaced.
        overrideScroller();
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler();
        this.setPageTransformer(true, new FadePageTransformer());
        galleryPageChangeListener = new GalleryPageChangeListener();
        overrideScroller();
    }

    /**
     * Removes only pending rotations; a run that is already executing still finishes and may
     * repost itself.
     */
    public void stopGalleryRotation() {
        if (handler != null) {
            handler.removeCallbacks(rotationRunnable);
        }
    }

    /**
     * True while a rotation is queued on handler.
     */
    public boolean isGalleryRotating() {
        return HandlerCompat.hasCallbacks(handler, rotationRunnable);
    }

    /**
     * Removing before posting keeps at most one rotation queued; with scrollDelay 5000, each call
     * moves the next auto-advance to 5 s after that call.
     */
    protected void resetGalleryRotationTimer() {
        if (handler != null) {
            handler.removeCallbacks(rotationRunnable);
        } else {
            handler = new Handler();
        }
        // Because setScrollDelay does not call this, a new delay only applies from the next reset
        // or the next repost.
        if (scrollDelay != -1) {
            handler.postDelayed(rotationRunnable, scrollDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the handler from running rotations on a view that is off screen.
        stopGalleryRotation();
        removeOnPageChangeListener(galleryPageChangeListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the timer again, so rotation resumes after reattaching.
        resetGalleryRotationTimer();
        addOnPageChangeListener(galleryPageChangeListener);
        requestLayout();
    }

    protected void rotate() {
        // Only advance when the previous scroll has finished and no dialog is shown.
        if (scroller.isFinished() && Components.get(Navigator.class).getVisibleDialog() == null) {
            // Clears the direction sample so onPageScrolled measures the programmatic scroll from
            // its own first offset.
            prevOffset = -1;
            // ViewPager clamps the index to the last page, so on the last page this does not wrap
            // around.
            this.setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    /**
     * Swaps ViewPager's private mScroller for a FixedSpeedScroller built with ViewPager's own
     * static sInterpolator, so the easing stays the same and only the duration changes. If a field
     * is missing, the exception is ignored, the default scroller stays, and scroller remains null.
     */
    private void overrideScroller() {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);
            scroller = new FixedSpeedScroller(
                    getContext(),
                    (Interpolator) sInterpolator.get(null));
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // Ignore
        }
    }

    public void setScrollDelay(long scrollDelay) {
        this.scrollDelay = scrollDelay;
    }

    /**
     * Returns the direction-based target, which can differ from getCurrentItem while a scroll is
     * in progress.
     */
    public int getStoredCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Later samples are compared with the first offset of the scroll, not with the one before.
        // For example, position 2 starts at 0.1; a later 0.3 gives currentItem 3, while a later
        // 0.05 gives 2.
        if (prevOffset == -1) {
            prevOffset = positionOffset;
        } else {
            if (prevOffset < positionOffset) {
                currentItem = position + 1;
            } else {
                currentItem = position;
            }
        }

        // An offset of 0 means the pager has settled on a page, so the next scroll starts sampling
        // again.
        if (positionOffset == 0) {
            prevOffset = -1;
        }
    }

    /**
     * The translation cancels ViewPager's horizontal shift, so pages stay stacked in place and
     * crossfade. At position -0.25, for example, alpha is 0.75 and translationX is 0.25 times the
     * width.
     */
    public static class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            final int pageWidth = view.getWidth();
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1 - Math.abs(position));
                // At exactly -1 the page is fully transparent, so its translation is reset to 0.
                if (Math.abs(position) == 1) {// [-1,-1]
                    view.setTranslationX(0);
                } else { // [-1,0]
                    view.setTranslationX(-position * pageWidth);
                }
            } else if (position <= 1) { // (0,1]
                view.setAlpha(1 - position);
                view.setTranslationX(-position * pageWidth);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Only drags matter here: every scroll callback during a drag restarts the timer, so
     * auto-rotation waits a full scrollDelay after the last drag movement.
     */
    protected class GalleryPageChangeListener implements OnPageChangeListener {
        /**
         * 0 equals ViewPager.SCROLL_STATE_IDLE.
         */
        private int state = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                resetGalleryRotationTimer();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.state = state;
        }
    }

    /**
     * Both startScroll overloads ignore any duration they are given and use 1500 ms, so settle and
     * programmatic scrolls take the same time.
     */
    private static class FixedSpeedScroller extends Scroller {
        private final int duration = 1500;

        FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void abortAnimation() {
            super.abortAnimation();
        }
    }
}
