package tv.caldelio.threeready.ui.generic.helper

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class ChromecastUtils {
    companion object {
        /**
         * Shared global flag, not tied to any context or cast session.
         */
        private var timeShift: Boolean = false

        fun isTimeShift(): Boolean = timeShift

        fun setTimeShift(timeShift: Boolean) {
            this.timeShift = timeShift
        }

        /**
         * Establish if the media is being casted currently.
         *
         * @param context App context to get the cast state.
         * @return true if is casting; false otherwise.
         */
        fun isCasting(context: Context?): Boolean {
            val castContext = getCastContext(context)
            // Connecting or idle states count as not casting.
            return castContext != null && castContext.castState == CastState.CONNECTED
        }

        /**
         * Get CastContext if available or null.
         */
        fun getCastContext(context: Context?): CastContext? {
            return context?.let {
                // CastContext.getSharedInstance is called only when Play Services is usable;
                // otherwise, and for a null context, null is returned.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(it) == ConnectionResult.SUCCESS) {
                    CastContext.getSharedInstance()
                } else {
                    null
                }
            }
        }
    }
}
