/*
 * Manages the activity's picture-in-picture mode. It decides whether PiP may be entered: not while
 * casting, only when the device has the PiP feature, and only while playback is Playing or Paused.
 * It then builds one play/pause RemoteAction that matches the current playback state and pushes it
 * into the activity's PiP params. Pressing that action fires a broadcast that actionReceiver turns
 * into a PipAction on pipActionPressed, so presses only arrive while the receiver is registered
 * with the filter from getActionReceiverFilter. All state lives in the companion object and is
 * shared across the process.
 */
package tv.caldelio.threeready.ui.generic.helper

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.TAG
import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.playback.generic.PlaybackManager
import tv.caldelio.threeready.playback.generic.contract.PlaybackState
import tv.caldelio.threeready.ui.R

class PIPUtils {
    /**
     * Contains PIP helper items which requires an active activity context to work.
     */
    class Outside {
        companion object {
            private const val ACTION_MEDIA_CONTROL = "ACTION_MEDIA_CONTROL"
            private const val EXTRA_CONTROL_TYPE = "EXTRA_CONTROL_TYPE"
            private const val EXTRA_CONTROL_TYPE_PAUSE = "EXTRA_CONTROL_TYPE_PAUSE"
            private const val EXTRA_CONTROL_TYPE_RESUME = "EXTRA_CONTROL_TYPE_RESUME"
            /**
             * Each getCustomActions call takes the next value (2001, 2002, …) as the PendingIntent
             * request code, so every built action gets its own PendingIntent.
             */
            private val MEDIA_CONTROL_ID_GENERATOR = AtomicInteger(2000)

            /**
             * Only updatePiPState writes this; it mirrors the last value pushed to
             * pipModeChangedSubject.
             */
            var isInPipMode = false


            // Set when the stream was taken over by another device while the app is in pip
            var showStreamWasTakenOverWhileInPiP = false

            /**
             * Observe the state changes of pip mode.
             */
            val pipModeChangedSubject: BehaviorSubject<PlayerMode> = BehaviorSubject.create()

            /**
             * The reference for the pip actions.
             */
             val pipActionPressed: PublishSubject<PipAction> = PublishSubject.create()

            fun enterOutsidePiPModeNow(activity: Activity, onlyForOldAndroidVersions: Boolean) {
                // R is API 30, so with the flag set this returns on API 31 and later, where
                // updateParams drives entry through setAutoEnterEnabled instead.
                if (onlyForOldAndroidVersions && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    return
                }

                if(canEnterPip(activity)) {
                    val customActions = getCustomActions(activity)
                    activity.enterPictureInPictureMode(
                        PictureInPictureParams.Builder().setActions(customActions).build()
                    )
                }
            }

            private fun canEnterPip(activity: Activity): Boolean {
                if (ChromecastUtils.isCasting(activity)) {
                    return false
                }

                if (!deviceSupportsPictureInPictureMode(activity)) {
                    Log.w(TAG, "Device doesn't support PIP mode")
                    return false
                }

                // With no PlaybackManager component the state is null, and the comparisons below
                // yield false.
                val playerState =
                    Components.getOrNull<PlaybackManager>()?.currentStatus?.state

                val canEnter =
                    playerState === PlaybackState.Playing || playerState === PlaybackState.Paused

                return canEnter
            }

            fun updateParams(activity: Activity?) {
                if (activity == null) return
                val customActions = getCustomActions(activity)
                val builder = PictureInPictureParams.Builder().setActions(customActions)

                // setAutoEnterEnabled exists only from API 31. It is recomputed on each call, so
                // auto-enter turns off once playback leaves Playing/Paused or casting starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setAutoEnterEnabled(canEnterPip(activity))
                }

                // Failures from the platform call are logged and swallowed, so callers never see
                // them.
                try {
                    activity.setPictureInPictureParams(builder.build())
                } catch (e: Exception) {
                    Log.e(TAG, e)
                }
            }

            /**
             * Unlike updateParams, this skips the casting and playback-state checks and only
             * refreshes the actions; in other states it sets an empty action list.
             */
            fun setPlaying(activity: Activity) {
                if (!deviceSupportsPictureInPictureMode(activity)) {
                    Log.w(TAG, "Device doesn't support PIP mode")
                    return
                }

                val customActions = getCustomActions(activity)

                activity.setPictureInPictureParams(
                    PictureInPictureParams.Builder().setActions(customActions).build()
                )
            }

            private fun deviceSupportsPictureInPictureMode(activity: Activity): Boolean {
                return activity.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            }

            val actionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Broadcasts with any other action are ignored.
                    if (ACTION_MEDIA_CONTROL != intent.action) return

                    val eventType = intent.getStringExtra(EXTRA_CONTROL_TYPE)
                    // Any extra other than RESUME, including a missing one, is reported as PAUSE.
                    val isResume = EXTRA_CONTROL_TYPE_RESUME == eventType

                    pipActionPressed.onNext(
                        if (isResume) PipAction.RESUME else PipAction.PAUSE
                    )
                }
            }

            fun getActionReceiverFilter(): IntentFilter {
                return IntentFilter(ACTION_MEDIA_CONTROL)
            }

            /**
             * The subject emits before isInPipMode changes, so a subscriber that reads isInPipMode
             * synchronously inside onNext still sees the old value.
             */
            fun updatePiPState(isInPiPMode: Boolean) {
                pipModeChangedSubject.onNext(
                    if (isInPiPMode) PlayerMode.PIP else PlayerMode.FULLSCREEN
                )

                isInPipMode = isInPiPMode
            }

            private fun getCustomActions(activity: Activity): List<RemoteAction> {
                val translator = Components.get<Translator>()

                val title: String
                val icon: Int
                val eventTypeName: String
                // The button offers the opposite of the current state: Playing shows pause and
                // sends PAUSE, while Paused shows play and sends RESUME. Every other state, or a
                // missing manager, returns an empty list, which removes all PiP actions.
                when (Components.getOrNull<PlaybackManager>()
                    ?.currentStatus
                    ?.state) {
                    PlaybackState.Playing -> {
                        title = translator["SCREEN_PLAYER_PAUSE_BUTTON"]
                        icon = R.drawable.ic_pause
                        eventTypeName = EXTRA_CONTROL_TYPE_PAUSE
                    }
                    PlaybackState.Paused -> {
                        title = translator["SCREEN_PLAYER_PLAY_BUTTON"]
                        icon = R.drawable.ic_play
                        eventTypeName = EXTRA_CONTROL_TYPE_RESUME
                    }
                    else -> return emptyList()
                }

                // FLAG_ONE_SHOT lets each PendingIntent fire once, so the actions must be rebuilt
                // through updateParams or setPlaying after each press to stay usable.
                val pendingIntent = PendingIntent.getBroadcast(
                    activity,
                    MEDIA_CONTROL_ID_GENERATOR.incrementAndGet(),
                    Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, eventTypeName),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
                )

                return listOf(
                    RemoteAction(
                        Icon.createWithResource(activity, icon),
                        title,
                        title,
                        pendingIntent
                    )
                )
            }
        }

        /**
         * Type of actions originating from PIP mode.
         */
        enum class PipAction {
            RESUME,
            PAUSE
        }

        /**
         * Type of player mode.
         */
        enum class PlayerMode {
            FULLSCREEN,
            PIP
        }
    }
}
