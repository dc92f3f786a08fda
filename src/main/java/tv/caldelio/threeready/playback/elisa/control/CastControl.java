/*
 * Plays content on a Google Cast receiver instead of a local player, and reports results through
 * the generic control contract by exchanging JSON messages over the current Cast session. Starting
 * playback first trades the signed-in user's token at an OpenID Connect token endpoint. It then
 * sends a loadMedia message with the returned tokens, the content id, the asset type and a seek
 * position. Start, pause and resume results wait on per-content-id CountDownLatches that the inner
 * Callback releases when the receiver reports new metadata. Track lists, positions and durations
 * are read from the last receiver update stored in shared preferences, and live content also loads
 * the channel's broadcast schedule to derive start and end times.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;

import androidx.media3.exoplayer.dash.manifest.DashManifest;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AuthConfig;
import tv.caldelio.threeready.api.config.model.ChromeCastConfig;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.generic.backend.OkHttpClientProvider;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.playback.elisa.model.CastMessage;
import tv.caldelio.threeready.playback.elisa.model.CastResponseMessage;
import tv.caldelio.threeready.playback.elisa.model.CustomData;
import tv.caldelio.threeready.playback.elisa.model.ElisaCastSession;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.AbstractControl;
import tv.caldelio.threeready.playback.generic.model.MediaTrackInfo;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatus;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatusBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.LivePlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.meta.ReplayPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.option.LiveStartPlaybackOption;
import tv.caldelio.threeready.playback.generic.model.option.RecordingStartPlaybackParams;
import tv.caldelio.threeready.playback.generic.model.option.ReplayStartPlaybackParams;
import tv.caldelio.threeready.playback.generic.model.option.ReplayTimeShiftStartPlaybackParams;
import tv.caldelio.threeready.playback.generic.model.option.StartPlaybackParams;
import tv.caldelio.threeready.playback.generic.model.option.VodStartPlaybackParams;
import tv.caldelio.threeready.playback.generic.model.option.VodTrailerStartPlaybackParams;
import tv.caldelio.threeready.playback.generic.results.ExactFailure;
import tv.caldelio.threeready.playback.generic.results.ExactSuccess;

/**
 * Control implementation to play video content on cast.
 */
public class CastControl<TStartOption extends StartPlaybackParams> extends AbstractControl<TStartOption> {
    private static final String TAG = "tv.caldelio.threeready.playback.elisa.control.CastControl";
    private static final Gson GSON = new Gson();
    /**
     * Interval in milliseconds passed to addProgressListener, so applyPosition is fed about twice
     * a second while casting.
     */
    protected static final long PROGRESS_UPDATE_FREQUENCY = 500;
    /**
     * Key into the auth routes map whose value is the base URL that the token endpoint path is
     * appended to.
     */
    private static final String OPENID_CONFIG = "openid_config";
    private static final String PATH_TOKEN_ENDPOINT = "protocol/openid-connect/token";
    /**
     * Value of the message type field of the CastMessage that asks the receiver to load new
     * content.
     */
    private static final String LOAD_MEDIA = "loadMedia";

    /**
     * Track kinds that translateTrackRole reports as "caption".
     */
    private static final List<String> HOH_ROLES = new ArrayList<String>() {{ add("caption"); add("captions"); }};
    /**
     * Track kinds that translateTrackRole reports as "commentary".
     */
    private static final List<String> VISUALLY_IMPAIRED_ROLES = new ArrayList<String>() {{ add("description"); add("commentary"); add("dub"); }};

    /**
     * Supplies two namespaces: the custom one for loadMedia, setLanguage and track selection
     * messages, and the media one for PAUSE, PLAY and SEEK.
     */
    private final ChromeCastConfig mChromeCastConfig = Components.get(ChromeCastConfig.class);
    /**
     * A single instance, so start can unregister and then register it on each call without
     * stacking duplicate callbacks on the remote client.
     */
    private final CastControl<TStartOption>.Callback mCastCallback = new Callback();

    /**
     * Bound to the context's main looper; Cast session calls from start, pause, resume, jump and
     * selectTrack are posted through it.
     */
    private final Handler mainHandler;

