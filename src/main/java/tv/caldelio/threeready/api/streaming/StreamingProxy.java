package tv.caldelio.threeready.api.streaming;

import java.io.IOException;

import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.streaming.model.StreamingSession;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * Blocking backend calls behind StreamingHandler; each open call returns the session that carries
 * the playback URL.
 */
public interface StreamingProxy {
    /**
     * Open a live streaming session of a broadcast.
     * @return The streaming session that contains the streaming information.
     */
    OttStreamingSession openLiveStreamingSession(TvChannel channel) throws IOException;

    /**
     * Open a replay streaming session of a broadcast.
     * @return The streaming session that contains the streaming information.
     */
    OttStreamingSession openReplayStreamingSession(Broadcast broadcast, Bookmark bookmark) throws IOException;

    /**
     * Open a replay time shift of a broadcast.
     * @return The streaming session that contains the streaming information.
     */
    OttStreamingSession openReplayTimeShiftStreamingSession(Broadcast broadcast, Bookmark bookmark) throws IOException;

    /**
     * Open a streaming session of a cPVR recording.
     * @return The streaming session that contains the streaming information.
     */
    OttStreamingSession openRecordingStreamingSession(Recording recording, Bookmark bookmark) throws IOException;

    /**
     * Open a streaming session of a VOD.
     * @return The streaming session that contains the streaming information.
     */
    OttStreamingSession openVodStreamingSession(VodItem vodItem, VodVariant variant, Bookmark bookmark) throws IOException;

    /**
     * Open a streaming session of a VOD trailer.
     * @return The streaming session that contains the streaming information.
     */
    OttStreamingSession openVodTrailerStreamingSession(VodItem vodItem, VodVariant variant) throws IOException;

    /**
     * Close a streaming session.
     *
     * @param playableItem The item of the streaming session which needs to be closed.
     */
    void closeStreamingSession(StreamingSession playableItem);
}
