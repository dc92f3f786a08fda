/*
 * Opens and closes playback sessions through the streaming proxy, pairing most opens with a stored
 * resume bookmark. For replay, recording and non-trailer VOD playback it first asks the user
 * account handler for a bookmark, then opens the session with it and narrows the stream to a
 * Single with firstOrError. Closing saves the session's bookmark first, when it has a content item
 * id, and then closes the proxy session, so a failed save never blocks the close.
 */
package tv.caldelio.threeready.handler;

import android.text.TextUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.streaming.StreamingHandler;
import tv.caldelio.threeready.api.streaming.StreamingProxy;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.streaming.model.StreamingSession;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * Implementation of the {@link StreamingHandler}
 *
 */
public class StreamingHandlerImpl implements StreamingHandler {
    private static final String TAG = StreamingHandlerImpl.class.getName();

    /**
     * Looked up from Components during field initialisation, so the handler must be registered
     * there before this class is constructed.
     */
    private UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);

    private StreamingProxy proxy;

    public StreamingHandlerImpl(StreamingProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Single<OttStreamingSession> openLiveStreamingSession(TvChannel channel) {
        // Live sessions skip the bookmark lookup entirely.
        return Single.fromCallable(() -> proxy.openLiveStreamingSession(channel));
    }

    @Override
    public Single<OttStreamingSession> openReplayStreamingSession(Broadcast broadcast) {
        // firstOrError takes the session built from the first bookmark emitted; if the bookmark
        // stream completes empty, the Single fails with NoSuchElementException.
        return userAccountHandler.getReplayBroadcastBookmark(broadcast)
                .flatMap(bookmark ->
                        Observable.fromCallable(() -> proxy.openReplayStreamingSession(broadcast, bookmark)))
                .firstOrError();
    }

    @Override
    public Single<OttStreamingSession> openReplayTimeShiftStreamingSession(Broadcast broadcast) {
        return userAccountHandler.getReplayBroadcastBookmark(broadcast)
                .flatMap(bookmark -> {
                    // The bookmark is changed in place with its current position and the broadcast
                    // duration before the proxy sees it.
                    bookmark.updatePosition(bookmark.getPosition(), broadcast.getDuration());
                    return Observable.fromCallable(() -> proxy.openReplayTimeShiftStreamingSession(broadcast, bookmark));
                })
                .firstOrError();
    }

    @Override
    public Single<OttStreamingSession> openRecordingStreamingSession(Recording recording, PlaybackType playbackType) {
        return userAccountHandler.getReplayBroadcastBookmark(recording)
                .flatMap(bookmark ->
                        Observable.fromCallable(() -> proxy.openRecordingStreamingSession(recording, bookmark)))
                .firstOrError();
    }

    @Override
    public Single<OttStreamingSession> openVodStreamingSession(VodItem item, VodVariant variant, PlaybackType playbackType) {
        // Trailers get no bookmark lookup, and the proxy receives null for the bookmark.
        if (item.isTrailer()) {
            return Single.fromCallable(() -> proxy.openVodStreamingSession(item, variant, null));
        }

        return userAccountHandler.getVodBookmark(item, playbackType)
                .flatMap(bookmark ->
                        Observable.fromCallable(() -> proxy.openVodStreamingSession(item, variant, bookmark)))
                .firstOrError();
    }

    @Override
    public Single<OttStreamingSession> openVodTrailerStreamingSession(VodItem item, VodVariant variant, PlaybackType playbackType) {
        return Single.fromCallable(() -> proxy.openVodTrailerStreamingSession(item, variant));
    }

    @Override
    public Completable closeStreamingSession(StreamingSession session) {
        // Starting from an already-completed Completable lets the optional save be chained in
        // front with concatWith.
        Completable completable = Completable.complete();

        // If we have a bookmark for a content item, save it before closing the session.
        if (session != null && session.getBookmark() != null
                && !TextUtils.isEmpty(session.getBookmark().getContentItemId())) {
            // Save errors are logged and then turned into completion, so the close after it
            // still runs.
            completable = completable.concatWith(userAccountHandler.saveBookmark(session.getBookmark(), false)
                    .doOnError(e -> Log.w(TAG, "Close Session: Failed to save bookmark: " + e.getMessage()))
                    .onErrorComplete());
        }

        // Close the streaming session.
        return completable.concatWith(Completable.fromAction(() -> proxy.closeStreamingSession(session)));
    }

    @Override
    public Completable saveBookmark(StreamingSession streamingSession) {
        // The bookmark is kept only when the session, its bookmark and a non-empty content item id
        // are all present; otherwise null is handed on to the save.
        Bookmark bookmark = streamingSession != null
                && streamingSession.getBookmark() != null
                && !TextUtils.isEmpty(streamingSession.getBookmark().getContentItemId()) ? streamingSession.getBookmark() : null;
        // Save errors are logged and converted to completion, so a failed save reaches the caller
        // as normal completion.
        return userAccountHandler.saveBookmark(bookmark, true)
                .doOnError(e -> Log.w(TAG, "Failed to save bookmark: " + e.getMessage()))
                .onErrorComplete();
    }
}