    /**
     * Start latches keyed by content id, one per pending start; the Callback counts one down when
     * the receiver reports that id as playing, and waitAndOfferResult removes it after success.
     */
    private final Map<String, CountDownLatch> startSignals = new HashMap<>();
    private final Map<String, CountDownLatch> pauseSignals = new HashMap<>();
    private final Map<String, CountDownLatch> resumeSignals = new HashMap<>();

    /**
     * Holds the most recent wait created by waitAndOfferResult, shared by start, pause and resume,
     * and disposed in onDestroy.
     */
    private Disposable startDisposable;
    private Disposable castSessionDisposable;
    private Disposable broadcastDisposable;

    /**
     * Set when an update reports a known player state; the next update with PLAYER_STATE_UNKNOWN
     * emits EndReached once and clears it, so an unknown state seen before any known one does not
     * end playback.
     */
    private boolean canForceClose = false;

    private CastSession session;
    /**
     * Content id from the receiver's latest metadata update; start compares against it to skip
     * reloading the same content, and pause and resume key their latches by it.
     */
    private String lastContentId;
    /**
     * Any Cast state change clears the id, so after a reconnect the next start sends loadMedia
     * again even for the same content.
     */
    private final CastStateListener castStateListener = newState -> lastContentId = null;
    /**
     * Broadcasts of the live channel loaded by updateBroadcasts; null until loaded and after
     * reset, and searched by getBroadcastAt.
     */
    protected List<Broadcast> broadcastPlayList;

