/*
 * Works out which ways a broadcast can be played and wraps each one as a play option tagged with a
 * type. generatePlayOptions picks the kinds of playback from the broadcast's subscription, timing,
 * replay and recording flags. For each kind except live it calls createPlayOption, which uses the
 * bookmarks to choose between the plain type and the resume type. The list holds at most three
 * options: live, time shift replay, and one recording or replay entry.
 */
package tv.caldelio.threeready.playback.generic.options;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.model.Bookmark;

/**
 * Option to represent the different ways to play a broadcast.
 * Contains information about which type of playback is possible for a broadcast.
 *
 */
public class BroadcastPlayOption extends PlayOption {

    private final Broadcast broadcast;

    public BroadcastPlayOption(Type type, Broadcast broadcast) {
        super(type);
        this.broadcast = broadcast;
    }

    /**
     * The broadcast must not be null, but either bookmark may be. Options appear in the order of
     * the checks: live, then time shift, then recording or replay. The list is empty when no
     * condition holds, for example for an unsubscribed broadcast that is not recorded.
     */
    public static List<PlayOption> generatePlayOptions(Broadcast broadcast, Bookmark broadcastBookmark, Bookmark timeShiftBookmark) {
        List<PlayOption> options = new ArrayList<>();

        if (broadcast.isSubscribed()) {
            if (broadcast.isNow() && broadcast.isSubscribedForSelectedEvent()) {
                // Live play option.
                options.add(new BroadcastPlayOption(Type.LIVE, broadcast));
                if (broadcast.canReplayTimeShift()) {
                    options.add(createPlayOption(broadcast, broadcastBookmark, timeShiftBookmark, Type.REPLAY_TIME_SHIFT_RESUME, Type.REPLAY_TIME_SHIFT));
                }
            }
            // This check comes first, so a broadcast that is itself a Recording gets a recording
            // option even when it could also be replayed.
            if (broadcast instanceof Recording) {
                options.add(createPlayOption(broadcast, broadcastBookmark, timeShiftBookmark, Type.RECORDING_RESUME, Type.RECORDING));
            } else if (broadcast.canReplay()) {
                options.add(createPlayOption(broadcast, broadcastBookmark, timeShiftBookmark, Type.REPLAY_RESUME, Type.REPLAY));
            } else if (broadcast.isRecorded() && !broadcast.isFuture()) {
                options.add(createPlayOption(broadcast, broadcastBookmark, timeShiftBookmark, Type.RECORDING_RESUME, Type.RECORDING));
            }
        } else if (broadcast.isRecorded() && !broadcast.isFuture()) {
            options.add(createPlayOption(broadcast, broadcastBookmark, timeShiftBookmark, Type.RECORDING_RESUME, Type.RECORDING));
        }

        return options;
    }

    private static BroadcastPlayOption createPlayOption(Broadcast broadcast,
                                                        Bookmark broadcastBookmark,
                                                        Bookmark timeShiftBookmark,
                                                        PlayOption.Type resumeType,
                                                        PlayOption.Type type) {
        boolean resume;
        // When the broadcast bookmark comes from live TV, resuming also needs a time shift
        // bookmark with a positive position; otherwise an in-progress broadcast bookmark alone
        // decides. For example, an in-progress live TV bookmark with a time shift position of 0
        // gives the plain type.
        if (broadcastBookmark != null && broadcastBookmark.getPlaybackType() == PlaybackType.LiveTv) {
            resume = timeShiftBookmark != null
                    && timeShiftBookmark.getPosition() > 0
                    && broadcastBookmark.isInProgress();
        } else {
            resume = broadcastBookmark != null && broadcastBookmark.isInProgress();
        }

        return resume ? new BroadcastPlayOption(resumeType, broadcast)
                : new BroadcastPlayOption(type, broadcast);
    }

    public Broadcast getBroadcast() {
        return broadcast;
    }
}
