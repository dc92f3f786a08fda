package tv.caldelio.threeready.ui.generic.helper

import android.content.Context
import android.view.OrientationEventListener

/**
 * Helps to detect device's physical position.
 */
abstract class SensorOrientationListener(private val context: Context) {

    /**
     * Entering in any landscape mode zone
     * implies that the device rotation angle gets within THRESHOLD degrees of 90 or 270.
     * For example, the zone around 90 degrees goes from 90 - THRESHOLD = 64
     * up to (but not including) 90 + THRESHOLD = 116 degrees.
     */
    companion object {
        /**
         * THRESHOLD gives a zone of 2 * 26 = 52 degrees: 64 up to but not including 116, and 244
         * up to but not including 296.
         */
        private const val THRESHOLD = 26
        private const val GO_LANDSCAPE_POINT_90_LOW = 64
        private const val GO_LANDSCAPE_POINT_90_HIGH = GO_LANDSCAPE_POINT_90_LOW + 2 * THRESHOLD
        private const val GO_LANDSCAPE_POINT_270_LOW = 244
        private const val GO_LANDSCAPE_POINT_270_HIGH = GO_LANDSCAPE_POINT_270_LOW + 2 * THRESHOLD
    }

    private val orientationEventListener: OrientationEventListener =
        object : OrientationEventListener(context) {
            override fun onOrientationChanged(degree: Int) {
                // Values outside both zones count as not landscape. This includes the
                // ORIENTATION_UNKNOWN value (-1) that OrientationEventListener sends when the
                // device lies flat.
                val isEnterLandscapeZone = isEnterLandscapeZone(degree)

                // Trigger the landscape mode toggle only when we enter a zone where we want
                // to have landscape and were previously outside that zone.
                if (isPreviousLandscapeZone != null && isEnterLandscapeZone && isPreviousLandscapeZone == false) {
                    turnedToLandscape()
                }
                isPreviousLandscapeZone = isEnterLandscapeZone
            }
        }

    private var isPreviousLandscapeZone: Boolean? = null

    /**
     * Called when device turned to landscape mode.
     */
    abstract fun turnedToLandscape()

    /**
     * Start listening to the sensor values.
     */
    fun start() {
        // The previous zone is cleared on start and stop, so readings from an earlier session
        // cannot trigger a false transition.
        isPreviousLandscapeZone = null
        orientationEventListener.enable()
    }

    /**
     * Stop listening to the sensor values.
     */
    fun stop() {
        orientationEventListener.disable()
        isPreviousLandscapeZone = null
    }

    private fun isEnterLandscapeZone(degree: Int): Boolean {
        return (degree in GO_LANDSCAPE_POINT_90_LOW until GO_LANDSCAPE_POINT_90_HIGH
                ) || (degree in GO_LANDSCAPE_POINT_270_LOW until GO_LANDSCAPE_POINT_270_HIGH)
    }
}
