/*
 * Adds Widevine DRM to the Exo player control. initDrm builds the content data from the session's
 * playback URL and the configured DRM routes, then createDrmManager creates the license callback,
 * starts its background process and builds a session manager with a per-device security-level
 * override. Player analytics events tie the callback to the DRM lifecycle: loaded keys mark it as
 * playing, and a released session or a session manager error stop its background process.
 * Subclasses supply the streaming session for each content kind and may swap the callback through
 * createDrmCallback.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceView;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.ui.SubtitleView;

import java.util.UUID;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.elisa.drm.BaseMediaDrmCallback;
import tv.caldelio.threeready.playback.elisa.drm.ConaxWidevineMediaDrmCallback;
import tv.caldelio.threeready.playback.elisa.drm.ContentData;
import tv.caldelio.threeready.playback.elisa.drm.ExtendedContentData;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.model.option.StartPlaybackParams;
import tv.caldelio.threeready.playback.generic.results.ExactFailure;

/**
 * Exo player implementation to play DRM protected content.
 *
 */
public abstract class DrmProtectedExoControl<TStartOption extends StartPlaybackParams> extends ExoControl<TStartOption> {
    private static final String TAG = "tv.caldelio.threeready.playback.elisa.control.DrmProtectedExoControl";

    /**
     * Scheme identifiers that are parsed with UUID.fromString; initDrm always uses the Widevine
     * one.
     */
    public static final String DRM_PLAYREADY_UUID = "9a04f079-9840-4286-ab92-e65be0885f95";
    public static final String DRM_WIDEVINE_UUID = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";

    /**
     * Rebuilt on every initDrm call; createDrmManager reads its drmUuid to decide whether DRM is
     * set up at all.
     */
    protected ContentData contentData;
    /**
     * Created by createDrmManager and null until the first DRM setup, which is why onDrmKeysLoaded
     * and initDrm check it.
     */
    protected BaseMediaDrmCallback drmCallback;

    public DrmProtectedExoControl(Context context, PlaybackType type, SurfaceView video, SubtitleView subtitle) {
        super(context, type, video, subtitle);
    }

    @Override
    protected void initPlayer(Context context, SurfaceView video) {
        super.initPlayer(context, video);
        // The listener is added once per player but reads drmCallback when each event arrives, so
        // it follows whichever callback the latest initDrm created.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onDrmSessionReleased(EventTime eventTime) {
                drmCallback.stopBackgroundProcess();
            }
            @Override
            public void onDrmKeysLoaded(EventTime eventTime){
                if(drmCallback != null) {
                    drmCallback.setIsPlaying();
                }
            }
            @Override
            public void onDrmSessionManagerError(EventTime eventTime, Exception e) {
                drmCallback.stopBackgroundProcess();
            }
        });
    }

    @Override
    protected DrmSessionManager initDrm(long offset) {
        // The same Widevine license server value is passed in two argument positions of the
        // content data.
        String DrmLicenseServerWV = Components.get(Routes.class).getDrm().get("license_server_widevine");
        String assetId = getLatestTokenUrl();

        contentData = new ExtendedContentData(
                session.getPlaybackUrl(),
                DrmLicenseServerWV,
                assetId,
                null,
                DRM_WIDEVINE_UUID,
                "",
                false,
                null,
                0,
                DrmLicenseServerWV);
        // The callback only exists after this call, so the content data is handed to it here and
        // not before.
        DrmSessionManager result  = createDrmManager(offset);
        if(drmCallback != null){
            drmCallback.setContentData(contentData,context);
        }
        return result;
    }

    /**
     * Prefers the get_drm_token_v2 route and falls back to get_drm_token when the v2 entry is
     * absent; the result is passed as the asset id argument.
     */
    private String getLatestTokenUrl() {
        String drmTokenV2 =  Components.get(Routes.class).getDrm().get("get_drm_token_v2");
        if (drmTokenV2 != null) {
            return drmTokenV2;
        }
        return Components.get(Routes.class).getDrm().get("get_drm_token");
    }

    /**
     * Create the drm manager instance for the selected content.
     *
     * (null when current content is not drm protected)
     */
    private DefaultDrmSessionManager createDrmManager(long offset) {
        // initDrm sets drmUuid to the Widevine UUID before calling here, so on that path this
        // branch always runs.
        if (contentData.drmUuid != null) {
            final UUID uuid = UUID.fromString(contentData.drmUuid);

            drmCallback = createDrmCallback();
            // The background process starts before the manager exists; the analytics listener
            // stops it on session release or on a manager error.
            drmCallback.startBackgroundProcess();

            // A policy with a minimum retry count of 1 limits how often failed license loads are
            // retried.
            DefaultDrmSessionManager manager = new DefaultDrmSessionManager.Builder()
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1))
                    .setUuidAndExoMediaDrmProvider(uuid, (provideUuid) -> {
                        try {
                            FrameworkMediaDrm drm = FrameworkMediaDrm.newInstance(uuid);
                            if (deviceNeedsWidevineLevel3Workaround()) {
                                drm.setPropertyString("securityLevel", "L3");
                            }
                            return drm;
                        } catch (UnsupportedDrmException e) {
                            // On an unsupported scheme the failure is reported at the start
                            // offset, and a dummy media drm is returned so the provider still
                            // yields an instance.
                            offerResult(new ExactFailure(offset, FailureReason.Drm));
                            Log.e(TAG, "Failed to instantiate a FrameworkMediaDrm for uuid: " + provideUuid + ".", e);
                            return new DummyExoMediaDrm();
                        }
                    }).build(drmCallback);

            // Preparing here creates the media drm through the provider above, so an unsupported
            // scheme is reported before the manager reaches the player.
            manager.prepare();
            return manager;
        }
        return null;
    }

    /**
     * @return True if the device model has to be forced to widevine security level 3.
     */
    private boolean deviceNeedsWidevineLevel3Workaround() {
        // Matches by substring or prefix of the model name, so every model sharing these strings
        // is forced to security level L3.
        String model = Build.MODEL;
            if (model.contains("Nokia T21")) {
                return true;
            }
            if (model.contains("TB328XU") || model.contains("TB328FU")) {
                return true;
            }
            if (model.startsWith("ONEPLUS A6")) {
                return true;
            }
            if (model.startsWith("IN20")) {
                return true;
            }
        return false;
    }

    /**
     * Subclasses override this to use another license callback; it runs on each createDrmManager
     * call, so each DRM setup gets a fresh instance.
     */
    protected BaseMediaDrmCallback createDrmCallback() {
        return new ConaxWidevineMediaDrmCallback();
    }
}
