/*
 * Drives one ExoPlayer instance for a playback control. The constructor builds the track selector
 * and the player, with buffer sizes chosen by playback domain. start opens a streaming session,
 * builds a DASH or HLS source from its URL, prepares the player on the main thread and restores
 * any bookmark or resume position. One shared Player.Listener turns player state, errors and track
 * changes into results, events and cached track lists, which fillMediaTrackInfo and the getters
 * read. Two self-rescheduling runnables push the position every second and save the session
 * bookmark periodically; stop and onDestroy cancel them, close the session and release the
 * analytics adapter.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.ui.SubtitleView;

import com.npaw.NpawPlugin;
import com.npaw.analytics.video.VideoAdapter;
import com.npaw.media3.exoplayer.Media3ExoPlayerAdapter;
import com.npaw.media3.exoplayer.Media3ExoPlayerBalancer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.BufferConfig;
import tv.caldelio.threeready.api.config.model.local.PlayerSettings;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackDomain;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.helper.DeviceUtils;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.generic.helper.NumericUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.kpi.ElisaNpawWrapper;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.streaming.StreamingHandler;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.AbstractControl;
import tv.caldelio.threeready.playback.generic.model.MediaTrackInfo;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetails;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.ReplayPlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.option.ReplayTimeShiftStartPlaybackParams;
import tv.caldelio.threeready.playback.generic.model.option.StartPlaybackParams;
import tv.caldelio.threeready.playback.generic.results.ExactFailure;
import tv.caldelio.threeready.playback.generic.results.ExactSuccess;
import tv.caldelio.threeready.playback.generic.results.VagueFailure;
import tv.caldelio.threeready.playback.generic.results.VagueSuccess;

/**
 * Base player control implementation using
 * the ExoPlayer media library.
 *
 */
public abstract class ExoControl<TStartOption extends StartPlaybackParams> extends AbstractControl<TStartOption> {
    protected static final String TAG = "tv.caldelio.threeready.playback.elisa.control.ExoControl";

    // Playback user agent parameter.
    public static final String USER_AGENT = "ExoPlayer";

    // Interval for updating the playback position.
    protected static final long PROGRESS_UPDATE_FREQUENCY = TimeUnit.SECONDS.toMillis(1);
    // Default interval between bookmark saves. Can be overridden with PlayerSettings configuration.
    public static final long DEFAULT_BOOKMARK_SAVE_INTERVAL = TimeUnit.MINUTES.toMillis(2);

    //Generic error messages
    public static final String UNABLE_TO_CONNECT = "Unable to connect";
    /**
     * Markers that start looks for inside the session-opening exception message, and only when
     * that message also contains ERROR_CODE_400; each one picks a more specific FailureReason.
     */
    public static final String ERROR_INACTIVE_DEVICE = "INACTIVE_DEVICE";
    public static final String ERROR_STREAM_LIMIT = "STREAM_LIMIT";
    public static final String ERROR_UNKNOWN_DEVICE = "UNKNOWN_DEVICE";
    public static final String ERROR_STREAM_REPLACED = "STREAM_REPLACED";

    //Server error messages
    public static final String ERROR_CODE_401 = "Error code: 401";
    /**
     * Both server codes are matched with contains on the exception text, so any wording around
     * them is accepted; a 401 always maps to Unresolved, while a 400 is refined by the markers
     * above.
     */
    public static final String ERROR_CODE_400 = "Error code: 400";

    /**
     * Resolved from the DI container when the field is initialised; used here to close the session
     * and to save bookmarks, while opening the session is left to subclasses.
     */
    protected final StreamingHandler streamingHandler = Components.get(StreamingHandler.class);

    // Playback domain.
    private final PlaybackDomain playbackDomain;
    /**
     * Posts on playerHandler; its stop clears every pending callback on that handler, not just its
     * own runnable.
     */
    private final ProgressUpdater progressUpdater = new ProgressUpdater();
    /**
     * Collects the session-close and bookmark-save subscriptions so onDestroy can dispose them
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    // Player instance.
    protected ExoPlayer player;
    /**
     * Built with the no-argument Handler constructor in initPlayer, so it runs on the looper of
     * the thread that constructed this control; pause, resume, jump, stop, cancel and the progress
     * updater all post to it.
     */
    protected Handler playerHandler;
    private final SurfaceView surfaceView;
    private final SubtitleView subtitleView;
    /**
     * Assigned by start, read by applyPosition and the bookmark runnable, and set back to null
     * only after closeStreamingSession completes in stop.
     */
    protected OttStreamingSession session;

    // List with selected track.
    private final List<MediaTrackInfo> selectedMediaTracks = new ArrayList<>();
    // List of available subtitle tracks.
    private final List<MediaTrackInfo> subtitlesTracks = new CopyOnWriteArrayList<>();
    // List of available audio tracks.
    private final List<MediaTrackInfo> audioTracks = new CopyOnWriteArrayList<>();
    // List of available video tracks.
    private final List<MediaTrackInfo> videoTracks = new CopyOnWriteArrayList<>();
    // List of all video tracks - supported and unsupported.
    private final List<Pair<MediaTrackInfo, Boolean>> allVideoTracks = new CopyOnWriteArrayList<>();
    /**
     * Becomes true once a track change has contained a video group, which freezes allVideoTracks
     * for the rest of the playback; stop sets it back to false.
     */
    private boolean isInitialTrackListFilled = false;

    // OkHttpClient is used for transferring bits across the network.
    private OkHttpClient okHttpClient;

