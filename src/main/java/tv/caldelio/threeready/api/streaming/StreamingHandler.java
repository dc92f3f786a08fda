package tv.caldelio.threeready.api.streaming;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.streaming.model.StreamingSession;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * Interface for starting and closing content streaming session.
 */
public interface StreamingHandler extends Component {
    /**
     * Get streaming URL for a live broadcasts. The playback will be stopped on session close.
     *
     * @return Single emitting the opened streaming session.
     */
    Single<OttStreamingSession> openLiveStreamingSession(TvChannel channel);


    /**
     * Get streaming URL for a replay channel broadcast. The playback will be stopped on session close.
     *
     * @return Single emitting the opened streaming session.
     */
    Single<OttStreamingSession> openReplayStreamingSession(Broadcast playableItem);

    /**
     * Get the replay timeshift streaming session for a replay channel broadcast. The playback will be stopped on session close.
     *
     * @return Single emitting the opened streaming session.
     */
    Single<OttStreamingSession> openReplayTimeShiftStreamingSession(Broadcast broadcast);

    /**
     * Get streaming URL for a cPVR recording. The playback will be stopped on session close.
     *
     * @return Single emitting the opened streaming session.
     */
    Single<OttStreamingSession> openRecordingStreamingSession(Recording playableItem, PlaybackType playbackType);

    /**
     * Get streaming URL for a vod playback. The playback will be stopped on session close.
     *
     * @return Single emitting the opened streaming session.
     */
    Single<OttStreamingSession> openVodStreamingSession(VodItem item, VodVariant variant, PlaybackType type);

    /**
     * Open streaming session for a vod trailer. The playback will be stopped on session close.
     *
     * @return Single emitting the opened streaming session.
     */
    Single<OttStreamingSession> openVodTrailerStreamingSession(VodItem itemSource, VodVariant variant, PlaybackType playbackType);

    /**
     * Close the streaming session.
     *
     * @return Completable which closes the streaming session.
     */
    Completable closeStreamingSession(StreamingSession item);

    /**
     * Method called to handle the saving of the current bookmark to the server.
     * @return Completable which handles the saving of the StreamingSession bookmark to the server.
     */
    Completable saveBookmark(StreamingSession session);
}
