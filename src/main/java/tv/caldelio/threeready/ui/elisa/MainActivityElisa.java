/*
 * Supplies the pieces the generic main activity leaves open: a playback manager built on a surface
 * and subtitle view inflated from a stub, a navigator registered as a component, and
 * picture-in-picture handling. On entering picture-in-picture it registers the helper's action
 * receiver, hides subtitles and closes an open description dialog. On leaving, it unregisters the
 * receiver and shows subtitles again. Destroying the activity disposes the shared authorization
 * service.
 */
package tv.caldelio.threeready.ui.elisa;

import android.os.Build;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.media3.ui.SubtitleView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.fragment.DescriptionPageFragment;
import tv.caldelio.threeready.ui.elisa.generic.ElisaNavigator;
import tv.caldelio.threeready.ui.elisa.startup.app.auth.AppAuthServiceManager;
import tv.caldelio.threeready.ui.generic.MainActivity;
import tv.caldelio.threeready.ui.generic.helper.PIPUtils;
import tv.caldelio.threeready.ui.generic.plugin.ReportPlugin;

/**
 * Custom tv app activity.
 */
public class MainActivityElisa extends MainActivity {
    /**
     * Guards the stub, since a ViewStub can be inflated only once and a second inflate would
     * throw; later calls reuse the views already in the hierarchy.
     */
    private boolean viewStubInflated = false;
    /**
     * Kept so picture-in-picture changes can toggle captions; it stays null until
     * createPlaybackManager runs, which is why the handler checks it.
     */
    private SubtitleView subtitleView;

    @Override
    protected PlaybackManager createPlaybackManager(ReportPlugin reportPlugin) {
        videoSurfaceStub.setLayoutResource(R.layout.video_surface);

        if (!viewStubInflated) {
            viewStubInflated = true;
            videoSurfaceStub.inflate();
        }

        // Both views come from the video_surface layout, so they can only be found after the stub
        // has been inflated.
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        subtitleView = findViewById(R.id.subtitle_view);

        return new PlaybackManager(this, surfaceView, subtitleView, reportPlugin);
    }

    @Override
    protected void initNavigator() {
        navigator = new ElisaNavigator(this);
        // Registered with Components so it can be fetched by type, the same way the auth manager
        // is fetched in onDestroy.
        Components.registerInstance(navigator);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the authorization service on every destroy; the next caller recreates it lazily
        // through initIfNeeded.
        Components.get(AppAuthServiceManager.class).clear();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app, for example by pressing home, moves playback into picture-in-picture at
        // once.
        PIPUtils.Outside.Companion.enterOutsidePiPModeNow(MainActivityElisa.this, true);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        PIPUtils.Outside.Companion.updatePiPState(isInPictureInPictureMode);
        try {
            if (isInPictureInPictureMode) {
                // API 33 and later need an explicit exported flag when registering; older levels
                // use the two-argument overload.
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(
                            PIPUtils.Outside.Companion.getActionReceiver(),
                            PIPUtils.Outside.Companion.getActionReceiverFilter(),
                            RECEIVER_EXPORTED);
                } else {
                    registerReceiver(
                            PIPUtils.Outside.Companion.getActionReceiver(),
                            PIPUtils.Outside.Companion.getActionReceiverFilter());
                }
            } else {
                // If the receiver was never registered, unregisterReceiver throws
                // IllegalArgumentException, which the catch below logs.
                unregisterReceiver(PIPUtils.Outside.Companion.getActionReceiver());
            }
        } catch (Exception e) {
            Log.e("MainActivityElisa", ".onPictureInPictureModeChanged: " + e);
        }
        if (subtitleView != null) {
            // INVISIBLE hides captions in the small window but keeps the view's layout space.
            subtitleView.setVisibility(isInPictureInPictureMode ? View.INVISIBLE : View.VISIBLE);
        }

        dismissDialogs();
    }

    private void dismissDialogs() {
        // Only a visible DescriptionPageFragment is dismissed; any other dialog stays open.
        DialogFragment dialogFragment = navigator.getVisibleDialog();
        if (dialogFragment instanceof DescriptionPageFragment) {
            dialogFragment.dismiss();
        }
    }
}