    /**
     * True means adaptive video selection, which fillMediaTrackInfo reports as selected video
     * index -1; setSelectedTrack and stop are the only places that change it.
     */
    private boolean isAutomaticTrackSelection = true;
    /**
     * Duration captured when the player reaches READY and reset to 0 on IDLE; getEnd and
     * getBufferEnd both return it.
     */
    private long playerDuration = 0;
    private DefaultTrackSelector trackSelector;
    /**
     * Single listener that maps player callbacks to this control's results and events and rebuilds
     * the cached track lists on each track change.
     */
    protected Player.Listener eventListener = new Player.Listener() {
        @Override
        public void onCues(CueGroup cueGroup) {
            // The subtitle view is optional; without one, cues are simply dropped.
            if (subtitleView != null) {
                subtitleView.setCues(cueGroup.cues);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {

            // Check if playback position is not yet valid and
            // ended in a BehindLiveWindowException.
            if (isBehindLiveWindow(error)) {
                // Resume media from live edge.
                player.prepare();
                // prepare recreates the failed source, and seeking to the default position jumps
                // to the live edge instead of the position that fell out of the live window; the
                // early return keeps this case from being reported as a failure.
                player.seekToDefaultPosition();
                player.setPlayWhenReady(true);
                return;
            }

            Log.e(TAG, "Playback failed.", error);
            // From here the error is final: the state becomes PlaybackFailed and position updates
            // stop before a failure reason is chosen.
            applyState(PlaybackState.PlaybackFailed);
            progressUpdater.stop();

            // Only ExoPlaybackException yields a result. Source and remote errors whose message
            // contains "Unable to connect" become ConnectionFailure, other source and remote
            // errors become External, and renderer or unexpected types become Internal. A plain
            // PlaybackException only changes the state.
            if (error instanceof ExoPlaybackException) {
                switch (((ExoPlaybackException) error).type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                    case ExoPlaybackException.TYPE_REMOTE: {
                        if (error.getMessage() != null && error.getMessage().contains(UNABLE_TO_CONNECT)) {
                            offerResult(new VagueFailure(getType(), FailureReason.ConnectionFailure, PlaybackAction.Start));
                        } else {
                            offerResult(new VagueFailure(getType(), FailureReason.External, PlaybackAction.Start));
                        }
                        break;
                    }

                    default: {
                        offerResult(new VagueFailure(getType(), FailureReason.Internal, PlaybackAction.Start));
                    }
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Log.d(TAG, "Playback state changed. State : " + playbackState);
            // IDLE clears the duration, BUFFERING opens a buffering event, and READY and ENDED
            // both close it, so every buffering start is matched whichever way it finishes.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    playerDuration = 0;
                    break;

                case Player.STATE_BUFFERING:
                    offerEvent(PlaybackEvent.PlaybackBufferingStart);
                    break;

                case Player.STATE_READY:
                    // Runs on every transition to READY, including after a rebuffer, so the Start
                    // success result and the duration refresh can be offered more than once per
                    // playback.
                    playerDuration = player.getDuration();
                    offerResult(new VagueSuccess(getType(), PlaybackAction.Start));
                    offerEvent(PlaybackEvent.PlaybackBufferingEnd);
                    break;
                case Player.STATE_ENDED:
                    // EndReached is emitted before BufferingEnd, so a listener sees the end of the
                    // content first.
                    offerEvent(PlaybackEvent.EndReached);
                    offerEvent(PlaybackEvent.PlaybackBufferingEnd);
                    break;
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // The lists are rebuilt from scratch on every event; ids are the position within each
            // type's list, e.g. the third audio track seen gets id "2".
            audioTracks.clear();
            subtitlesTracks.clear();
            videoTracks.clear();
            selectedMediaTracks.clear();

            // Retrieve information about the audio, subtitle and video tracks.
            for (Tracks.Group group : tracks.getGroups()) {
                for (int i = 0; i < group.length; i++) {
                    Format format = group.getTrackFormat(i);
                    int trackType = group.getType();

                    // Tracks of any other type, such as metadata or image, are skipped and never
                    // reach the track lists.
                    if (trackType == C.TRACK_TYPE_AUDIO) {
                        // AudioTrack info.
                        MediaTrackInfo audioInfo = new MediaTrackInfo(
                                String.valueOf(audioTracks.size()),
                                format.language,
                                format.label,
                                trackType,
                                translateTrackRole(format.roleFlags),
                                format.channelCount
                        );

                        // Audio and text tracks are listed whether or not they are selected;
                        // selection only adds them to selectedMediaTracks, which
                        // fillMediaTrackInfo uses to find the selected index.
                        if (group.isTrackSelected(i)) {
                            selectedMediaTracks.add(audioInfo);
                        }

                        audioTracks.add(audioInfo);

                    } else if (trackType == C.TRACK_TYPE_TEXT) {
                        // Subtitle info.
                        MediaTrackInfo subtitleInfo = new MediaTrackInfo(
                                String.valueOf(subtitlesTracks.size()),
                                format.language,
                                format.label,
                                trackType,
                                translateTrackRole(format.roleFlags),
                                format.channelCount
                        );

                        if (group.isTrackSelected(i)) {
                            selectedMediaTracks.add(subtitleInfo);
                        }

                        subtitlesTracks.add(subtitleInfo);

                    } else if (trackType == C.TRACK_TYPE_VIDEO) {
                        // Video info.
                        MediaTrackInfo videoInfo = new MediaTrackInfo(
                                String.valueOf(videoTracks.size()),
                                null, // Video has no language.
                                format.label,
                                trackType,
                                translateTrackRole(format.roleFlags),
                                format.channelCount,
                                format.height,
                                format.bitrate
                        );

                        boolean isTrackSupported = group.isTrackSupported(i);

                        // Only the selected and supported renditions enter videoTracks, so it
                        // holds what is playing now, while allVideoTracks keeps the full ladder
                        // together with each track's support flag.
                        if (group.isTrackSelected(i) && isTrackSupported) {
                            videoTracks.add(videoInfo);
                            selectedMediaTracks.add(videoInfo);
                        }

                        // allVideoTracks is filled only from the first track change that contains
                        // video. The flag is set after the first video group, so a later group of
                        // the same event is not added; stop resets the flag for the next playback.
                        if (!isInitialTrackListFilled) {
                            allVideoTracks.add(new Pair<>(videoInfo, isTrackSupported));
                        }
                    }
                }
                isInitialTrackListFilled |= group.getType() == C.TRACK_TYPE_VIDEO;
            }
        }
    };

    public ExoControl(Context context, PlaybackType playbackType, SurfaceView surfaceView,
                      SubtitleView subtitleView) {
        super(context, playbackType);

        // The domain is fixed here because initPlayer reads it to choose the buffer configuration;
        // a null type maps to TV.
        playbackDomain = translateTypeToDomain(playbackType);
        this.surfaceView = surfaceView;
        this.subtitleView = subtitleView;

        // Select the best result according to the device bandwidth by default.
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // initPlayer hands this selector to the player builder, so it has to exist before that
        // call; later track changes only rewrite its parameters.
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);

        initPlayer(context, surfaceView);

        if (subtitleView != null) {
            // Applies the user's system caption style and text size to the subtitle view.
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The HTTP client is created here and not in the constructor, so buildMediaSource, and
        // therefore start, relies on onCreate having run first.
        okHttpClient = new OkHttpClient.Builder().build();
    }

    /**
     * Builds the player with extension renderers enabled, domain-specific buffering, the shared
     * track selector and, when present, the analytics balancer's media source factory; it then
     * attaches both listeners.
     */
    protected void initPlayer(Context context, SurfaceView surfaceView) {
        // Configure render to use extension renderers when available.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // Configure player load buffers.
        BufferConfig bufferConfig = getBufferConfig(playbackDomain);
        // Each getter receives the library default as its fallback, so unset config values fall
        // back to the stock ExoPlayer buffer sizes. Prioritising time over size keeps loading
        // until the duration targets are met, even after the byte budget is reached.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        bufferConfig.getMinBufferMs(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS),
                        bufferConfig.getMaxBufferMs(DefaultLoadControl.DEFAULT_MAX_BUFFER_MS),
                        bufferConfig.getBufferForPlaybackMs(DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS),
                        bufferConfig.getBufferForPlaybackAfterRebufferMs(DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS))
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        // Create player.
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector);

        // When the analytics plugin is available, its balancer supplies the player's media source
        // factory; without it the builder keeps its default.
        NpawPlugin npawPlugin = Components.getOrNull(ElisaNpawWrapper.class).getPlugin();
        if (npawPlugin != null) {
            Media3ExoPlayerBalancer npawBalancer = new Media3ExoPlayerBalancer(npawPlugin);
            builder.setMediaSourceFactory(npawBalancer.getMediaSourceFactory());
        }

        player = builder.build();
        player.setVideoSurfaceView(surfaceView);

        // Initialize handler for loading on main thread.
        playerHandler = new Handler();

        // Monitor playback events.
        player.addListener(eventListener);
        // Second listener that only logs resolution changes, together with whether video selection
        // is automatic or manual at that moment.
        player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Log.d(TAG, "Video Resolution Changed to: " + videoSize.width + "x" + videoSize.height +
                        ", mode: " + (isAutomaticTrackSelection ? "AUTO" : "MANUAL"));

                Player.Listener.super.onVideoSizeChanged(videoSize);
            }
        });
    }

    /**
     * Reads the domain's buffer config and logs the values with the same defaults that initPlayer
     * substitutes, so the log shows what the load control actually receives.
     */
    private BufferConfig getBufferConfig(PlaybackDomain playbackDomain) {
        PlayerSettings playerSettings = Components.get(PlayerSettings.class);
        BufferConfig domainBufferConfig = playerSettings.getDomainBufferConfig(playbackDomain);

        Log.d(TAG, "Using [" + playbackDomain + "] buffer configuration: "
                + "min[" + domainBufferConfig.getMinBufferMs(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS) + "] "
                + "max[" + domainBufferConfig.getMaxBufferMs(DefaultLoadControl.DEFAULT_MAX_BUFFER_MS) + "] "
                + "playback[" + domainBufferConfig.getBufferForPlaybackMs(DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS) + "] "
                + "rebuffer[" + domainBufferConfig.getBufferForPlaybackAfterRebufferMs(DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS) + "]");

        return domainBufferConfig;
    }

    /**
     * Groups playback types by buffering profile: e.g. LivePpv maps to LIVE, VodTrailer maps to
     * VOD, and replay or any other type maps to TV.
     */
    private PlaybackDomain translateTypeToDomain(PlaybackType type) {
        if (type == null) {
            return PlaybackDomain.TV;
        }

        switch (type) {
            case LiveTv:
            case LivePpv:
                return PlaybackDomain.LIVE;

            case VodFeature:
            case VodTrailer:
                return PlaybackDomain.VOD;

            default:
                return PlaybackDomain.TV;
        }
    }

    @Override
    public void start(long order, TStartOption startOption) {
        // Steps run in a fixed order: reset track preferences, open the session synchronously on
        // the caller's thread, start bookmark saving, then prepare the player on the main thread.
        super.start(order, startOption);

        // Resets audio and text preferences to the user defaults, so a manual choice from the
        // previous playback does not carry over; video constraints are cleared in stop instead.
        setTracksToDefault();

        try {
            // Open streaming session.
            session = openStreamingSession(startOption);
            // The bookmark saver starts only after a session exists, because its runnable saves
            // the bookmark of that session.
            startBookmarkSaver();
        } catch (Exception ex) {
            // Maps the exception text to an exact failure. A message containing "Error code: 400"
            // and "STREAM_LIMIT" gives StreamLimitReached, a 400 with no known marker gives
            // Heartbeat, and anything else without a 401 gives Unresolved. Each branch cancels the
            // bookmark saver and returns before a source is built.
            if (!StringUtils.isBlank(ex.getMessage()) && ex.getMessage().contains(ERROR_CODE_401)) {
                Log.e(TAG, "Failed to open streaming session. Starting multiple playback in short time interval.", ex);
                offerResult(new ExactFailure(order, FailureReason.Unresolved));

            } else if (ex.getMessage() != null && ex.getMessage().contains(ERROR_CODE_400)) {
                if (ex.getMessage().contains(ERROR_INACTIVE_DEVICE)) {
                    offerResult(new ExactFailure(order, FailureReason.DeviceLimitReached));
                } else if (ex.getMessage().contains(ERROR_STREAM_LIMIT)) {
                    offerResult(new ExactFailure(order, FailureReason.StreamLimitReached));
                } else if (ex.getMessage().contains(ERROR_STREAM_REPLACED)) {
                    offerResult(new ExactFailure(order, FailureReason.StreamReplaced));
                } else if (ex.getMessage().contains(ERROR_UNKNOWN_DEVICE)) {
                    offerResult(new ExactFailure(order, FailureReason.UnknownDevice));
                } else {
                    offerResult(new ExactFailure(order, FailureReason.Heartbeat));
                }
            } else {
                Log.e(TAG, "Failed to open streaming session.", ex);
                offerResult(new ExactFailure(order, FailureReason.Unresolved));
            }

            stopBookmarkSaver();
            return;
        }

        // The session's playback URL decides the source type, through the URI content-type
        // inference in buildMediaSource.
        Uri uri = Uri.parse(session.getPlaybackUrl());
        MediaSource mediaSource = buildMediaSource(uri, order);

        // Should be called from main thread.
        surfaceView.post(() -> {
            try {
                // Set media source to play.
                player.setMediaSource(mediaSource);

                NpawPlugin npawPlugin = Components.getOrNull(ElisaNpawWrapper.class).getPlugin();
                if (npawPlugin != null) {
                    // Any adapter from an earlier start is destroyed before a new one is bound to
                    // the player, so only one analytics adapter reports on it.
                    if (videoAdapterNpaw != null) {
                        videoAdapterNpaw.destroy();
                    }
                    videoAdapterNpaw = npawPlugin.videoBuilder()
                            .setPlayerAdapter(new Media3ExoPlayerAdapter(context, this.player))
                            .build();
                }

                // Prepare the player.
                player.prepare();
                surfaceView.setVisibility(View.VISIBLE);

                // Set the saved stream position.
                if (session.getBookmark() != null) {
                    // A bookmark marked as ended is rewound, so finished content starts again from
                    // the beginning instead of at its end.
                    if (session.getBookmark().isEnded()) {
                        session.getBookmark().updatePosition(0, 0);
                    }

                    // A positive bookmark is offset by the session pre-padding: e.g. pre-padding
                    // 300000 and position 60000 seek to 360000. A zero position with zero duration
                    // seeks to 0, while a zero position with a known duration leaves the player at
                    // its default position.
                    long resumePosition = session.getBookmark().getPosition();
                    if (resumePosition > 0) {
                        // Add pre-padding stream offset.
                        player.seekTo(session.getPrePadding() + resumePosition);
                    } else if (session.getBookmark().getDuration() == 0) {
                        player.seekTo(0);
                    }
                }

                // For replay time shift, a bookmark that would point past the current time
                // (broadcast start plus bookmark position later than now) is reset. An explicit
                // position in the start options wins over the bookmark, and the paused flag
                // decides whether playback begins. The cast relies on this type always being
                // started with ReplayTimeShiftStartPlaybackParams.
                if (getType() == PlaybackType.ReplayTimeShift) {
                    ReplayPlaybackMetaInfo metaInfo = getDetails().getMetaInfo(ReplayPlaybackMetaInfo.class);
                    if (metaInfo != null && session.getBookmark() != null
                            && metaInfo.broadcast.getStart() + session.getBookmark().getPosition() > System.currentTimeMillis()) {
                        session.getBookmark().updatePosition(0, 0);
                    }
                    ReplayTimeShiftStartPlaybackParams replayStartOption = (ReplayTimeShiftStartPlaybackParams) startOption;
                    // Seek to the start when neither a position nor a bookmark is given.
                    if (replayStartOption.getPosition() == 0
                            && (session.getBookmark() == null || session.getBookmark().getPosition() == 0)) {
                        player.seekTo(0);
                    }
                    // Seek to given position if handled.
                    if (replayStartOption.getPosition() > 0) {
                        player.seekTo(replayStartOption.getPosition());
                    }

                    player.setPlayWhenReady(!replayStartOption.isPaused());
                } else {
                    player.setPlayWhenReady(true);
                }

                // A stored resume position, in seconds, is used once: any value above
                // Long.MIN_VALUE is cleared from preferences and, except for live TV, applied as a
                // seek, e.g. 90 seeks to 90000 ms.
                Components.get(SharedPreferencesHandler.class)
                        .getResumePosition()
                        .subscribe((LoggedSingleConsumer<Long>) position -> {
                            if (position > Long.MIN_VALUE) {
                                // Reset resume position.
                                Components.get(SharedPreferencesHandler.class).saveResumePosition(null).subscribe();

                                if (getType() != PlaybackType.LiveTv) {
                                    player.seekTo(TimeUnit.SECONDS.toMillis(position));
                                }
                            }
                        });

                // Position updates begin only after the source is set and prepared, so
                // applyPosition never sees a player without media.
                progressUpdater.start();

            } catch (Exception e) {
                // Any exception while preparing is reported as an Internal failure for this start
                // order.
                offerResult(new ExactFailure(order, FailureReason.Internal));
                Log.e(TAG, "Failed to prepare media source.", e);
            }
        });
    }

    /**
     * Creates the streaming session for the requested playback type.
     *
     * @param startOption The playback params for which a new streaming session needs to be open.
     */
    protected abstract OttStreamingSession openStreamingSession(TStartOption startOption);

    @Override
    public void pause(long order) {
        // Posted to the player handler; success is reported even when there is no player.
        playerHandler.post(() -> {
            if (player != null) {
                player.setPlayWhenReady(false);
            }

            offerResult(new ExactSuccess(order));
        });
    }

    @Override
    public void resume(long order) {
        // Unlike pause, success is offered only when a player exists, so a resume without a player
        // yields no result.
        playerHandler.post(() -> {
            if (player != null) {
                player.setPlayWhenReady(true);
                offerResult(new ExactSuccess(order));
            }
        });
    }

    @Override
    public void jump(long order, long position) {
        // The position is in player milliseconds, on the same scale that getStart of 0 and getEnd
        // use.
        playerHandler.post(() -> {
            player.seekTo(position);
            offerResult(new ExactSuccess(order));
        });
    }

    @Override
    public void stop(long order) {
        // Player shutdown runs on the player handler, while the track state below is reset right
        // away on the caller's thread.
        playerHandler.post(() -> {
            player.stop();
            progressUpdater.stop();
            surfaceView.post(() -> surfaceView.setVisibility(View.GONE));
        });

        // Clearing the ladder and the flag lets the next playback's first track change rebuild
        // allVideoTracks, and the video constraints go back to adaptive.
        allVideoTracks.clear();
        isInitialTrackListFilled = false;
        isAutomaticTrackSelection = true;
        clearVideoTrackConstraints();
        stopBookmarkSaver();

        DeviceUtils.ignoreNetworkErrorsForASmallWindow();

        // Success for this order is offered only after the session closes; a close error is only
        // logged, so no result arrives for the order in that case.
        Disposable disposable = streamingHandler.closeStreamingSession(session)
                .subscribe(
                        () -> {
                            session = null;
                            offerResult(new ExactSuccess(order));
                        },
                        e -> Log.e(TAG, "Failed to close session", e)
                );

        disposables.add(disposable);

        stopNpaw();
    }

    /**
     * The destroyed and destroying checks mean that stop followed by onDestroy destroys the
     * adapter only once.
     */
    private void stopNpaw(){
        if (videoAdapterNpaw != null && !videoAdapterNpaw.isDestroyed() && !videoAdapterNpaw.isDestroying()) {
            videoAdapterNpaw.destroy();
        }
    }

    @Override
    public void applyPosition(long position) {
        // The bookmark is updated only while a session with a bookmark exists and the state is
        // Playing, so paused, buffering or failed states leave it unchanged.
        super.applyPosition(position);

        // Update the session bookmark.
        if (session != null && state == PlaybackState.Playing && session.getBookmark() != null) {
            long mediaDuration = getEnd() - getStart();
            long mediaPosition = position - getStart();

            ReplayPlaybackMetaInfo metaInfo = getDetails().getMetaInfo(ReplayPlaybackMetaInfo.class);

            boolean isReplay = metaInfo != null && metaInfo.broadcast != null;
            // For replays other than time shift, the padding is cut out of the bookmark. With
            // start 0, end 3900000 and pads of 300 s and 600 s, the duration becomes 3000000; a
            // position of 200000 maps to 0, 3500000 maps to 3000000, and 1000000 maps to 700000.
            if (isReplay && type != PlaybackType.ReplayTimeShift) {
                Broadcast broadcast = metaInfo.broadcast;

                // Remove replay padding from the position and duration.
                long replayPrePadMs = TimeUnit.SECONDS.toMillis(broadcast.getPrePadSeconds());
                long replayPostPadMs = TimeUnit.SECONDS.toMillis(broadcast.getPostPadSeconds());
                long replayDurationMs = mediaDuration - replayPrePadMs - replayPostPadMs;
                mediaDuration = replayDurationMs;

                // Check if position is before the start of the content.
                if (position <= replayPrePadMs) {
                    mediaPosition = 0;
                } else if (position >= getEnd() - replayPostPadMs) {
                    // Check if position is after the end of the content.
                    mediaPosition = replayDurationMs;
                } else {
                    // The position is inside the content. Remove the pre-padding from the position.
                    mediaPosition = mediaPosition - replayPrePadMs;
                }
            }

            session.getBookmark().updatePosition(mediaPosition, mediaDuration);
        }
    }

    @Override
    protected void fillMediaTrackInfo(PlaybackDetailsBuilder builder) {

        // Copies are taken so that indexes stay consistent if a track change rebuilds the lists
        // during this call.
        List<MediaTrackInfo> playerAudioTracks = new ArrayList<>(audioTracks);
        List<MediaTrackInfo> playerSubtitlesTracks = new ArrayList<>(subtitlesTracks);
        List<MediaTrackInfo> allSupportedVideoTracks = getAllSupportedVideoTracks(allVideoTracks);

        if (playerAudioTracks.isEmpty()) {
            builder.setAudioTracks(PlaybackDetails.TRACKS_NONE);
        } else {
            builder.setAudioTracks(playerAudioTracks.toArray(new MediaTrackInfo[0]));

            // The loop does not break, so if several tracks match selectedMediaTracks, the last
            // one sets the selected index; matching goes through contains and therefore through
            // MediaTrackInfo equality.
            for (int i = 0; i < playerAudioTracks.size(); i++) {
                MediaTrackInfo track = playerAudioTracks.get(i);
                if (selectedMediaTracks.contains(track)) {
                    builder.setSelectedAudioIndex(i);
                }
            }
        }

        if (playerSubtitlesTracks.isEmpty()) {
            builder.setSubtitleTracks(PlaybackDetails.TRACKS_NONE);
        } else {
            builder.setSubtitleTracks(playerSubtitlesTracks.toArray(new MediaTrackInfo[0]));

            for (int i = 0; i < playerSubtitlesTracks.size(); i++) {
                MediaTrackInfo track = playerSubtitlesTracks.get(i);
                if (selectedMediaTracks.contains(track)) {
                    builder.setSelectedSubtitleIndex(i);
                }
            }
        }

        if (allSupportedVideoTracks.isEmpty()) {
            builder.setVideoTracks(PlaybackDetails.TRACKS_NONE);
        } else {
            builder.setVideoTracks(allSupportedVideoTracks.toArray(new MediaTrackInfo[0]));
            // Automatic selection reports -1; with a single supported track that track is index 0;
            // otherwise the first ladder entry matching a playing rendition is chosen, and if none
            // matches, no video index is set.
            if (isAutomaticTrackSelection) {
                builder.setSelectedVideoIndex(-1);
            } else if (allSupportedVideoTracks.size() == 1) {
                builder.setSelectedVideoIndex(0);
            } else {
                for (int i = 0; i < allSupportedVideoTracks.size(); i++) {
                    MediaTrackInfo track = allSupportedVideoTracks.get(i);
                    if (containsSameVideoTrack(videoTracks, track)) {
                        builder.setSelectedVideoIndex(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares by auto flag, quality and bitrate rather than by identity, because the ladder
     * entries come from the first track change while videoTracks is rebuilt on every change.
     */
    private boolean containsSameVideoTrack(List<MediaTrackInfo> videoTracks, MediaTrackInfo track) {
        for (MediaTrackInfo mediaTrackInfo : videoTracks) {
            if (mediaTrackInfo.isAuto() == track.isAuto() && mediaTrackInfo.getQuality() == track.getQuality()
                    && mediaTrackInfo.getBitrate() == track.getBitrate()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps only the tracks flagged as supported, in the order they appeared in the first video
     * track change.
     */
    private List<MediaTrackInfo> getAllSupportedVideoTracks(List<Pair<MediaTrackInfo, Boolean>> allVideoTracks) {
        List<MediaTrackInfo> allSupportedVideoTracks = new ArrayList<>();
        for (Pair<MediaTrackInfo, Boolean> videoTrack : allVideoTracks) {
            if (videoTrack.second) {
                allSupportedVideoTracks.add(videoTrack.first);
            }
        }
        return allSupportedVideoTracks;
    }

    @Override
    public void selectAudioTrack(long orderId, String code, String role, int channelCount) {
        try {
            // Success means only that the selector parameters were updated; the player applies the
            // switch asynchronously. Any exception becomes an Invalid failure.
            setSelectedTrack(C.TRACK_TYPE_AUDIO, code, role,  channelCount, 0, 0, false);

            offerResult(new ExactSuccess(orderId));
        } catch (Exception e) {
            offerResult(new ExactFailure(orderId, FailureReason.Invalid));
        }
    }

    @Override
    public void selectSubtitleTrack(long orderId, String code, String role) {
        try {
            setSelectedTrack(C.TRACK_TYPE_TEXT, code, role,0, 0, 0, false);

            offerResult(new ExactSuccess(orderId));
        } catch (Exception e) {
            offerResult(new ExactFailure(orderId, FailureReason.Invalid));
        }
    }

    @Override
    public void selectVideoTrack(long orderId, boolean isAutoTrack, int height, int bitrate) {
        try {
            // Video selection ignores code and role, so empty strings are passed and only height,
            // bitrate and the auto flag matter.
            setSelectedTrack(C.TRACK_TYPE_VIDEO, "", "", 0, height, bitrate, isAutoTrack);

            offerResult(new ExactSuccess(orderId));
        } catch (Exception e) {
            offerResult(new ExactFailure(orderId, FailureReason.Invalid));
        }
    }

    @Override
    public void deselectSubtitleTrack(long orderId) {
        if (trackSelector != null) {
            // Clears the preferred text language and resets the preferred role to main; the
            // ignored selection flags set by setTracksToDefault are left unchanged.
            DefaultTrackSelector.Parameters.Builder builder = trackSelector
                    .buildUponParameters()
                    .setPreferredTextRoleFlags(C.ROLE_FLAG_MAIN)
                    .setPreferredTextLanguage(null);

            trackSelector.setParameters(builder);
        }

        offerResult(new ExactSuccess(orderId));
    }

    private void setTracksToDefault() {
        // With accessibility enabled, the preferred roles are the union of all caption-like flags
        // and commentary, for both audio and text; otherwise the main role is preferred.
        boolean isAccessibilityEnabled = LocaleUtils.getLanguageAccessibility();
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                .setPreferredAudioRoleFlags(isAccessibilityEnabled
                        ? translateRoleFlags("captions") | translateRoleFlags("commentary")
                        : C.ROLE_FLAG_MAIN)
                .setPreferredAudioLanguages(LocaleUtils.getPreferredAudioLanguage())
                // Allow adaptation between video tracks of different MIME types.
                .setAllowVideoMixedMimeTypeAdaptiveness(true);

        // Blocks the caller until the subtitle preference is read. When subtitles are enabled, no
        // selection flags are ignored and preferred languages are set. When disabled, tracks
        // flagged default or autoselect no longer get picked automatically and no language is
        // preferred.
        if (Components.get(SharedPreferencesHandler.class).isSubtitlesEnabled().blockingGet()) {
            builder.setIgnoredTextSelectionFlags(0)
                    .setPreferredTextRoleFlags(isAccessibilityEnabled
                            ? translateRoleFlags("captions") | translateRoleFlags("commentary")
                            : C.ROLE_FLAG_MAIN)
                    .setPreferredTextLanguages(LocaleUtils.getPreferredSubtitleLanguage());
        } else {
            builder.setIgnoredTextSelectionFlags(C.SELECTION_FLAG_DEFAULT | C.SELECTION_FLAG_AUTOSELECT)
                    .setPreferredTextLanguage(null);
        }

        trackSelector.setParameters(builder);
    }

    @Override
    public long getBufferEnd() {
        // The buffered end is reported as the full duration, not as the player's buffered
        // position.
        return playerDuration;
    }

    @Override
    public long getEnd() {
        return playerDuration;
    }

    @Override
    public long getBufferStart() {
        // The timeline is reported as starting at 0 with no offset, which is what ProgressUpdater
        // and applyPosition add to player positions.
        return 0;
    }

    @Override
    public long getOffset() {
        return 0;
    }

    @Override
    public long getStart() {
        return 0;
    }

    @Override
    public MediaTrackInfo[] getAudioTracks() {
        // Returns a fresh array each call; the copy-on-write list allows reading it while the
        // listener rebuilds it.
        return audioTracks.toArray(new MediaTrackInfo[0]);
    }

    @Override
    public MediaTrackInfo[] getSubtitleTracks() {
        return subtitlesTracks.toArray(new MediaTrackInfo[0]);
    }

    @Override
    public MediaTrackInfo[] getVideoTracks() {
        // Exposes the supported ladder captured at the first video track change, not only the
        // currently playing renditions.
        return getAllSupportedVideoTracks(allVideoTracks).toArray(new MediaTrackInfo[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending subscriptions are disposed and the selector is dropped, so setSelectedTrack and
        // deselectSubtitleTrack do nothing after destroy.
        disposables.clear();
        trackSelector = null;

        if (player != null) {
            player.release();
            player.removeListener(eventListener);
        }

        stopNpaw();
        stopBookmarkSaver();
    }

    /**
     * @return True if the given error is a BehindLiveWindow error. False otherwise.
     */
    private static boolean isBehindLiveWindow(PlaybackException error) {
        if (!(error instanceof ExoPlaybackException)) {
            return false;
        }
        ExoPlaybackException exoError = (ExoPlaybackException) error;
        if (exoError.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks the whole cause chain, so a BehindLiveWindowException wrapped inside another
        // exception is still recognised.
        Throwable cause = exoError.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private static String translateTrackRole(int roleFlags) {
        // Checks run in priority order: commentary, description, dub, then any caption-like flag,
        // otherwise main; e.g. flags holding both DUB and CAPTION give "dub".
        if (NumericUtils.hasMask(roleFlags, C.ROLE_FLAG_COMMENTARY)) {
            return "commentary";
        } else if (NumericUtils.hasMask(roleFlags, C.ROLE_FLAG_DESCRIBES_VIDEO)) {
            return "description";
        } else if (NumericUtils.hasMask(roleFlags, C.ROLE_FLAG_DUB)) {
            return "dub";
        } else if (NumericUtils.hasMask(roleFlags, C.ROLE_FLAG_CAPTION) || NumericUtils.hasMask(roleFlags, C.ROLE_FLAG_TRANSCRIBES_DIALOG)
                || NumericUtils.hasMask(roleFlags, C.ROLE_FLAG_EASY_TO_READ) || NumericUtils.hasMask(roleFlags, C.ROLE_FLAG_ENHANCED_DIALOG_INTELLIGIBILITY)
                || NumericUtils.hasMask(roleFlags, C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND)) {
            return "caption";
        } else {
            return "main";
        }
    }

    private static int translateRoleFlags(String roleFlag) {
        // Mostly the reverse of translateTrackRole: "caption" and "captions" both give the five
        // caption-like flags combined, and "main" or any unknown string gives ROLE_FLAG_MAIN.
        switch (roleFlag) {
            case "description":
                return C.ROLE_FLAG_DESCRIBES_VIDEO;
            case "captions":
            case "caption":
                return C.ROLE_FLAG_CAPTION | C.ROLE_FLAG_TRANSCRIBES_DIALOG | C.ROLE_FLAG_EASY_TO_READ
                        | C.ROLE_FLAG_ENHANCED_DIALOG_INTELLIGIBILITY | C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND;
            case "dub":
                return C.ROLE_FLAG_DUB;
            case "commentary":
                return C.ROLE_FLAG_COMMENTARY;
            default:
                return C.ROLE_FLAG_MAIN;
        }
    }

    public void setSelectedTrack(int trackType, String code, String role, int channelCount, int resolution, int bitrate, boolean isAutoTrack) {
        // Returns silently when there is no selector or an audio or text code is null, so callers
        // still report success in those cases.
        if (trackSelector == null) {
            return;
        }

        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                if (code == null) {
                    return;
                }
                setVideoAudioConstraints(code, role, channelCount);
                break;
            case C.TRACK_TYPE_TEXT:
                if (code == null) {
                    return;
                }
                setVideoSubtitleConstraints(code, role);
                break;
            case C.TRACK_TYPE_VIDEO: {
                // The mode flag is stored before the constraints change, so fillMediaTrackInfo
                // reports the new mode even before the player switches renditions.
                isAutomaticTrackSelection = isAutoTrack;
                if (isAutoTrack) {
                    clearVideoTrackConstraints();
                } else {
                    setVideoTrackConstraints(resolution, bitrate);
                }
                break;
            }
        }
    }

    public void setVideoAudioConstraints(String code, String role, int channelCount) {
        // channelCount becomes an upper limit rather than an exact match: e.g. 2 excludes
        // six-channel tracks.
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                .setMaxAudioChannelCount(channelCount)
                .setPreferredAudioLanguage(code)
                .setPreferredAudioRoleFlags(translateRoleFlags(role));

        trackSelector.setParameters(builder);
    }

    public void setVideoSubtitleConstraints(String code, String role) {
        // Sets the preferred text language and role; this does not clear ignored selection flags,
        // so the result still depends on the subtitle setting applied at start.
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                .setPreferredTextLanguage(code)
                .setPreferredTextRoleFlags(translateRoleFlags(role));

        trackSelector.setParameters(builder);
    }

    public void setVideoTrackConstraints(int resolution, int bitrate) {
        // Allow only +-1 from selected resolution and bitrate to
        // enable just the selected video track.
        DefaultTrackSelector.Parameters.Builder builder = trackSelector
                .buildUponParameters()
                .setMinVideoSize(0, resolution - 1)
                .setMaxVideoSize(Integer.MAX_VALUE, resolution + 1)
                .setMinVideoBitrate(bitrate - 1)
                .setMaxVideoBitrate(bitrate + 1);

        trackSelector.setParameters(builder);
    }

    public void clearVideoTrackConstraints() {
        // Restores the full size and bitrate range so adaptive selection can use every rendition;
        // used by stop and by an automatic video choice.
        DefaultTrackSelector.Parameters.Builder builder = trackSelector
                .buildUponParameters()
                .setMinVideoSize(0, 0)
                .setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE)
                .setMinVideoBitrate(0)
                .setMaxVideoBitrate(Integer.MAX_VALUE);

        trackSelector.setParameters(builder);
    }

    @Override
    public void cancel(long order) {
        // After the base class handles the cancel, only the player is stopped, and that is posted
        // to the player handler.
        super.cancel(order);

        playerHandler.post(() -> {
            if (player != null) {
                player.stop();
            }
        });
    }

    // Bookmark save handling.
    @SuppressWarnings("FieldCanBeLocal")
    private HandlerThread bookmarkThread;
    @SuppressWarnings("FieldCanBeLocal")
    private Handler bookmarkHandler;
    private VideoAdapter videoAdapterNpaw;

    /**
     * The thread is created lazily once and reused across playbacks; later starts only reschedule
     * work on it.
     */
    private void initBookmarkSaver() {
        if (bookmarkThread == null) {
            bookmarkThread = new HandlerThread(":bookmark");
            bookmarkThread.start();
            bookmarkHandler = new Handler(bookmarkThread.getLooper());
        }
    }

    private void startBookmarkSaver() {
        // Canceling right after init guarantees a single runnable chain even if start is called
        // again without stop. A configured interval of 0 or less falls back to two minutes.
        initBookmarkSaver();
        stopBookmarkSaver();

        // Post auto bookmark save with a delay
        // and make sure that the previous callbacks are canceled.
        PlayerSettings playerSettings = Components.get(PlayerSettings.class);
        long delay = playerSettings.getBookmarkSaveInterval();
        if (delay <= 0) {
            delay = DEFAULT_BOOKMARK_SAVE_INTERVAL;
        }

        bookmarkHandler.postDelayed(new BookmarkRunnable(delay), delay);
    }

    private void stopBookmarkSaver() {
        if (bookmarkHandler != null) {
            // The bookmark handler carries only BookmarkRunnable, so removing everything ends the
            // periodic chain.
            bookmarkHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Build an exo player MediaSource object from the given source uri.
     */
    private MediaSource buildMediaSource(Uri uri, long order) {
        // A new data source factory is made per source and shares the one HTTP client from
        // onCreate, with a fixed user agent.
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(okHttpClient);
        dataSourceFactory.setUserAgent(USER_AGENT);

        // The type is inferred from the URI, e.g. a path ending in ".mpd" gives DASH and ".m3u8"
        // gives HLS; anything else is logged and yields null. Only DASH asks initDrm for a DRM
        // session manager, passing the playback order.
        switch (Util.inferContentType(uri)) {
            case C.CONTENT_TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManagerProvider(item -> initDrm(order))
                        .createMediaSource(
                                new MediaItem.Builder()
                                        .setUri(uri)
                                        .setMimeType(MimeTypes.APPLICATION_MPD)
                                        .build());

            case C.CONTENT_TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));

            default:
                Log.e(TAG, "Unsupported playback uri [" + uri + "]");
                return null;
        }
    }

    @Override
    public DashManifest getDashManifest() {
        // Returns the player's current manifest cast to the DASH manifest type.
        return (DashManifest) player.getCurrentManifest();
    }

    /**
     * Set the drm for DASH playback that needs to be used.
     *
     * @param order The order id of the current playback.
     * @return The drm that should be used.
     */
    @Nullable
    protected DrmSessionManager initDrm(long order) {
        // Subclasses override this to supply DRM for DASH streams; the base class supplies none.
        return null;
    }

    /**
     * Runnable used to save bookmark periodically.
     */
    private class BookmarkRunnable implements Runnable {
        /**
         * Interval in milliseconds, reused for every reschedule.
         */
        private final long interval;

        public BookmarkRunnable(long interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            // Saves the bookmark of whichever session is current when it runs: the save runs on
            // the IO scheduler, failures are only logged, and a synchronous exception is
            // swallowed. The runnable reschedules itself either way, so one failed save does not
            // end periodic saving.
            Disposable disposable = null;
            try {
                disposable = streamingHandler.saveBookmark(session)
                        .doOnError(throwable -> Log.e(TAG, "Automatic bookmark save failed."))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> { }, throwable -> { });
            } catch (Exception ignored) {
            }

            if (disposable != null) {
                disposables.add(disposable);
            }

            bookmarkHandler.postDelayed(this, interval);
        }
    }

    /**
     * Runs every second on playerHandler while playback is active; stop is reached from playback
     * errors, from stop and from the failed state.
     */
    private class ProgressUpdater implements Runnable {
        void start() {
            playerHandler.post(this);
        }

        void stop() {
            playerHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void run() {
            // It reschedules itself before reading the position, so the one-second cadence
            // continues whether or not a position is applied.
            playerHandler.postDelayed(this, PROGRESS_UPDATE_FREQUENCY);

            // Prevent position updates before the playback has been started.
            if (startOption != null) {
                // Nothing is applied until a start option exists; the player position is offset by
                // getStart, which is 0 here, and applyPosition updates the bookmark.
                applyPosition(getStart() + player.getCurrentPosition());
            }
        }
    }
}
