/*
 * Opens, keeps alive and closes backend play sessions for live channels, replays, time-shift
 * replays, recordings, VOD and trailers, and returns them as OttStreamingSession objects. Each
 * open method picks a playback entry, fills a raw XML template and posts it through
 * getElisaSession, then copies the returned session id and manifest URL onto the result.
 * getElisaSession also schedules a keep-alive runnable on one background looper and calls
 * openHeartbeat, which opens a DRM heartbeat and schedules repeat heartbeats on a second looper.
 * The activeKeepAlive and activeHeartbeat fields, guarded by locking on their handlers, decide
 * which runnable may repost itself; closeStreamingSession clears both, then closes the heartbeat
 * and the play session.
 */
package tv.caldelio.threeready.data.elisa.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.config.model.local.PlayerSettings;
import tv.caldelio.threeready.api.drm.HeartbeatHelper;
import tv.caldelio.threeready.api.drm.model.DrmDeviceInformation;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackDomain;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.helper.TimeUtils;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.streaming.StreamingProxy;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.streaming.model.StreamingSession;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;
import tv.caldelio.threeready.data.elisa.R;
import tv.caldelio.threeready.data.elisa.helper.RequestBodyBuilder;
import tv.caldelio.threeready.data.elisa.helper.ResourceUtils;
import tv.caldelio.threeready.data.elisa.pvr.model.RecordingElisa;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;
import tv.caldelio.threeready.data.elisa.streaming.model.ElisaSession;
import tv.caldelio.threeready.data.elisa.streaming.model.OttStreamingSessionElisa;
import tv.caldelio.threeready.data.elisa.tv.model.BroadcastElisa;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaDRMTokenData;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaHeartbeat;
import tv.caldelio.threeready.data.elisa.vod.model.VodItemElisa;

public class StreamingProxyElisa implements StreamingProxy {
    protected static final String TAG = "tv.caldelio.threeready.data.elisa.streaming.StreamingProxyElisa";

    /**
     * Error codes are found by substring search over the raw heartbeat error body, so a code
     * appearing anywhere in that text counts as a match.
     */
    protected final String ERROR_INACTIVE_DEVICE = "INACTIVE_DEVICE";
    protected final String ERROR_STREAM_LIMIT = "STREAM_LIMIT";
    protected final String ERROR_STREAM_REPLACED = "STREAM_REPLACED";
    protected final String UNKNOWN_DEVICE = "UNKNOWN_DEVICE";

    /**
     * Resolved once from Components in the constructor and shared by every request this proxy
     * sends.
     */
    protected final RetrofitAdapterElisa retrofitAdapter;
    protected final Context context;

    /**
     * Each handler runs on its own HandlerThread, so the network calls made by the runnables never
     * run on the caller's thread; the handler objects also serve as the locks for their matching
     * active-runnable field.
     */
    protected Handler keepAliveHandler;
    protected Handler heartbeatHandler;

    /**
     * Only the runnable stored here may repost itself; it is replaced when a new session opens and
     * set to null on close, and it is read and written only while holding the matching handler's
     * lock.
     */
    private Runnable activeKeepAlive;
    private Runnable activeHeartbeat;

    /**
     * Both HandlerThreads are started here so that their loopers exist before any session can
     * schedule work on them.
     */
    public StreamingProxyElisa(Context context) {
        retrofitAdapter = Components.get(RetrofitAdapterElisa.class);
        this.context = context;

        HandlerThread keepAliveThread = new HandlerThread(":streaming-background");
        keepAliveThread.start();
        keepAliveHandler = new Handler(keepAliveThread.getLooper());


        HandlerThread heartbeatThread = new HandlerThread(":heartbeat");
        heartbeatThread.start();
        heartbeatHandler = new Handler(heartbeatThread.getLooper());

    }

    @Override
    public OttStreamingSession openLiveStreamingSession(TvChannel channel) throws IOException {
        ElisaSession session = createChannelSession(channel.getId());
        return new LiveOttStreamingSession(session.getId(), session.getManifestUrl());
    }

