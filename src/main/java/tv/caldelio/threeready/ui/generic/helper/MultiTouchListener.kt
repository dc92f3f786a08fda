package tv.caldelio.threeready.ui.generic.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import tv.caldelio.threeready.ui.R
import kotlin.math.abs

/**
 * Class used for single and multi tap  detections.
 *
 * @see View.OnTouchListener
 */
abstract class MultiTouchListener
/**
 * Constructor for [MultiTouchListener]
 *
 * @param context   Application's context object which will be used for resources or tap threshold
 * @param consumeTouchEvent True to stop the touch event from propagating further.
 */
    (val context: Context, private val consumeTouchEvent: Boolean = true) : View.OnTouchListener {
    private var lastTimeClicked: Long = 0
    private var doubleTap = false
    private var tapCount = 0

    // Pixel tolerance between down and up; replaced in init by the epg_click_threshold dimension.
    private var clickActionThreshold = 40
    private var handler: Handler

    private var startX = 0f
    private var startY = 0f
    private var endX = 0f
    private var endY = 0f

    init {
        // The delayed tap callbacks run on the main thread, alongside the touch events.
        handler = Handler(Looper.getMainLooper())
        clickActionThreshold = context.resources.getDimensionPixelOffset(R.dimen.epg_click_threshold)
    }

    /**
     * Called when two or more quick taps have been detected.
     */
    abstract fun onMultiTap(event: MotionEvent, times: Int)

    /**
     * Indicate that a double tap has been detected
     *
     * @param event The motion event that triggered the event.
     */
    abstract fun onDoubleTap(event: MotionEvent)

    abstract fun onSingleTap(event: MotionEvent)

    abstract fun onEndOfTaps(event: MotionEvent)

    /**
     * Coordinates at which the touch  has been registered.
     */
    open fun onTouch(event: MotionEvent, startX: Float, startY: Float, endX: Float, endY: Float) {}

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    startY = event.y
                }

                MotionEvent.ACTION_UP -> {
                    endX = event.x
                    endY = event.y
                    if (isAClick(startX, endX, startY, endY)) {
                        handleClick(event)
                    }
                }
            }

            // Called for every event, including moves, with the last stored coordinates; endX and
            // endY remain zero until the first up.
            onTouch(event, startX, startY, endX, endY)
        }
        return consumeTouchEvent
    }

    protected open fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
        val differenceX = abs(startX - endX)
        val differenceY = abs(startY - endY)
        // A movement of exactly the threshold still counts as a click; e.g. threshold 40, a 40px
        // drag is a tap, 41px is not.
        return !(differenceX > clickActionThreshold || differenceY > clickActionThreshold)
    }

    private fun handleClick(event: MotionEvent) {
        ++tapCount
        val clickTime = System.currentTimeMillis()

        // The delta is measured from the previous tap, so a chain of taps each under 300 ms apart
        // keeps counting up.
        if (clickTime - lastTimeClicked < DOUBLE_CLICK_TIME_DELTA) {
            doubleTap = true
            handleMultipleClicks(event, tapCount)
        } else {
            // Reached on the first tap of a series; the single tap is reported only after 300 ms
            // without another tap.
            postponeClick(event)
        }

        lastTimeClicked = clickTime
    }

    /**
     * Wait the duration of the double click time to understand if it is a single or not.
     */
    private fun postponeClick(event: MotionEvent) {
        // Clears any pending reset or single-tap callback so only the latest timer fires.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            if (!doubleTap) { // If this was not a double tap, notify listeners
                onSingleTap(event)
            }

            doubleTap = false // reset double tap to it's default value.
            tapCount = 0
        }, DOUBLE_CLICK_TIME_DELTA)
    }

    private fun handleMultipleClicks(event: MotionEvent, times: Int) {
        // The second tap fires both onDoubleTap and onMultiTap; later taps fire only onMultiTap
        // with the growing count.
        if (times == 2) {
            onDoubleTap(event)
        }

        if (times >= 2) {
            onMultiTap(event, times)
            resetMultiClick(event)
        }
    }

    /**
     * A multi tap ended when there has been no new taps for the duration of the double tap click time.
     */
    private fun resetMultiClick(event: MotionEvent) {
        // Each further tap pushes the end of the series 300 ms later, replacing the pending
        // single-tap check.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            tapCount = 0
            doubleTap = false

            onEndOfTaps(event)
        }, DOUBLE_CLICK_TIME_DELTA)
    }


    companion object {
        private const val DOUBLE_CLICK_TIME_DELTA: Long = 300 // ms
    }

}
