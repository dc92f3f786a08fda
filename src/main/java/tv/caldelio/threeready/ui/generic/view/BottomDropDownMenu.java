/*
 * Full-screen popup menu whose content panel (baseView) rises from the bottom and can be dragged
 * between a collapsed height and the root view's height minus its margins. One touch listener on
 * rootView drives every gesture: it records where the gesture started, counts move events and
 * keeps a running speed. During a drag, onMotion resizes the panel, or slides it down once the
 * drag goes below the collapsed height. When the gesture ends, onMotionEnd treats taps and tiny
 * drags as a dismiss; otherwise it snaps the panel to the minimum or maximum height, or slides it
 * off screen and dismisses. isOpening must run before touches so that minHeight is set, and
 * resetParams clears the gesture state after each gesture.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;
import tv.caldelio.threeready.ui.epg.view.DropDownMenu;
import tv.caldelio.threeready.ui.generic.adapter.SimpleDropDownAdapter;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

public class BottomDropDownMenu<T> extends DropDownMenu<T> {
    private static final String TAG = DropDownMenu.class.getCanonicalName();
    private final boolean DEBUG_LOGS = false;

    private final long SNAP_ANIMATION_DURATION = 200L;
    private final long ENTER_EXIT_ANIMATION_DURATION = 300L;
    /**
     * Equal to SNAP_ANIMATION_DURATION, 200 ms, because dismissDelayed passes it to
     * Handler.postDelayed.
     */
    private final long DISMISS_DELAY_WHEN_ANIMATING = SNAP_ANIMATION_DURATION;

    /**
     * A gesture with fewer move events than this, and a displacement no larger than
     * maxMotionLengthAsClick, counts as a tap.
     */
    private final long MAX_MOTION_EVENT_AS_CLICK = 10;
    private final Context context;
    private View rootView;
    private View baseView;
    private View closeButtonView;

    /**
     * Set in isOpening from the collapsed-height dimension; it stays 0 until then.
     */
    private int minHeight = 0;
    /**
     * Measured lazily on the first touch after rootView has a height, and never recomputed after
     * that.
     */
    private int maxHeight = 0;
    private int verticalMargins;

    private int motionEventCount = 0;

    /**
     * For the initial* fields, a value of 0 doubles as "not yet recorded in this gesture".
     */
    private float initialTouchPos = 0;
    private float initialTouchHeight = 0;
    private float initialWindowPos = 0;
    private float initialShiftTouchPos = 0;
    /**
     * Running average of the upward movement per event, so a positive value means the finger is
     * moving up. Example: with a speed of 0, a previous position of 500 and a current position of
     * 480, the new speed is (0 + 500 - 480) / 2 = 10.
     */
    private float averageSpeed = 0;
    private float previousTouchPos = 0;

    /**
     * True while a drag has gone below minHeight, so the panel moves down instead of shrinking
     * further.
     */
    private boolean isShifting = false;
    /**
     * Set for 100 ms by forceCollapse so that touches arriving during dismissal start no
     * animations.
     */
    private boolean isForceClosing = false;

    private float maxMotionLengthAsClick = 0;
    private float minSnapSpeed = 0;

    private final View.OnTouchListener onTouchListener = (view, motionEvent) -> {
        // initialWindowPos is captured at the same moment as maxHeight and becomes the panel's
        // resting y for all later shifts.
        if (rootView.getHeight() != 0 && maxHeight == 0) {
            maxHeight = rootView.getHeight() - verticalMargins;
            initialWindowPos = baseView.getY();
        }

        int currentHeight = baseView.getHeight();
        float currentTouchPos = motionEvent.getY();
        averageSpeed = (averageSpeed + previousTouchPos - currentTouchPos) / 2;
        // previousTouchPos is not cleared by resetParams, so the first event of a gesture measures
        // speed from the last event of the previous gesture.
        previousTouchPos = currentTouchPos;

        if (initialTouchPos == 0) {
            initialTouchPos = currentTouchPos;
        }
        if (initialTouchHeight == 0) {
            initialTouchHeight = currentHeight;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                motionEventCount++;
                // The first move event of a gesture is only counted; resizing starts from the
                // second one.
                if (motionEventCount != 1) { // touches & event count != 1
                    onMotion(currentTouchPos, currentHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onMotionEnd(view, currentTouchPos, currentHeight);
                break;
        }
        // Updated on every event, so the close icon fades in as the panel grows.
        closeButtonView.setAlpha(getExpandedStateInPercentage(currentHeight));
        return true; // intercept all events
    };

    public BottomDropDownMenu(Context context, String title) {
        super(context, R.layout.bottom_drop_down_menu, title);
        this.context = context;
    }

    @Override
    protected DropDownAdapter<T> getAdapter() {
        return new SimpleDropDownAdapter<>();
    }

    @Override
    protected int getTitleView() {
        return R.id.dropdown_title;
    }

    @Override
    protected int getRecyclerView() {
        return R.id.dropdown_recycler_view;
    }

    @Override
    protected int getBaseView() {
        return R.id.dropdown_container;
    }

    @Override
    protected int getRootView() {
        return R.id.dropdown_root;
    }

    @Override
    protected int getCloseView() {
        return R.id.dropdown_close;
    }

    @Override
    public int getShadowSize() {
        return -1; // no shadow => hide shadow
    }

    @Override
    public View init(List<T> elements) {
        View view = super.init(elements);

        // Runs after super.init because it looks up its views inside getView().
        initSwipeMotions(getView());

        // Use a full screen window.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // Semi-transparent background to dim the already opened UI.
        setBackgroundDrawable(new ColorDrawable(ColorUtils.setAlphaComponent(
                Components.get(LayoutConfig.class).getBackgroundColor(), (int) (0xFF * 0.7f))));

        // Handle background clicks.
        view.setOnClickListener(v -> dismissPopup());

        // Adjust padding on phone.
        if (DeviceUtils.isPhone(context)) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dropdown_background_padding_vertical);
            // Only bottom padding is set; any other padding on the container is replaced with 0.
            view.findViewById(getBaseView()).setPadding(0, 0, 0, padding);
        }
        return view;
    }

    void initSwipeMotions(View contentView) {
        // With -1 as the id for either view, no swipe handling is installed at all.
        if (getRootView() == -1 || getBaseView() == -1) return;

        rootView = contentView.findViewById(getRootView());
        baseView = contentView.findViewById(getBaseView());
        verticalMargins = context.getResources().getDimensionPixelSize(R.dimen.bottom_dropdown_total_vertical_margins);

        maxMotionLengthAsClick = context.getResources().getDimensionPixelSize(R.dimen.bottom_dropdown_max_motion_length_as_click);
        minSnapSpeed = context.getResources().getDimensionPixelSize(R.dimen.bottom_dropdown_min_snap_speed);

        closeButtonView = contentView.findViewById(getCloseView());
        VectorChildFinder closeIconFinder = new VectorChildFinder(context, R.drawable.ico_close_thin, (ImageView)closeButtonView);
        // Recolors the "exit" path of the thin close icon with the layout's icon color.
        VectorDrawableCompat.VFullPath exit = closeIconFinder.findPathByName("exit");
        ViewUtils.changeDrawableFillColor(exit, Components.get(LayoutConfig.class).getIconColor());

        rootView.setOnTouchListener(onTouchListener);
    }

    private void onMotion(float currentTouchPos, int currentHeight) {
        // Dragging up grows the panel: with a start of 800, a start height of 600 and a current
        // position of 700, the target is 700. A current position of 1200 gives 200, which is
        // clamped to a minHeight of 300 and starts shifting.
        float difference = initialTouchPos - currentTouchPos;
        float targetHeight = initialTouchHeight + difference;

        if (targetHeight < minHeight) {
            targetHeight = minHeight;
            if (!isShifting) {
                isShifting = true;
                // Remembers where shrinking stopped, so the slide down is measured from this point
                // and not from the gesture start.
                initialShiftTouchPos = currentTouchPos;
            }
        } else {
            // Dragging back above minHeight ends the shift and resumes resizing.
            isShifting = false;
            if (targetHeight > maxHeight) {
                targetHeight = maxHeight;
            }
        }

        float shiftDifference = isShifting ? (initialShiftTouchPos - currentTouchPos) : 0;
        float currentPosition = baseView.getY();
        int targetPosition = (int) (isShifting ? initialWindowPos - shiftDifference : initialWindowPos);

        LogParams(currentHeight, minHeight, maxHeight, targetHeight,
                initialTouchPos, currentTouchPos, difference,
                isShifting, shiftDifference);

        // While force closing, the values are computed and logged, but no animation starts.
        if (isForceClosing) return;

        if (currentPosition != targetPosition) {
            // compensate position (due to height animation going up)
            float compensation = (currentHeight - minHeight);
            ViewUtils.verticalPositionValueAnimator(baseView, (int) (targetPosition - compensation),
                    0);
        }
        if (currentHeight != targetHeight) {
            // A duration of 0 with no callback makes the height follow the finger immediately.
            ViewUtils.heightValueAnimator(baseView, baseView.getMeasuredHeight(), (int) targetHeight,
                    0, null);
        }
    }

    private void onMotionEnd(View view, float currentTouchPos, int currentHeight) {
        Log("Motion ended");
        // No move events means a plain tap, which slides the panel out and dismisses it.
        if (motionEventCount == 0) { // No motion => Normal outside touch click
            Log("Outside touch: Perfect Click -> Exit screen and Dismiss");
            dismissWithAnimation();
        } else if (Math.abs(currentTouchPos - initialTouchPos) <= maxMotionLengthAsClick
                && motionEventCount < MAX_MOTION_EVENT_AS_CLICK) {
            Log("Outside touch: Too short motion -> Exit screen and Dismiss");
            dismissWithAnimation();
        } else { // real motion ended => decide about the destination position: top/bottom
            int topDistance = Math.abs(maxHeight - currentHeight); // Height bigger => position Upper
            int bottomDistance = Math.abs(minHeight - currentHeight); // Height smaller=> position Lower
            // A fast flick decides the snap direction: a negative speed (finger moving down) picks
            // minHeight, a positive one picks maxHeight. Otherwise the nearer height wins and ties
            // go to maxHeight. With min 300, max 1500 and a current height of 800, the distances
            // are 500 and 700, so the panel snaps to 300.
            boolean forcedDestination = Math.abs(averageSpeed) > minSnapSpeed;
            int targetHeight = forcedDestination
                    ? (averageSpeed < 0 ? minHeight : maxHeight)
                    : (bottomDistance < topDistance ? minHeight : maxHeight);

            if (isForceClosing) { // skip all
                // Do nothing
            } else if (isShifting) { // need to tinker positions other than heights
                float currentPosition = baseView.getY();
                // The panel collapses once its y passes the root height minus half of minHeight,
                // for example 2000 - 150 = 1850, or on any fast flick whatever its direction.
                float collapseThreshold = rootView.getHeight() - (minHeight / 2f);
                boolean shouldCollapse = forcedDestination || currentPosition > collapseThreshold;
                if (!shouldCollapse) {
                    Log("Snap to default position" + " (shift)");
                    ViewUtils.verticalPositionValueAnimator(baseView, (int) initialWindowPos,
                            SNAP_ANIMATION_DURATION);
                } else {
                    Log("Exit screen and Dismiss");
                    // Slides the panel to the touch position plus its height, then dismisses after
                    // 200 ms.
                    ViewUtils.verticalPositionValueAnimator(baseView,
                            (int) currentTouchPos + currentHeight, SNAP_ANIMATION_DURATION);
                    dismissDelayed(DISMISS_DELAY_WHEN_ANIMATING);
                }
            } else { // need to resize to min/max heights
                if (currentHeight != targetHeight) {
                    Log("Snap to min/max height" + " (by "
                            + (forcedDestination ? "speed" : "position") + ")");
                    ViewUtils.heightValueAnimator(baseView, baseView.getMeasuredHeight(),
                            targetHeight, SNAP_ANIMATION_DURATION, value -> {
                                // Each animated height also updates the close icon's alpha, so the
                                // fade follows the snap.
                                closeButtonView.setAlpha(getExpandedStateInPercentage(value));
                                return null;
                            });
                }
            }
        }

        // Runs after every gesture end, including taps and force-closing cases.
        resetParams();
    }

    private float getExpandedStateInPercentage(float baseViewHeight) {
        // 0 at the collapsed height and 1 at maxHeight; for example, min 300, max 1500 and a
        // height of 900 give 0.5.
        return (baseViewHeight - minHeight) / (maxHeight - minHeight);
    }

    /**
     * Starts the panel at its collapsed height just below the display and animates its y to 52.5%
     * of the display height. For a 2000 px display, a minHeight of 300 and a margin end of 0, y
     * starts at 2300 and moves to 1050.
     */
    @Override
    public void isOpening() {
        // hide animation
        closeButtonView.setAlpha(0f);

        minHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_dropdown_collapsed_height);
        DisplayMetrics displayMetrics = tv.caldelio.threeready.api.generic.helper.DeviceUtils.getDefaultDisplayMetrics(context);
        if (displayMetrics == null && baseView != null) return;

        float windowHeight = displayMetrics.heightPixels;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) baseView.getLayoutParams();
        params.height = minHeight;
        baseView.setLayoutParams(params);
        baseView.setY(windowHeight + minHeight + params.getMarginEnd());
        ViewUtils.verticalPositionValueAnimator(baseView, (int) (0.525 * windowHeight),
                ENTER_EXIT_ANIMATION_DURATION);
    }

    /**
     * Clears only per-gesture state: minHeight, maxHeight, previousTouchPos and isForceClosing are
     * kept.
     */
    private void resetParams() {
        initialTouchPos = 0;
        initialTouchHeight = 0;
        initialShiftTouchPos = 0;
        motionEventCount = 0;
        averageSpeed = 0;
        isShifting = false;
    }

    private void forceCollapse() {
        // Does nothing if the panel has no view or isOpening has not set minHeight.
        if (baseView == null || minHeight <= 0) return;

        isForceClosing = true;
        isShifting = false;
        baseView.setAlpha(1f);

        // A Handler made without a Looper posts to the current thread's Looper, and it clears the
        // flag after 100 ms.
        new Handler().postDelayed(() -> isForceClosing = false, 100);
    }

    protected void dismissDelayed(long duration) {
        Handler handler = new Handler();
        // The popup is dismissed after the delay, on the current thread's Looper.
        handler.postDelayed(this::dismissPopup, duration);
    }

    protected void dismissPopup() {
        // The flag and the reset come before dismiss, so touches delivered during dismissal start
        // no animations.
        forceCollapse();
        resetParams();
        dismiss();
    }

    private void dismissWithAnimation() {
        DisplayMetrics displayMetrics = tv.caldelio.threeready.api.generic.helper.DeviceUtils.getDefaultDisplayMetrics(context);
        if (displayMetrics == null) return;

        float windowHeight = displayMetrics.heightPixels;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) baseView.getLayoutParams();
        params.height = minHeight;
        // The same off-screen y that isOpening starts from; with 300 + 2000 + 0, the panel slides
        // to 2300 before the delayed dismiss.
        float targetPosition = minHeight + windowHeight + params.getMarginEnd();
        ViewUtils.verticalPositionValueAnimator(baseView, (int) targetPosition, ENTER_EXIT_ANIMATION_DURATION);
        dismissDelayed(DISMISS_DELAY_WHEN_ANIMATING);
    }

    private void Log(String log) {
    }

    private void LogParams(int currentHeight,
                           int minHeight, int maxHeight,
                           float targetHeight, float initialTouchPos,
                           float currentTouchPos, float movement, boolean isShifting,
                           float shiftMovement) {
    }
}