    @Override
    public OttStreamingSession openReplayStreamingSession(Broadcast broadcast, Bookmark bookmark) throws IOException {
        // Only BroadcastElisa exposes the playback entries and the program and event ids needed
        // below, so any other Broadcast is rejected before a network call is made.
        if (!(broadcast instanceof BroadcastElisa)) {
            throw new IllegalArgumentException("Broadcast model is unknown implementation.");
        }
        // Takes the first playback entry whose format equals the literal tag; if none matches, the
        // method fails before any backend session is created.
        OttStreamingSessionElisa streamingSession = choosePlaybackFormat(((BroadcastElisa) broadcast).getPlaybackInfos(), "5J");
        if (streamingSession == null)
            throw new RuntimeException("No such playback.");

        // The event-specific template is used, so both the program id and the event id reach the
        // backend.
        ElisaSession session = createContentSession(((BroadcastElisa)broadcast).getProgramId(),
                ((BroadcastElisa) broadcast).getEventId());

        // The chosen playback entry from the broadcast's own list is filled in place with the
        // suffixed URL, session id and bookmark, and that same object is returned.
        updateStreamingSession(streamingSession, bookmark, session, PlaybackDomain.TV);

        // Pre-padding is stored in milliseconds; a broadcast with 120 seconds of pre-padding
        // yields 120000.
        streamingSession.setPrePadding(TimeUnit.SECONDS.toMillis(broadcast.getPrePadSeconds()));
        return streamingSession;
    }

    @Override
    public OttStreamingSession openReplayTimeShiftStreamingSession(Broadcast broadcast, Bookmark bookmark) throws IOException {
        // When no program id is set yet, selectFirstEntitledEvent is called first so that the
        // program and event ids read on the next line come from an entitled event.
        if (broadcast.getProgramId() == null) {
            broadcast.selectFirstEntitledEvent();
        }

        ElisaSession session = createContentSession(broadcast.getProgramId(),
                broadcast.getEventId());

        // Unlike the replay path, no playback entry is chosen here; the wrapper keeps the bookmark
        // and applies the TV suffix itself.
        return new LiveReplayOttStreamingSession(session.getId(), session.getManifestUrl(), bookmark);
    }


    @Override
    public OttStreamingSession openRecordingStreamingSession(Recording recording, Bookmark bookmark) throws IOException {
        if (!(recording instanceof RecordingElisa)) {
            throw new IllegalArgumentException("Recording model is unknown implementation.");
        }
        OttStreamingSessionElisa streamingSession = choosePlaybackFormat(((RecordingElisa) recording).getPlaybackInfos(), "5J");
        if (streamingSession == null)
            throw new RuntimeException("No such playback.");

        // Recordings use the single-id content template and send only the program id.
        ElisaSession session = createContentSession(((RecordingElisa)recording).getProgramId());

        updateStreamingSession(streamingSession, bookmark, session, PlaybackDomain.TV);

        streamingSession.setPrePadding(TimeUnit.SECONDS.toMillis(recording.getPrePadSeconds()));
        return streamingSession;
    }

    @Override
    public OttStreamingSession openVodStreamingSession(VodItem vodItem, VodVariant vodVariant, Bookmark bookmark) throws IOException {
        if (!(vodItem instanceof VodItemElisa)) {
            throw new IllegalArgumentException("VodItem model is unknown implementation.");
        }
        // For VOD the format is chosen from the variant's playback entries, and the variant id is
        // the content id sent to the backend.
        OttStreamingSessionElisa streamingSession = choosePlaybackFormat(vodVariant.getPlaybackInfos(), "5J");
        if (streamingSession == null)
            throw new RuntimeException("No such playback.");

        ElisaSession session = createContentSession(vodVariant.getId());

        // The VOD suffix applies here, and no pre-padding is set for VOD.
        updateStreamingSession(streamingSession, bookmark, session, PlaybackDomain.VOD);

        return streamingSession;
    }

    /**
     * Fills only the ContentId placeholder of the content template and requests a non-live
     * session.
     */
    protected ElisaSession createContentSession(String contentId) throws IOException {
        return getElisaSession(contentId,
                RequestBodyBuilder
                        .create(ResourceUtils.readRawTextResource(context, R.raw.req_create_content_play_session))
                        .set(RequestBodyBuilder.Variable.ContentId, contentId)
                        .build(), false
        );
    }

