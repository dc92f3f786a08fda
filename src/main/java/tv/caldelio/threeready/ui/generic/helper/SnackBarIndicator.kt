package tv.caldelio.threeready.ui.generic.helper

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import tv.caldelio.threeready.ui.generic.view.FontTextView

class SnackBarIndicator {
    companion object {
        private val DISMISS_TIMEOUT = TimeUnit.SECONDS.toMillis(5)
        private val ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(500)

        /** TextView which displays the current message. */
        var currentView: FontTextView? = null

        /** Flag indicating if the current view will be automatically dismissed */
        var currentIsAutoDismiss: Boolean? = null

        /** Message displayed by the textView. */
        var currentMessage: String = ""

        var currentColorRes: Int? = null
        var currentHeight: Int? = null
        var handler: Handler? = null

        /**
         * Update the SnackBar and show it on the top of the bottom view.
         * @param view The view on which the SnackBar is displayed.
         * @param message The message to display on the SnackBar.
         * @param colorRes The background color of the SnackBar.
         * @param height The height of the SnackBar.
         * @param bottomView Views at the bottom of the SnackBar.
         * @param autoDismiss True if the SnackBar automatically is closed after 5 seconds, otherwise show
         * until removed.
         */
        fun show(
            view: FontTextView, message: String, colorRes: Int,
            height: Int, bottomView: View?, autoDismiss: Boolean,
            executeWhenDisplayed: Runnable?
        ) {
            // Skip ticker message same as the current.
            if (!autoDismiss && currentMessage == message) {
                return
            }
            // This runs before any animation, even when the new message waits for the old one to
            // hide.
            executeWhenDisplayed?.run()
            if (view.visibility == View.VISIBLE) {
                // Message is already displaying we need to hide it first
                // then show the new message.
                dismiss(view, object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        // Show the new message after the current message has finished
                        // hiding animation.
                        showNow(view, message, colorRes, bottomView, height, autoDismiss)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            } else {
                // Show the ticker message.
                showNow(view, message, colorRes, bottomView, height, autoDismiss)
            }
        }

        /**
         * Show the given message on the given view and set the color.
         *
         * @param message The message to display on the SnackBar.
         * @param colorRes The background color of the SnackBar.
         * @param height The height of the SnackBar.
         * @param bottomView Views at the bottom of the SnackBar.
         * @param autoDismiss True if the SnackBar automatically is closed after 5 seconds, otherwise show
         * until removed.
         */
        private fun showNow(
            view: FontTextView, message: String, colorRes: Int, bottomView: View?,
            height: Int, autoDismiss: Boolean
        ) {
            currentMessage = message
            currentView = view
            currentColorRes = colorRes
            currentHeight = height
            currentIsAutoDismiss = autoDismiss
            view.text = message
            view.setBackgroundColor(colorRes)
            view.height = height
            startOpenAnimation(view, height, bottomView, null)
            // Clearing pending callbacks stops an earlier auto-dismiss timer from closing this new
            // message. The handler is created lazily on the main looper.
            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
            } else {
                handler = Handler(Looper.getMainLooper())
            }
            if (autoDismiss) {
                handler?.postDelayed({
                    // This checks the flag again when it fires, because a later non-auto message,
                    // or a dismiss, may have replaced the one this timer was set for.
                    if (currentIsAutoDismiss == true) {
                        dismiss(view)
                    }
                }, DISMISS_TIMEOUT)
            }
        }

        /**
         * Dismiss the currently displayed SnackBar.
         *
         * @param view The view on which the SnackBar is displayed.
         */
        fun dismiss(view: FontTextView) {
            // Clearing the state first means a repeat of the last message is shown again. A
            // pending auto-dismiss timer then sees a null flag and does nothing.
            currentMessage = ""
            currentView = view
            currentColorRes = null
            currentHeight = null
            currentIsAutoDismiss = null
            startCloseAnimation(view, 0, getOnCloseAnimationEndListener(view))
        }

        /**
         * Dismiss the currently displayed SnackBar.
         *
         * @param view The view on which the SnackBar is displayed.
         */
        private fun dismiss(view: FontTextView, listener: Animation.AnimationListener) {
            currentMessage = ""
            currentView = view
            currentColorRes = null
            currentHeight = null
            currentIsAutoDismiss = null
            startCloseAnimation(view, 0, listener)
        }

        /**
         * Recalculate the margin of the current view of the SnackBar.
         * @param bottomView Views at the bottom of the SnackBar.
         */
        fun recalculatePosition(bottomView: View?) {
            val view = currentView
            val height = currentHeight
            // Auto-dismissed messages are not moved. They disappear on their own anyway.
            if (view == null || height == null || currentIsAutoDismiss == true) {
                return
            }
            startAnimation(view, height, bottomView, null, true)
        }

        private fun startOpenAnimation(
            view: FontTextView, height: Int, bottomView: View?,
            listener: Animation.AnimationListener?
        ) {
            startAnimation(view, height, bottomView, listener, false)
        }

        private fun startCloseAnimation(view: FontTextView, height: Int, listener: Animation.AnimationListener?) {
            startAnimation(view, height, null, listener, false)
        }

        /**
         * Start open/close animation with the specified listener.
         */
        private fun startAnimation(
            view: FontTextView, height: Int, bottomView: View?,
            listener: Animation.AnimationListener?, adjustPosition: Boolean
        ) {
            // Start at invisible position
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            val bottomInitialMargin = layoutParams.bottomMargin
            // Closing passes height 0, so translationY is left unchanged. Opening first places the
            // view shifted down by its own height.
            if (height != 0) {
                view.translationY = height.toFloat()
            }
            view.visibility = View.VISIBLE
            var bottomViewHeight = 0
            if (bottomView != null && bottomView.visibility == View.VISIBLE) {
                bottomViewHeight = bottomView.height
            }
            // When closing, the bottom view is null, so its height is 0. Any existing margin is
            // then greater than 0, and the margin animates from that value down to 0.
            var movingDirectionDown = false // if the margin shrinks from the target to zero
            var toXDelta: Int
            if (!adjustPosition) {
                toXDelta = height + bottomViewHeight
                // Example: with a margin of 120 and no bottom view, the target becomes 120 and the
                // margin shrinks along 120 * |t - 1|.
                if (bottomViewHeight < bottomInitialMargin) {
                    // Snackbar going down
                    toXDelta = layoutParams.bottomMargin
                    movingDirectionDown = true
                }
            } else {
                val finalPosition = height + bottomViewHeight
                // If the margin already equals the snackbar height plus the visible bottom view
                // height, nothing moves and no listener is attached.
                if (finalPosition == bottomInitialMargin) {
                    return  // no movement
                }
                toXDelta = height + bottomViewHeight
            }
            // Cancelling the running animation stops an earlier margin animation from fighting
            // this one.
            view.clearAnimation()
            val animation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                    // Example: with a target of 200 and moving up, the margin at t = 0.5 is 100.
                    layoutParams.bottomMargin = (toXDelta * abs(
                        if (movingDirectionDown) interpolatedTime - 1 else interpolatedTime
                    )).toInt()
                    view.layoutParams = layoutParams
                }
            }
            animation.duration = ANIMATION_DURATION
            if (listener != null) {
                animation.setAnimationListener(listener)
            }
            view.startAnimation(animation)
        }

        /**
         * Marks the view as invisible on animation end
         */
        private fun getOnCloseAnimationEndListener(view: View): Animation.AnimationListener {
            return object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // INVISIBLE keeps the view's layout space, and clearing the text means no
                    // stale message reappears on the next open.
                    view.setVisibility(View.INVISIBLE)
                    if (view is TextView) {
                        view.text = ""
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            }
        }
    }
}
