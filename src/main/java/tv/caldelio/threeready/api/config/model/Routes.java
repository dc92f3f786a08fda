package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import java.util.Map;

import tv.caldelio.lib.di.Component;

/**
 * Route templates keyed by name per feature. Placeholders in braces, such as {pageSize}, are
 * filled in by the caller.
 */
public interface Routes extends Component, Parcelable {

    /**
     * A base map to be used for all routes this map below is only complementary.
     * When routes (ie tv) are present, this map is added with overridden values if present
     */
    public Map<String, String> getWorld();

    /**
     * TV related routes
     *
     * e.g.
     * "tv": {
     *     "channel": "/proxy/api/v1/programs?pageSize={pageSize}&pageIndex={pageIndex}&channelId={channelId}&startTime={startTime}&endTime={endTime}&sort=asc"
     * }
     */
    public Map<String, String> getTv();

    /**
     * VOD related routes
     *
     * e.g.
     * "vod": {
     *     "collection": "/proxy/api/v1/vod/collections?pageSize={pageSize}&pageIndex={pageIndex}&vodItemsPageSize={vodItemsPageSize}",
     * }
     */
    public Map<String, String> getVod();

    /**
     * Entitlement related routes
     **/
    public Map<String, String> getEntitlement();

    /**
     * RECORDING related routes
     *
     * e.g.
     * "Recording": {
     *      "Recording": "/proxy/api/v1/recordings",
     *      "Recording_deletion": "/proxy/api/v1/internal/recordings/deletion",
     *      "Latest_Recording": "/proxy/api/v1/internal/recordings/latest"
     * }
     */
    public Map<String, String> getRecording();

    /**
     * BOOKMARK related routes
     *
     * e.g.
     * "bookmark": {
     *     "bookmark": "/proxy/api/v1/internal/bookmarks"
     * }
     */
    public Map<String, String> getBookmark();

    /**
     * PIN related routes
     *
     * e.g.
     * "pin": {
     *     "PinLockState": "/proxy/api/v1/internal/preferences/pin-locks"
     * }
     */
    public Map<String, String> getPin();

    /**
     * RECOMMENDATIONS related routes
     *
     * e.g.
     * "recommendations": {
     *     "similar_live_programs": "URL_TO_SIMILAR_LIVE_PROGRAMS",
     *     "similar_vod_programs": "URL_TO_SIMILAR_VOD_PROGRAMS",
     *     "similar_recordings": "URL_TO_SIMILAR_RECORDINGS",
     *     "similar_channels": "URL_TO_SIMILAR_CHANNELS"
     * }
     */
    public Map<String, String> getRecommendations();

    /**
     * AUTH related routes
     */
    public Map<String, String> getAuth();

    /**
     * DRM
     */
    public Map<String, String> getDrm();

    /**
     * SEARCH
     */
    public Map<String, String> getSearch();

    /**
     * HEALTH CHECK
     */
    public Map<String, String> getHealthCheck();

    /**
     * PLAYBACK
     */
    public Map<String, String> getPlayback();
}