    /**
     * The program id is also passed as the item id, which is used only in the missing-manifest
     * error message.
     */
    protected ElisaSession createContentSession(String programId, String eventId) throws IOException {
        return getElisaSession(programId,
                RequestBodyBuilder
                        .create(ResourceUtils.readRawTextResource(context, R.raw.req_create_content_play_event_session))
                        .set(RequestBodyBuilder.Variable.ContentId, programId)
                        .set(RequestBodyBuilder.Variable.EventId, eventId)
                        .build(), false
        );
    }

    /**
     * Passing true sends the request through the channel endpoint instead of the content endpoint.
     */
    protected ElisaSession createChannelSession(String channelId) throws IOException {
        return getElisaSession(channelId,
                RequestBodyBuilder
                        .create(ResourceUtils.readRawTextResource(context, R.raw.req_create_live_play_session))
                        .set(RequestBodyBuilder.Variable.ChannelId, channelId)
                        .build(), true
        );
    }

    /**
     * The manifest URL gets the suffix for the given domain before it is stored, so callers
     * receive a URL that is ready to play.
     */
    private void updateStreamingSession(OttStreamingSessionElisa ottStreamingSession, Bookmark bookmark, ElisaSession session, PlaybackDomain domain) {
        ottStreamingSession.setUrl(addManifestSuffix(session.getManifestUrl(), domain));
        ottStreamingSession.setId(session.getId());
        ottStreamingSession.updateBookmark(bookmark);
    }

    /**
     * The body is posted as XML to the configured create_session route. It throws BackendException
     * on a non-2xx reply and IllegalArgumentException when the reply has no body or no manifest
     * URL; in both cases the keep-alive and heartbeat scheduling below is not reached.
     */
    private ElisaSession getElisaSession(String itemId, String body, boolean isLive) throws IOException {
        RequestBody requestBody = RequestBody.create(body, MediaType.parse("application/xml"));

        final Map<String, String> routes = Components.get(Routes.class).getPlayback();
        final String createSessionUrl = routes.get("create_session");

        Response<? extends ElisaSession> response;
        // Live requests go to the channel stream endpoint and all others to the content stream
        // endpoint, but both use the same route URL.
        if (isLive) {
            response = (retrofitAdapter.getStreamingApiService().getChannelStreamSession(createSessionUrl, requestBody)).execute();
        } else {
            response = (retrofitAdapter.getStreamingApiService().getContentStreamSession(createSessionUrl, requestBody)).execute();
        }

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        if (response.body() == null || response.body().getManifestUrl() == null) {
            throw new IllegalArgumentException("Manifest doesn't exist for item [" + itemId + "]");
        }

        // Removing every pending callback and then replacing activeKeepAlive means the previous
        // session's runnable stops being posted, and a copy that is running right now will not
        // repost itself. Only one keep-alive therefore exists per proxy at a time.
        synchronized (keepAliveHandler) {
            keepAliveHandler.removeCallbacksAndMessages(null);
            // The first ping is sent only after one interval, not right away, because the session
            // was just created.
            long keepAliveInterval = getKeepAliveInterval(response.body().getTimeout());
            activeKeepAlive = new KeepAliveRunnable(keepAliveInterval, response.body().getId());
            keepAliveHandler.postDelayed(activeKeepAlive, keepAliveInterval);
        }
        // The heartbeat is opened only after the play session exists and its keep-alive has been
        // scheduled, and any failure it throws reaches the caller of the open method.
        openHeartbeat();
        return response.body();
    }

    /**
     * Calls the latest heartbeat route, which is v2 when configured, with the auth session's
     * bearer token. On success it schedules repeat heartbeats and stores the returned heartbeat
     * auth token.
     */
    private void openHeartbeat() throws IOException {
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);
        String heartBeatUrl = getLatestHeartbeatUrl();
        RequestBody requestBody = buildOpenRequestBody();