    public CastControl(Context context, PlaybackType type) {
        super(context, type);
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The state listener is added only when Play services report SUCCESS; otherwise cast state
        // changes never clear lastContentId.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        if (availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            CastContext castContext = CastContext.getSharedInstance();
            if (castContext != null) {
                castContext.addCastStateListener(castStateListener);
            } else {
                Log.e(TAG, "onCreate. Failed to addCastStateListener. CastContext is null.");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The broadcast schedule load is released in reset, not here.
        RxUtils.disposeSafely(startDisposable, castSessionDisposable);
        CastContext castContext = CastContext.getSharedInstance();
        if (castContext != null) {
            // Mirrors the registration done in onCreate.
            castContext.removeCastStateListener(castStateListener);
        }
    }

    @Override
    public void start(long dispatchId, TStartOption startOption) {
        super.start(dispatchId, startOption);

        // All of the start work runs on the main thread; each early exit reports an Internal
        // failure for this dispatchId.
        mainHandler.post(() -> {
            CastContext castContext = CastContext.getSharedInstance();
            if (castContext == null) {
                offerResult(new ExactFailure(dispatchId, FailureReason.Internal));
                return;
            }
            SessionManager sessionManager = castContext.getSessionManager();
            // Stored in the field that pause, resume, jump, selectTrack and the Callback later
            // use.
            session = sessionManager.getCurrentCastSession();
            if (session == null) {
                offerResult(new ExactFailure(dispatchId, FailureReason.Internal));
                return;
            }

            ElisaAuthSession elisaAuthSession = Components.get(ElisaAuthSession.class);
            // appendEncodedPath adds the segments without re-encoding their slashes, so a route
            // whose path is /realms/x becomes /realms/x/protocol/openid-connect/token.
            String tokenEndpoint = Uri.parse(Components.get(Routes.class).getAuth().get(OPENID_CONFIG))
                    .buildUpon()
                    .appendEncodedPath(PATH_TOKEN_ENDPOINT)
                    .build()
                    .toString();

            // Token-exchange grant that trades the signed-in user's token for one issued to the
            // Chromecast client id; the JSON reply is later parsed into ElisaCastSession for its
            // access and refresh tokens.
            FormBody body = new FormBody.Builder()
                    .add("subject_token", elisaAuthSession.getToken())
                    .add("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange")
                    .add("client_id", Components.get(AuthConfig.class).getChromeCastClientId())
                    .build();

            Request request = new Request.Builder()
                    .url(tokenEndpoint)
                    .post(body)
                    .build();

            // The HTTP call runs on the io scheduler and its result is handled on the main thread;
            // a non-success status or a missing body becomes an empty string, which is treated as
            // a failure below, and a thrown exception reaches the error handler as Internal.
            castSessionDisposable = getResponseAfterExecute(request)
                    .map(response -> {
                        if (response.isSuccessful() && response.body() != null) {
                            return response.body().string();
                        }
                        return "";
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(castReponse -> {
                        if (StringUtils.isBlank(castReponse)) {
                            Log.d(TAG, "Cannot start playback. Cast response is empty.");
                            offerResult(new ExactFailure(dispatchId, FailureReason.Internal));
                            return;
                        }
                        // The session is read again because it may have changed or ended while the
                        // token request was running.
                        CastSession currentSession = sessionManager.getCurrentCastSession();
                        if (currentSession != null && currentSession.getRemoteMediaClient() != null) {
                            RemoteMediaClient client = currentSession.getRemoteMediaClient();
                            // Unregistering first keeps a single Callback registration when start
                            // runs more than once on the same client.
                            client.unregisterCallback(mCastCallback);
                            client.registerCallback(mCastCallback);
                            // Adds the live broadcast start to the receiver's progress, for
                            // example a broadcast starting at 1000000 and a progress of 5000 gives
                            // applyPosition(1005000); for other content getStart is 0, so the
                            // progress is passed as it is.
                            client.addProgressListener((progressMs, durationMs) -> applyPosition(getStart() + progressMs), PROGRESS_UPDATE_FREQUENCY);

                            SharedPreferencesHandler sharedPreferencesHandler = Components.get(SharedPreferencesHandler.class);
                            // The saved seek position is read once and cleared right away so it
                            // only affects this start; both reads block the main thread until
                            // shared preferences answer.
                            Long seekToPosition = sharedPreferencesHandler.getCastPosition().blockingGet();
                            sharedPreferencesHandler.saveCastPosition(null).subscribe();
                            // The mini-control flag is consumed by this start and reset to false
                            // further down.
                            boolean fromMiniControl = sharedPreferencesHandler.isFromMiniControl().blockingGet();
                            String playMode = CustomData.PLAY_MODE_NORMAL;
                            // Time-shift replay uses its own position in place of the saved one,
                            // converted from milliseconds to seconds, for example 90000 becomes
                            // 90.
                            if (startOption instanceof ReplayTimeShiftStartPlaybackParams) {
                                playMode = CustomData.PLAY_MODE_TIME_SHIFT;
                                ReplayTimeShiftStartPlaybackParams timeShiftStartPlaybackParams = (ReplayTimeShiftStartPlaybackParams) startOption;
                                seekToPosition = TimeUnit.MILLISECONDS.toSeconds(timeShiftStartPlaybackParams.getPosition());
                            }
                            String playingContentId = getContentId(startOption);
                            // The latch is stored before the load message is sent, so the
                            // receiver's playing update for this id finds it.
                            startSignals.put(playingContentId, new CountDownLatch(1));
                            ElisaCastSession castSession = GSON.fromJson(castReponse, ElisaCastSession.class);
                            // When the receiver already plays this id, or the start came from the
                            // mini control, no loadMedia is sent and success is reported at once.
                            if (playingContentId.equals(lastContentId) || fromMiniControl) {
                                offerResult(new ExactSuccess(dispatchId));
                            } else {
                                // The seek position goes out as a string of seconds, or as null
                                // when it equals the Long.MIN_VALUE marker; the client id here is
                                // the app's general one, not the Chromecast one used for the token
                                // exchange.
                                CastMessage castMessage = new CastMessage(LOAD_MEDIA, playingContentId, castSession.getAccessToken(), castSession.getRefreshToken(), Components.get(AuthConfig.class).getClientId(), getAssetType(startOption), null, null, seekToPosition != Long.MIN_VALUE ? String.valueOf(seekToPosition) : null, playMode);
                                // A successful send only confirms delivery; the result is then
                                // held until the receiver reports the content as playing.
                                session.sendMessage(mChromeCastConfig.getNamespace(), GSON.toJson(castMessage)).setResultCallback(result -> {
                                    if (result.isSuccess()) {
                                        waitAndOfferResult(dispatchId, playingContentId, startSignals);
                                    } else {
                                        Log.e(TAG, "Sending load media message failed");
                                        offerResult(new ExactFailure(dispatchId, FailureReason.External));
                                    }
                                });
                            }
                            sharedPreferencesHandler.saveFromMiniControl(false).subscribe();
                            // Sent on every start, including the no-reload path; a failure is only
                            // logged and does not affect the dispatch result.
                            String languageMessage = "{\"type\": \"setLanguage\", \"value\": \"" + LocaleUtils.getApplicationLanguage() + "\"}";
                            session.sendMessage(mChromeCastConfig.getNamespace(), languageMessage).setResultCallback(result -> {
                                if (!result.isSuccess()) {
                                    Log.e(TAG, "Sending set language message failed");
                                }
                            });
                        } else {
                            Log.d(TAG, "Cannot start playback. Current CastSession is null.");
                            offerResult(new ExactFailure(dispatchId, FailureReason.Internal));
                        }
                    }, error -> offerResult(new ExactFailure(dispatchId, FailureReason.Internal)));
        });
    }

    /**
     * Blocks an io thread for up to 15 seconds on the latch stored for playingContentId in the
     * given map, which stays within the 30-second dispatch timeout for Start, Pause and Resume.
     * Success is offered once await returns, and the entry is removed afterwards. Any exception
     * from the wait, such as no latch being stored for the id, is reported as TimedOut.
     */
    protected void waitAndOfferResult(long dispatchId, String playingContentId, Map<String, CountDownLatch> signals) {
        startDisposable = Completable.fromAction(() -> signals.get(playingContentId).await(15, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(() -> {
                    offerResult(new ExactSuccess(dispatchId));
                    signals.remove(playingContentId);
                }, error -> offerResult(new ExactFailure(dispatchId, FailureReason.TimedOut)));
    }

    /**
     * Wraps the blocking OkHttp execute, routed through the Firebase Performance wrapper, in a
     * Single; it runs on whatever thread subscribes (io in start), and any thrown exception
     * becomes onError.
     */
    private Single<Response> getResponseAfterExecute(Request request) {
        return Single.create(emitter -> {
            OkHttpClient okHttpClient = Components.get(OkHttpClientProvider.class).getKontoApiOkHttpClient();
            try {
                emitter.onSuccess(FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request)));
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Picks the id per parameter type. A replay without an event first selects the first entitled
     * event, and a recording always does so before its id is read. Unsupported types give null.
     */
    private String getContentId(TStartOption startOption) {
        String contentId = null;
        if (startOption instanceof VodStartPlaybackParams) {
            contentId = ((VodStartPlaybackParams) startOption).getVodItem().getId();
        } else if (startOption instanceof LiveStartPlaybackOption) {
            contentId = ((LiveStartPlaybackOption) startOption).channel().getId();
        } else if (startOption instanceof ReplayStartPlaybackParams) {
            Broadcast broadcast = ((ReplayStartPlaybackParams) startOption).getBroadcast();
            if (broadcast.getEventId() == null) {
                broadcast.selectFirstEntitledEvent();
            }
            contentId = broadcast.getEventId();
        } else if (startOption instanceof RecordingStartPlaybackParams) {
            Recording recording = ((RecordingStartPlaybackParams) startOption).recording();
            recording.selectFirstEntitledEvent();
            contentId = recording.getRecordingId();
        }

        return contentId;
    }

    private String getAssetType(TStartOption startOption) {
        // The trailer check comes first, so a trailer parameter that is also a
        // VodStartPlaybackParams is sent as TRAILER rather than VOD.
        if (startOption instanceof VodTrailerStartPlaybackParams) {
            return "TRAILER";
        } else if (startOption instanceof VodStartPlaybackParams) {
            return "VOD";
        } else if (startOption instanceof LiveStartPlaybackOption) {
            return "LIVE_TV";
        } else if (startOption instanceof ReplayStartPlaybackParams) {
            return "CATCHUP";
        } else if (startOption instanceof RecordingStartPlaybackParams) {
            return "RECORDING";
        } else {
            return null;
        }
    }

    @Override
    public long getDispatchTimeout(PlaybackAction action) {
        switch (action) {
            case Start:
            case Pause:
            case Resume:
                return 30 * DateUtils.SECOND_IN_MILLIS;
            default:
                return super.getDispatchTimeout(action);
        }
    }

    @Override
    public PlaybackDetailsBuilder getDetails() {
        PlaybackDetailsBuilder detailsBuilder = super.getDetails();

        if (startOption instanceof LiveStartPlaybackOption) {
            LiveStartPlaybackOption liveOption = (LiveStartPlaybackOption) startOption;
            boolean canSeek = Components.get(FeatureControl.class).hasTimeShift()
                    && liveOption.channel().isEntitled() && liveOption.channel().canReplay();

            detailsBuilder.setCanSeek(canSeek);
            detailsBuilder.setMetaInfo(new LivePlaybackMetaInfo(liveOption.channel(), getCurrentPlayingBroadcast()));
        } else if (startOption instanceof ReplayTimeShiftStartPlaybackParams) {
            ReplayTimeShiftStartPlaybackParams replayOption = (ReplayTimeShiftStartPlaybackParams) startOption;
            detailsBuilder.setCanSeek(true);
            detailsBuilder.setMetaInfo(new ReplayPlaybackMetaInfo(replayOption.getBroadcast()));
        } else {
            detailsBuilder.setCanSeek(true);
        }

        return detailsBuilder;
    }

    @Override
    protected void fillMediaTrackInfo(PlaybackDetailsBuilder builder) {
        // Update the selected track indexes from the last update message.
        CastResponseMessage lastResponse = getLastUpdate();
        if (lastResponse != null && lastResponse.update.player != null) {
            if (lastResponse.update.player.audioTracks.size() > 0) {
                for (int index = 0; index < lastResponse.update.player.audioTracks.size(); index++) {
                    if (lastResponse.update.player.audioTracks.get(index).active) {
                        builder.setSelectedAudioIndex(index);
                    }
                }
            }
            if (lastResponse.update.player.isTextTrackVisible && lastResponse.update.player.subtitleTracks.size() > 0) {
                for (int index = 0; index < lastResponse.update.player.subtitleTracks.size(); index++) {
                    if (lastResponse.update.player.subtitleTracks.get(index).active) {
                        builder.setSelectedSubtitleIndex(index);
                    }
                }
            }
            if (lastResponse.update.player.videoTracks.size() > 0) {
                for (int index = 0; index < lastResponse.update.player.videoTracks.size(); index++) {
                    if (lastResponse.update.player.videoTracks.get(index).active) {
                        builder.setSelectedVideoIndex(index);
                    }
                }
            }
        }
    }

    @Override
    public void stop(long dispatchId) {
        // The stop is not forwarded to the cast device.
        offerResult(new ExactSuccess(dispatchId));
    }

    @Override
    public void pause(long dispatchId) {
        mainHandler.post(() -> pauseSignals.put(lastContentId, new CountDownLatch(1)));
        mainHandler.post(() -> session.sendMessage(mChromeCastConfig.getMediaNamespace(), "{\"type\": \"PAUSE\"}")
                .setResultCallback(result -> {
                    if (result.isSuccess()) {
                        waitAndOfferResult(dispatchId, lastContentId, pauseSignals);
                    } else {
                        offerResult(new ExactFailure(dispatchId, FailureReason.External));
                    }
                }));
    }

    @Override
    public void resume(long dispatchId) {
        mainHandler.post(() -> resumeSignals.put(lastContentId, new CountDownLatch(1)));
        mainHandler.post(() -> session.sendMessage(mChromeCastConfig.getMediaNamespace(), "{\"type\": \"PLAY\"}")
                .setResultCallback(result -> {
                    if (result.isSuccess()) {
                        waitAndOfferResult(dispatchId, lastContentId, resumeSignals);
                    } else {
                        offerResult(new ExactFailure(dispatchId, FailureReason.External));
                    }
                }));
    }

    @Override
    public void jump(long dispatchId, long offset) {
        mainHandler.post(() -> {
            String seekMessage = "{\"type\": \"SEEK\", \"currentTime\": " + TimeUnit.MILLISECONDS.toSeconds(offset) + "}";
            session.sendMessage(mChromeCastConfig.getMediaNamespace(), seekMessage).setResultCallback(result -> {
                if (result.isSuccess()) {
                    offerResult(new ExactSuccess(dispatchId));
                } else {
                    offerResult(new ExactFailure(dispatchId, FailureReason.External));
                }
            });
        });
    }

    @Override
    public void selectAudioTrack(long dispatchId, String language, String role, int channelsCount) {
        selectTrack("selectAudio", dispatchId, language, role, channelsCount);
    }

    @Override
    public void selectSubtitleTrack(long dispatchId, String language, String role) {
        selectTrack("selectSubtitle", dispatchId, language, role, 0);
    }

    @Override
    public void selectVideoTrack(long dispatchId, boolean autoQuality, int quality, int bitrate) {
        // Video track selection is not forwarded to the cast device.
        offerResult(new ExactSuccess(dispatchId));
    }

    @Override
    public void deselectSubtitleTrack(long dispatchId) {
        selectSubtitleTrack(dispatchId, null, null);
    }

    /**
     * Matches against the last receiver update on the calling thread, and only the send is posted
     * to the main thread. Subtitles need an equal language and either role "main" or a role listed
     * on the track. Audio needs an equal language, the role listed on the track and the same
     * channel count, so "main" must appear literally. The first match wins. No update, a null
     * language or no match sends value null.
     */
    private void selectTrack(String trackFunc, long dispatchId, String language, String role, int channelsCount) {
        CastResponseMessage lastResponse = getLastUpdate();
        String serializedTrack = "null";

        if (lastResponse != null && lastResponse.update.player != null && language != null) {
            CastResponseMessage.Track track = null;
            if (trackFunc.equals("selectSubtitle")) {
                if (lastResponse.update.player.subtitleTracks.size() > 0) {
                    for (CastResponseMessage.Track t : lastResponse.update.player.subtitleTracks) {
                        if (t.language.equals(language) && ("main".equals(role) || Arrays.asList(t.roles).contains(role))) {
                            track = t;
                            break;
                        }
                    }
                }
            } else {
                if (lastResponse.update.player.audioTracks.size() > 0) {
                    for (CastResponseMessage.Track t : lastResponse.update.player.audioTracks) {
                        if (t.language.equals(language) && Arrays.asList(t.roles).contains(role) && t.channelsCount == channelsCount) {
                            track = t;
                            break;
                        }
                    }
                }
            }

            if (track != null) {
                // The kind falls back to the first role; for example language fi, kind null, roles
                // [main] and 2 channels serialize as {"language": "fi", "role": "main",
                // "channelsCount": 2}.
                String kind = track.kind != null ? track.kind : track.roles[0];
                serializedTrack = "{\"language\": \"" + track.language + "\", \"role\": \"" + kind + "\", \"channelsCount\": " + track.channelsCount + "}";
            }
        }

        String finalSerializedTrack = serializedTrack;
        mainHandler.post(() -> {
            String selectMessage = "{\"type\": \"" + trackFunc + "\", \"value\": " + finalSerializedTrack + "}";
            session.sendMessage(mChromeCastConfig.getNamespace(), selectMessage).setResultCallback(result -> {
                if (result.isSuccess()) {
                    offerResult(new ExactSuccess(dispatchId));
                } else {
                    offerResult(new ExactFailure(dispatchId, FailureReason.External));
                }
            });
        });
    }

    @Override
    public long getBufferStart() {
        if (startOption instanceof LiveStartPlaybackOption) {
            return System.currentTimeMillis();
        }

        return 0;
    }

    @Override
    public long getBufferEnd() {
        if (startOption instanceof LiveStartPlaybackOption) {
            // Return current time for live streams.
            return System.currentTimeMillis();
        } else {
            return getEnd();
        }
    }

    @Override
    public long getStart() {
        if (startOption instanceof LiveStartPlaybackOption) {
            Broadcast currentPlayingBroadcast = getCurrentPlayingBroadcast();
            if (currentPlayingBroadcast == null) {
                return 0;
            }

            return currentPlayingBroadcast.getStart();
        }

        return 0;
    }

    @Override
    public long getEnd() {
        if (startOption instanceof LiveStartPlaybackOption) {
            Broadcast currentPlayingBroadcast = getCurrentPlayingBroadcast();
            if (currentPlayingBroadcast == null) {
                return 0;
            }

            return currentPlayingBroadcast.getEnd();
        }

        CastResponseMessage lastResponse = getLastUpdate();
        if (lastResponse != null) {
            return lastResponse.update.video.duration;
        }

        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (startOption instanceof LiveStartPlaybackOption) {
            // Return the current time as the most recent position for live streams.
            return System.currentTimeMillis();
        } else {
            CastResponseMessage lastResponse = getLastUpdate();
            if (lastResponse != null) {
                return lastResponse.update.video.position;
            }
        }

        return super.getCurrentPosition();
    }

    @Override
    public void applyPosition(long position) {
        super.applyPosition(position);

        if (startOption instanceof LiveStartPlaybackOption && getLiveBroadcast() == null
                && (broadcastDisposable == null || broadcastDisposable.isDisposed())) {
            updateBroadcasts();
        }
    }

    private void updateBroadcasts() {
        // Uses only the first emission and keeps the work on io threads; storing the list and
        // emitting MetaInfoChanged lets listeners read the new details.
        RxUtils.disposeSafely(broadcastDisposable);
        broadcastDisposable = Components.get(TvHandler.class)
                .getBroadcastsDetails(getBufferStart(), getBufferEnd(), ((LiveStartPlaybackOption) startOption).channel().getId())
                .take(1)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(broadcastList -> {
                    broadcastPlayList = broadcastList;
                    offerEvent(PlaybackEvent.MetaInfoChanged);
                }, throwable -> Log.e(TAG, "Couldn't load broadcast list.", throwable));
    }

    private Broadcast getCurrentPlayingBroadcast() {
        // Get the currently playing position.
        return getBroadcastAt(getCurrentPosition());
    }

    private Broadcast getLiveBroadcast() {
        // Get the currently playing live broadcast.
        return getBroadcastAt(getBufferEnd());
    }

    /**
     * A local copy keeps the loop on one list even if an io thread replaces the field meanwhile.
     * Both bounds are exclusive: for a broadcast from 1000 to 2000, position 1500 matches, but
     * 1000 and 2000 do not.
     */
    private Broadcast getBroadcastAt(long position) {
        List<Broadcast> broadcastPlayList = this.broadcastPlayList;
        if (broadcastPlayList == null) {
            return null;
        }

        for (Broadcast broadcast : broadcastPlayList) {
            if (broadcast.getStart() < position
                    && broadcast.getEnd() > position) {
                return broadcast;
            }
        }

        return null;
    }

    @Override
    public void reset() {
        super.reset();

        broadcastPlayList = null;
        RxUtils.disposeSafely(broadcastDisposable);
    }

    @Override
    public MediaTrackInfo[] getAudioTracks() {
        CastResponseMessage lastResponse = getLastUpdate();
        if (lastResponse != null
                && lastResponse.update.player != null
                && lastResponse.update.player.audioTracks.size() > 0) {
            MediaTrackInfo[] tracks = new MediaTrackInfo[lastResponse.update.player.audioTracks.size()];
            for (int index = 0, length = tracks.length; index < length; index++) {
                tracks[index] = new MediaTrackInfo(
                        String.valueOf(index),
                        lastResponse.update.player.audioTracks.get(index).language,
                        null,
                        0,
                        translateTrackRole(lastResponse.update.player.audioTracks.get(index)),
                        lastResponse.update.player.audioTracks.get(index).channelsCount);
            }
            return tracks;
        }

        return new MediaTrackInfo[0];
    }

    @Override
    public MediaTrackInfo[] getSubtitleTracks() {
        CastResponseMessage lastResponse = getLastUpdate();
        if (lastResponse != null
                && lastResponse.update.player != null
                && lastResponse.update.player.subtitleTracks.size() > 0) {
            MediaTrackInfo[] tracks = new MediaTrackInfo[lastResponse.update.player.subtitleTracks.size()];
            for (int index = 0, length = tracks.length; index < length; index++) {
                tracks[index] = new MediaTrackInfo(
                        String.valueOf(index),
                        lastResponse.update.player.subtitleTracks.get(index).language,
                        null,
                        0,
                        translateTrackRole(lastResponse.update.player.subtitleTracks.get(index)),
                        0);
            }
            return tracks;
        }

        return new MediaTrackInfo[0];
    }

    @Override
    public MediaTrackInfo[] getVideoTracks() {
        CastResponseMessage lastResponse = getLastUpdate();
        if (lastResponse != null
                && lastResponse.update.player != null
                && lastResponse.update.player.videoTracks.size() > 0) {
            MediaTrackInfo[] tracks = new MediaTrackInfo[lastResponse.update.player.videoTracks.size()];
            for (int index = 0, length = tracks.length; index < length; index++) {
                tracks[index] = new MediaTrackInfo(
                        String.valueOf(index),
                        lastResponse.update.player.videoTracks.get(index).language,
                        null,
                        0,
                        translateTrackRole(lastResponse.update.player.videoTracks.get(index)),
                        lastResponse.update.player.videoTracks.get(index).channelsCount,
                        lastResponse.update.player.videoTracks.get(index).quality,
                        lastResponse.update.player.videoTracks.get(index).bitrate);
            }
            return tracks;
        }

        return new MediaTrackInfo[0];
    }

    /**
     * The kind falls back to the first role, for example kind null with roles [dub] gives
     * "commentary".
     */
    private String translateTrackRole(CastResponseMessage.Track track) {
        String kind = track.kind != null ? track.kind : track.roles[0];
        if (HOH_ROLES.contains(kind)) {
            return "caption";
        } else if (VISUALLY_IMPAIRED_ROLES.contains(kind)) {
            return "commentary";
        }
        // We will use default role for every other tracks.
        return "main";
    }

    /**
     * The stored update is parsed again on every call, blocking until shared preferences answer;
     * blank or unparsable JSON gives null.
     */
    private CastResponseMessage getLastUpdate() {
        SharedPreferencesHandler sharedPreferencesHandler = Components.get(SharedPreferencesHandler.class);
        String lastResponse = sharedPreferencesHandler.getCastUpdate().blockingGet();

        if (!StringUtils.isBlank(lastResponse)) {
            try {
                return GSON.fromJson(lastResponse, CastResponseMessage.class);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    @Override
    public PlaybackStatus getStatus() {
        return new PlaybackStatusBuilder()
                .setState(state)
                .setType(type)
                .build();
    }

    @Override
    public DashManifest getDashManifest() {
        return null;
    }

    @Override
    public long getOffset() {
        return 0;
    }

    /**
     * Registered on the remote client in start. Each metadata update handles end detection, then
     * the pause and resume latches, then state and events, and finally the start latch.
     */
    private class Callback extends RemoteMediaClient.Callback {
        @Override
        public void onMetadataUpdated() {
            // Uses the session captured by the most recent start.
            RemoteMediaClient receiver = session.getRemoteMediaClient();
            if (receiver == null) {
                return;
            }

            MediaInfo mediaInfo = receiver.getMediaInfo();
            if (mediaInfo != null) {
                try {
                    // An unknown state after a known one is taken as the end of playback and
                    // returns before any state or event is offered.
                    if (receiver.getMediaStatus() != null
                            && receiver.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_UNKNOWN) {
                        if (canForceClose) {
                            canForceClose = false;
                            offerEvent(PlaybackEvent.EndReached);
                            return;
                        }
                    } else {
                        canForceClose = true;
                    }
                    // A missing latch for lastContentId throws when looked up, and the catch
                    // ignores it, so updates with no pending pause or resume do nothing here.
                    if (receiver.isPaused()) {
                        pauseSignals.get(lastContentId).countDown();
                    } else {
                        resumeSignals.get(lastContentId).countDown();
                    }
                } catch (Exception e) {
                    // NOOP
                }
                // State and CastUpdate are offered on every update with media info, whether or not
                // a latch was waiting.
                applyState(receiver.isPaused() ? PlaybackState.Paused : PlaybackState.Playing);
                offerEvent(PlaybackEvent.CastUpdate);
                try {
                    // The id is stored before the playing check, so a paused or buffering receiver
                    // still updates lastContentId. Only a playing receiver releases the start
                    // latch for that id.
                    lastContentId = mediaInfo.getContentId();
                    if (!receiver.isPlaying()) {
                        return;
                    }
                } catch (Exception e) {
                    lastContentId = null;
                    return;
                }
                try {
                    startSignals.get(lastContentId).countDown();
                } catch (Exception e) {
                    // NOOP
                }
            }
        }
    }
}
