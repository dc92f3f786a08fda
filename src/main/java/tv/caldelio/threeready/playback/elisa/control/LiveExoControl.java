/*
 * Plays a live channel and keeps a list of broadcasts around the current wall-clock time to expose
 * start, end, metadata and seek permission. Starting playback clears the no-info flag, fetches
 * broadcasts asynchronously and stores the channel as last watched. Position updates refetch
 * whenever no broadcast covers the live point. Every position getter returns the system clock, so
 * every broadcast lookup is made against now.
 */
package tv.caldelio.threeready.playback.elisa.control;

import android.content.Context;
import android.view.SurfaceView;

import androidx.media3.ui.SubtitleView;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.config.model.local.PlayerSettings;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.meta.LivePlaybackMetaInfo;
import tv.caldelio.threeready.playback.generic.model.option.LiveStartPlaybackOption;

/**
 * Exo player implementation to play live tv, channel and current program streams.
 *
 */
public class LiveExoControl extends DrmProtectedExoControl<LiveStartPlaybackOption> {
    protected static final String TAG = "tv.caldelio.threeready.playback.elisa.control.LiveExoControl";

    private final TvHandler tvHandler = Components.get(TvHandler.class);

    /**
     * Null until the first fetch succeeds and again after reset; getStart and getEnd then return
     * 0, and getDetails gets a null broadcast.
     */
    protected List<Broadcast> broadcastPlayList;

    /**
     * Three states: null while unknown, true once a fetch returns an empty list while it is still
     * unknown; it is never set to false, and start resets it to null.
     */
    private Boolean isNoInfoChannel;

    /**
     * Tracks the in-flight broadcast fetch; applyPosition starts a new one only when this is null
     * or disposed.
     */
    private Disposable broadcastDisposable;

    public LiveExoControl(Context context, PlaybackType type, SurfaceView video, SubtitleView subtitle) {
        super(context, type, video, subtitle);
    }

    @Override
    protected OttStreamingSession openStreamingSession(LiveStartPlaybackOption startOption) {
        return streamingHandler.openLiveStreamingSession(startOption.channel())
                .blockingGet();
    }

    @Override
    public void start(long offset, LiveStartPlaybackOption option) {
        super.start(offset, option);

        // Cleared before the fetch so that a channel marked as having no info loses that mark on a
        // restart.
        isNoInfoChannel = null;
        updateBroadcasts();

        // The channel is remembered only when it is entitled and has a non-blank id; the save is
        // fired and not awaited.
        if (option.channel() != null
                && option.channel().isEntitled()
                && !StringUtils.isBlank(option.channel().getId())) {
            Components.get(SharedPreferencesHandler.class)
                    .saveLastWatchedChannel(option.channel().getId())
                    .subscribe();
        }
    }

    @Override
    public long getStart() {
        // Returns 0 when the list is not loaded yet or no broadcast covers the current time.
        Broadcast current = getCurrentPlayingBroadcast();
        if (current == null) {
            return 0;
        }
        return current.getStart();
    }

    @Override
    public long getEnd() {
        Broadcast current = getCurrentPlayingBroadcast();
        if (current == null) {
            return 0;
        }
        return current.getEnd();
    }

    @Override
    public long getBufferStart() {
        // Buffer start, buffer end and current position all read the clock, so a fetch asks for
        // broadcasts over the single instant now.
        return System.currentTimeMillis();
    }

    @Override
    public long getBufferEnd() {
        return System.currentTimeMillis();
    }

    @Override
    public long getCurrentPosition() {
        return System.currentTimeMillis();
    }

    @Override
    public void applyPosition(long position) {
        super.applyPosition(position);

        //Update the broadcast list if there is no broadcast at the live position.
        if (getLiveBroadcast() == null && !isNoInfoChannel()
                && (broadcastDisposable == null || broadcastDisposable.isDisposed())) {
            // Skipped for channels known to have no info, so an empty guide does not trigger a
            // fetch on every position update.
            updateBroadcasts();
        }
    }

    private boolean isNoInfoChannel() {
        // Treats the unknown null state as false.
        return isNoInfoChannel != null && isNoInfoChannel;
    }

    @Override
    public void reset() {
        super.reset();
        broadcastPlayList = null;
        // Disposing the fetch keeps a late result from refilling the list that was just cleared.
        RxUtils.disposeSafely(broadcastDisposable);
    }

    private void updateBroadcasts() {
        if (startOption == null || startOption.channel() == null) {
            return;
        }

        // Any earlier fetch is disposed first, so only the latest request can write the list.
        RxUtils.disposeSafely(broadcastDisposable);
        // take(1) keeps only the first emitted list; subscription and result handling both run on
        // the io scheduler, so the list and the flag are written off the caller's thread.
        broadcastDisposable = tvHandler.getBroadcastsDetails(getBufferStart(), getBufferEnd(),
                startOption.channel().getId())
                .take(1)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(broadcastPlayList -> {
                    this.broadcastPlayList = broadcastPlayList;
                    offerEvent(PlaybackEvent.MetaInfoChanged);

                    // Set only while the flag is unknown; once true it stays until the next start.
                    if (isNoInfoChannel == null && broadcastPlayList.isEmpty()) {
                        isNoInfoChannel = true;
                    }

                }, ex -> Log.e(TAG, "Couldn't load broadcast list.", ex));
    }

    /**
     * @return The currently playing broadcast.
     */
    private Broadcast getCurrentPlayingBroadcast() {
        return getBroadcastAt(getCurrentPosition());
    }

    /**
     * @return The live broadcast by the buffer end.
     */
    private Broadcast getLiveBroadcast() {
        return getBroadcastAt(getBufferEnd());
    }

    /**
     * @param position Position to get the broadcast for.
     * @return The broadcast at the given time.
     */
    private Broadcast getBroadcastAt(long position) {
        if (broadcastPlayList == null) {
            return null;
        }

        for (Broadcast broadcast : broadcastPlayList) {
            // Both bounds are strict: for a broadcast from 1000 to 2000, position 1500 matches
            // while 1000 and 2000 do not; the first match in list order wins.
            if (broadcast.getStart() < position && broadcast.getEnd() > position) {
                return broadcast;
            }
        }

        return null;
    }

    @Override
    public PlaybackDetailsBuilder getDetails() {
        Broadcast liveBroadcast = getLiveBroadcast();

        // Seeking needs time-shift enabled, a live broadcast that is unknown or shorter than the
        // disable threshold, and an entitled channel that allows replay; a missing start option or
        // channel gives false.
        PlaybackDetailsBuilder builder = super.getDetails()
                .setCanSeek(Components.get(FeatureControl.class).hasTimeShift() && (liveBroadcast == null
                                || liveBroadcast.getDuration() < Components.get(PlayerSettings.class)
                                                                           .getTimeshiftDisableDurationTreshold())
                        && startOption != null
                        && startOption.channel() != null
                        && startOption.channel().isEntitled()
                        && startOption.channel().canReplay());

        // Without a start option only the base details with the seek flag are returned, with no
        // meta info.
        if (startOption == null) {
            return builder;
        }
        return builder.setMetaInfo(new LivePlaybackMetaInfo(startOption.channel(), getCurrentPlayingBroadcast()));
    }
}