        Response<ElisaHeartbeat> response = retrofitAdapter.getKontoApiService()
                .openHeartbeat(heartBeatUrl, "Bearer " + authSession.getToken(), requestBody).execute();

        if (!response.isSuccessful() || response.body() == null) {
            // Clear the heartbeat auth token locally when opening the heartbeat fails.
            Components.get(SharedPreferencesHandler.class).saveHeartbeatAuthToken(null).subscribe();

            // When the reply was successful but had no body, Retrofit gives a null error body, so
            // the code below falls through to the generic exception that carries the success
            // status.
            ResponseBody responseErrorBody = response.errorBody();

            if (responseErrorBody != null) {
                // string() consumes the error body, so it is read once and the codes are then
                // checked in order; the first match wins and is reported with status 400.
                String responseErrorBodyString = responseErrorBody.string();
                if (responseErrorBodyString.contains(ERROR_INACTIVE_DEVICE)) {
                    throw new BackendException(400, ERROR_INACTIVE_DEVICE);
                }
                
                if (responseErrorBodyString.contains(ERROR_STREAM_LIMIT)) {
                    throw new BackendException(400, ERROR_STREAM_LIMIT);
                }

                if (responseErrorBodyString.contains(UNKNOWN_DEVICE)) {
                    throw new BackendException(400, UNKNOWN_DEVICE);
                }
            }

            // When no known code matches, the exception carries the real HTTP status and message.
            throw new BackendException(response.code(), response.message());
        }

        // Follows the same replace-and-repost scheme as the keep-alive; the interval arrives in
        // seconds, so 30 becomes 30000 ms, and the first repeat comes after one interval.
        synchronized (heartbeatHandler) {
            heartbeatHandler.removeCallbacksAndMessages(null);
            long heartbeatInterval = TimeUnit.SECONDS.toMillis(response.body().getInterval());
            activeHeartbeat = new HeartbeatRunnable(heartbeatInterval);
            heartbeatHandler.postDelayed(activeHeartbeat, heartbeatInterval);
        }

