/*
 * Builds one playback control per PlaybackType and registers each with the PlaybackManager. It
 * answers which control is active and condenses the controls' states into a PlaybackEntireState
 * for the command dispatcher. Lifecycle calls are forwarded to every control in the map.
 */
package tv.caldelio.threeready.playback.generic;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.ui.SubtitleView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.EnumMap;
import java.util.Map;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.elisa.control.CastControl;
import tv.caldelio.threeready.playback.elisa.control.LiveExoControl;
import tv.caldelio.threeready.playback.elisa.control.RecordingExoControl;
import tv.caldelio.threeready.playback.elisa.control.ReplayExoControl;
import tv.caldelio.threeready.playback.elisa.control.ReplayTimeShiftExoControl;
import tv.caldelio.threeready.playback.elisa.control.VodExoControl;
import tv.caldelio.threeready.playback.elisa.control.VodTrailerExoControl;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;

public class ControlManager implements Lifecycleable {
    private static final String TAG = TagUtils.makeTag(ControlManager.class);
    /**
     * EnumMap iterates in enum declaration order, and that order decides which control each scan
     * below picks.
     */
    private final Map<PlaybackType, PlaybackControl> controls = new EnumMap<PlaybackType, PlaybackControl>(PlaybackType.class);

    /**
     * Types with no control, such as Cast when Google Play services do not report SUCCESS, are
     * logged and left out of the map. getControl returns null for them, and the scans skip them.
     */
    ControlManager(Context ctx, PlaybackManager pm, SurfaceView surface, SubtitleView subtitle) {
        for (PlaybackType type : PlaybackType.values()) {
            PlaybackControl control = null;
            switch (type) {
                case LiveTv:
                    control = new LiveExoControl(ctx, type, surface, subtitle);
                    break;
                case ReplayTv:
                    control = new ReplayExoControl(ctx, type, surface, subtitle);
                    break;
                case Recording:
                    control = new RecordingExoControl(ctx, type, surface, subtitle);
                    break;
                case ReplayTimeShift:
                    control = new ReplayTimeShiftExoControl(ctx, type, surface, subtitle);
                    break;
                case VodFeature:
                    control = new VodExoControl(ctx, type, surface, subtitle);
                    break;
                case VodTrailer:
                    control = new VodTrailerExoControl(ctx, type, surface, subtitle);
                    break;
                case Cast:
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx)
                            == ConnectionResult.SUCCESS)
                        control = new CastControl<>(ctx, type);
                    break;
            }

            if (null != control) {
                control.registerPlaybackManager(pm);
                this.controls.put(type, control);
            } else {
                Log.w(TAG, "No PlaybackControl defined for type [" + type + "]");
            }
        }
    }

    public PlaybackControl getControl(PlaybackType type) {
        return this.controls.get(type);
    }

    /**
     * Returns the first active control in enum order, or null when none is active.
     */
    public PlaybackControl getActiveControl() {
        for (Map.Entry<PlaybackType, PlaybackControl> entry : controls.entrySet()) {
            PlaybackControl control = entry.getValue();
            if (control.getCurrentState().active) {
                return control;
            }
        }
        return null;
    }

    /**
     * Falls back to a fresh, empty builder when no control is active.
     */
    public PlaybackDetailsBuilder getExclusiveDetails() {
        PlaybackControl control = getActiveControl();
        if (control != null) {
            return control.getDetails();
        } else {
            return new PlaybackDetailsBuilder();
        }
    }

    /**
     * If several controls are active, the last in enum order overwrites the earlier ones. With
     * none active, the fields of the fresh state are left unset.
     */
    public PlaybackEntireState getPlaybackEntireState() {
        PlaybackEntireState state = new PlaybackEntireState();
        for (Map.Entry<PlaybackType, PlaybackControl> entry : controls.entrySet()) {
            PlaybackControl control = entry.getValue();
            PlaybackState playbackState = control.getCurrentState();
            if (playbackState.active) {
                state.exclusiveType = control.getStatus().getType();
                state.exclusiveState = playbackState;
            }
        }
        return state;
    }

    @Override
    public void onCreate() {
        for (PlaybackControl control : controls.values()) {
            control.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        for (PlaybackControl control : controls.values()) {
            control.onDestroy();
        }
    }
}