        // The token is stored only after a successful open; subscribe() starts the save without
        // waiting for it to finish.
        Components.get(SharedPreferencesHandler.class)
                .saveHeartbeatAuthToken(response.body().getAuthToken()).subscribe();
    }

    /**
     * When the v2 route is configured, the body is JSON holding the device id and the device id to
     * replace; otherwise it is the bare device id as plain text.
     */
    private RequestBody buildOpenRequestBody() {
        DrmDeviceInformation drmDeviceInformation = Components.get(DrmDeviceInformation.class);
        if (isV2RoutingAvailable()) {
            Gson gson = new Gson();
            MediaType mediaType = MediaType.parse("application/json");
            ElisaDRMTokenData tokenData = new ElisaDRMTokenData(drmDeviceInformation.getDeviceId(),
                    drmDeviceInformation.getDeviceIdToReplace());

            String jsonBody = gson.toJson(tokenData);
            return RequestBody.create(jsonBody, mediaType);
        }

        MediaType mediaType = MediaType.parse("text/plain");
        return RequestBody.create(drmDeviceInformation.getDeviceId(), mediaType);
    }

    @Override
    public OttStreamingSession openVodTrailerStreamingSession(VodItem vodItem, VodVariant vodVariant) throws IOException {
        if (!(vodItem instanceof VodItemElisa)) {
            throw new IllegalArgumentException("VodItem model is unknown implementation.");
        }
        // The trailer entry is chosen by type from the item's playback entries, while the backend
        // session is created with the variant id.
        OttStreamingSessionElisa streamingSession = chooseBestPlayback(((VodItemElisa) vodItem).getPlaybackInfos(), OttStreamingSessionElisa.Type.Trailer);
        if (streamingSession == null)
            throw new RuntimeException("No such playback.");

        ElisaSession session = createContentSession(vodVariant.getId());

        // Trailers never carry a bookmark, so null is passed and the VOD suffix applies.
        updateStreamingSession(streamingSession, null, session, PlaybackDomain.VOD);
        return streamingSession;
    }

    /**
     * Returns the first entry that is an OttStreamingSessionElisa of the requested type, so list
     * order decides between duplicates; other implementations are skipped, and null means no
     * match.
     */
    private OttStreamingSessionElisa chooseBestPlayback(List<? extends OttStreamingSession> streamingSessionList, OttStreamingSessionElisa.Type type) {
        for (OttStreamingSession str : streamingSessionList) {
            if (str instanceof OttStreamingSessionElisa && ((OttStreamingSessionElisa) str).getType() == type) {
                return (OttStreamingSessionElisa) str;
            }
        }
        return null;
    }

    /**
     * Calling equals on the format tag means an entry whose format is null simply does not match;
     * the first match in list order wins.
     */
    private OttStreamingSessionElisa choosePlaybackFormat(List<? extends OttStreamingSession> streamingSessionList, String format) {
        for (OttStreamingSession str : streamingSessionList) {
            if (str instanceof OttStreamingSessionElisa && format.equals(((OttStreamingSessionElisa) str).getFormat())) {
                return (OttStreamingSessionElisa) str;
            }
        }
        return null;
    }

    /**
     * The active fields are cleared before callbacks are removed, under the same locks, so a
     * runnable that is running right now sees it is no longer active and does not repost.
     */
    @Override
    public void closeStreamingSession(StreamingSession streamingSession) {
        synchronized (keepAliveHandler) {
            activeKeepAlive = null;
            keepAliveHandler.removeCallbacksAndMessages(null);
        }
        synchronized (heartbeatHandler) {
            activeHeartbeat = null;
            heartbeatHandler.removeCallbacksAndMessages(null);
        }

        // Other StreamingSession types only stop the timers; the network close calls run only for
        // OttStreamingSession instances.
        if (streamingSession instanceof OttStreamingSession) {
            // The heartbeat is closed before the play session ends, and since both helpers catch
            // their own exceptions, the second call runs even if the first fails.
            closeHeartbeat();
            closeElisaSession((OttStreamingSession) streamingSession);
        }
    }

    /**
     * Substitutes the session id into the end_session route and posts the session-end XML. Any
     * exception, including a non-2xx reply turned into BackendException, is only logged, so
     * closing never throws.
     */
    private void closeElisaSession(OttStreamingSession strSession) {
        try {
            RequestBody requestBody = RequestBody.create(ResourceUtils.readRawTextResource(context, R.raw.req_session_end),
                    MediaType.parse("application/xml"));

            final Map<String, String> routes = Components.get(Routes.class).getPlayback();
            final String endSessionUrl = routes.get("end_session").replace("{playSessionId}", strSession.getId());

            Response<Void> response = retrofitAdapter.getStreamingApiService().endSession(endSessionUrl, requestBody).execute();

            if (!response.isSuccessful()) {
                throw new BackendException(response.code(), response.message());
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while closing session", e);
        }
    }

    /**
     * Sends the plain-text device id to the same heartbeat URL chosen by getLatestHeartbeatUrl;
     * the reply is not inspected, and exceptions are only logged.
     */
    private void closeHeartbeat() {
        try {
            DrmDeviceInformation drmDeviceInformation = Components.get(DrmDeviceInformation.class);
            ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);

            MediaType mediaType = MediaType.parse("text/plain");
            RequestBody requestBody = RequestBody.create(drmDeviceInformation.getDeviceId(), mediaType);
            String closeHeartbeatUrl = getLatestHeartbeatUrl();

            retrofitAdapter.getKontoApiService().closeHeartbeat(closeHeartbeatUrl, "Bearer " + authSession.getToken(), requestBody).execute();
        } catch (Exception e) {
            Log.d(TAG, "Error while closing heartbeat", e);
        }
    }

    /**
     * Pings at 80% of the timeout the server granted, so the session is refreshed before it
     * expires: a timeout that parses to 60000 ms gives a 48000 ms interval.
     */
    private long getKeepAliveInterval(String timeout) {
        long millis = TimeUtils.getDateTimeParser().parseDuration(timeout);
        return (millis * 80) / 100;
    }

    /**
     * Reads PlayerSettings on every call; a null suffix for the domain leaves the URL unchanged,
     * and otherwise the suffix is appended as-is.
     */
    private static String addManifestSuffix(String url, PlaybackDomain domain) {
        PlayerSettings playerSettings = Components.get(PlayerSettings.class);

        switch (domain) {
            case TV:
                String manifestSuffixTv = playerSettings.getManifestSuffixTv();
                if (manifestSuffixTv != null) {
                    return url + manifestSuffixTv;
                }
                return url;
            case VOD:
                String manifestSuffixVod = playerSettings.getManifestSuffixVod();
                if (manifestSuffixVod != null) {
                    return url + manifestSuffixVod;
                }
                return url;
            default:
                // Domains other than TV and VOD are logged and returned without a suffix.
                Log.d(TAG, "Unknown domain for adding manifest suffix to [" + url + "]");
                return url;
        }
    }

    /**
     * Prefers the v2 route and falls back to the older one when the v2 key is absent from the DRM
     * routes.
     */
    private String getLatestHeartbeatUrl() {
        final Map<String, String> config = Components.get(Routes.class).getDrm();
        final String latestRoute = config.get("get_drm_token_v2");

        return latestRoute != null ? latestRoute : config.get("get_drm_token");
    }

    /**
     * The get drm token v2 route is available or not based on the received params.
     */
    private boolean isV2RoutingAvailable() {
        // It checks the same key as getLatestHeartbeatUrl, so the JSON open body is sent exactly
        // when the v2 URL is the one being called.
        final Map<String, String> routes = Components.get(Routes.class).getDrm();

        return routes.get("get_drm_token_v2") != null;
    }

    /**
     * Pings one fixed play session id and reposts itself, even after a failure, while it is still
     * the active keep-alive.
     */
    private class KeepAliveRunnable implements Runnable {

        /**
         * Fixed when the runnable is built from the session's timeout, so every repost uses the
         * same delay.
         */
        private final long interval;
        /**
         * Bound to the session that was current when this runnable was built; a newer session gets
         * a new runnable rather than updating this one.
         */
        private final String sessionId;

        public KeepAliveRunnable(long interval, String sessionId) {
            this.interval = interval;
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            try {
                RequestBody requestBody = RequestBody.create(ResourceUtils.readRawTextResource(context, R.raw.req_session_keep_alive),
                        MediaType.parse("application/xml"));

                final Map<String, String> routes = Components.get(Routes.class).getPlayback();
                // The session id is substituted into the keep_alive route on each run, because the
                // route is read again from Routes every time.
                final String keepAliveUrl = routes.get("keep_alive").replace("{playSessionId}", sessionId);

                Response<Void> response = retrofitAdapter.getStreamingApiService().keepAlive(keepAliveUrl, requestBody).execute();

                if (!response.isSuccessful()) {
                    throw new BackendException(response.code(), response.message());
                }
            } catch (Exception e) {
                Log.d(TAG, "Error while doing keep alive", e);
            }
            // Reposting happens after the catch, so a failed ping still leads to a next attempt
            // while this runnable remains the active one.
            synchronized (keepAliveHandler) {
                if (activeKeepAlive == this) {
                    keepAliveHandler.postDelayed(this, interval);
                }
            }
        }
    }

    /**
     * It has no state that changes after construction: the TV suffix is applied once in the
     * constructor, the bookmark is always null, pre-padding is 0, and updateBookmark ignores its
     * argument.
     */
    private static class LiveOttStreamingSession implements OttStreamingSession {
        private final String id;
        private final String manifestUrl;

        public LiveOttStreamingSession(String id, String manifestUrl) {
            this.id = id;
            this.manifestUrl = addManifestSuffix(manifestUrl, PlaybackDomain.TV);
        }

        @Override
        public String getPlaybackUrl() {
            return manifestUrl;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Bookmark getBookmark() {
            return null;
        }

        @Override
        public long getPrePadding() {
            return 0;
        }

        @Override
        public void updateBookmark(Bookmark bookmark) {
        }
    }

    /**
     * Repeats the heartbeat with the plain-text device id and publishes any recognised failure
     * code to HeartbeatHelper's repeat-heartbeat subject, so that other code can react while this
     * runnable keeps its schedule.
     */
    private class HeartbeatRunnable implements Runnable {
        private final long interval;

        public HeartbeatRunnable(long interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            try {
                DrmDeviceInformation drmDeviceInformation = Components.get(DrmDeviceInformation.class);
                ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);

                MediaType mediaType = MediaType.parse("text/plain");
                RequestBody requestBody = RequestBody.create(drmDeviceInformation.getDeviceId(), mediaType);
                String heartBeatRepeatUrl = getLatestHeartbeatUrl();

                Response<ElisaHeartbeat> response = retrofitAdapter.getKontoApiService()
                        .repeatHeartbeat(heartBeatRepeatUrl, "Bearer " + authSession.getToken(), requestBody).execute();

                // The error body is fetched before the status check but is only used when the
                // reply failed.
                ResponseBody responseErrorBody = response.errorBody();
                if (!response.isSuccessful()) {
                    if (responseErrorBody != null) {
                        String responseErrorBodyString = responseErrorBody.string();
                        // The codes are checked one after another rather than as alternatives, so
                        // a body that contains several codes publishes one exception for each, in
                        // the order inactive, replaced, limit, unknown.
                        if (responseErrorBodyString.contains(ERROR_INACTIVE_DEVICE)) {
                            Log.w(TAG, "Repeat heartbeat failed. The device has been signed off.");
                            HeartbeatHelper.Companion.getRepeatHeartbeatExceptionSubject()
                                    .onNext(new BackendException(response.code(),
                                            ERROR_INACTIVE_DEVICE));
                        }
                        if (responseErrorBodyString.contains(ERROR_STREAM_REPLACED)) {
                            // For STREAM_REPLACED the whole error body is parsed as JSON to get
                            // the substitute name; if parsing throws, the later code checks are
                            // skipped and the catch below logs the error.
                            Gson gson = new Gson();
                            String substituteName = gson.fromJson(responseErrorBodyString, ElisaHeartbeat.ErrorBody.class)
                                    .getDetails().getSubstituteName();

                            HeartbeatHelper
                                    .Companion
                                    .getRepeatHeartbeatExceptionSubject()
                                    .onNext(new BackendException(response.code(),
                                            ERROR_STREAM_REPLACED,
                                            new BackendException.Details(substituteName)));
                        }
                        if (responseErrorBodyString.contains(ERROR_STREAM_LIMIT)) {
                            Log.w(TAG, "Repeat heartbeat failed. The stream slot has been taken over.");
                            HeartbeatHelper.Companion.getRepeatHeartbeatExceptionSubject()
                                    .onNext(new BackendException(response.code(),
                                            ERROR_STREAM_LIMIT));
                        }
                        if (responseErrorBodyString.contains(UNKNOWN_DEVICE)) {
                            HeartbeatHelper.Companion.getRepeatHeartbeatExceptionSubject()
                                    .onNext(new BackendException(response.code(),
                                            UNKNOWN_DEVICE));
                        }
                    }
                    // Throwing after publishing sends every failure to the common catch for
                    // logging; rescheduling below still happens.
                    throw new BackendException(response.code(), response.message());
                }
            } catch (Exception e) {
                Log.d(TAG, "Error while doing heartbeat", e);
            }
            // Repeats continue after any failure, including a signed-off device, until close or a
            // newer session replaces activeHeartbeat.
            synchronized (heartbeatHandler) {
                if (activeHeartbeat == this) {
                    heartbeatHandler.postDelayed(this, interval);
                }
            }
        }
    }

    /**
     * Adds only a stored bookmark to the live wrapper; updateBookmark is inherited as a no-op, so
     * the bookmark given at construction is kept.
     */
    private static class LiveReplayOttStreamingSession extends LiveOttStreamingSession {
        private final Bookmark bookmark;

        public LiveReplayOttStreamingSession(String id, String manifestUrl, Bookmark bookmark) {
            super(id, manifestUrl);
            this.bookmark = bookmark;
        }

        @Override
        public Bookmark getBookmark() {
            return bookmark;
        }
    }
}
