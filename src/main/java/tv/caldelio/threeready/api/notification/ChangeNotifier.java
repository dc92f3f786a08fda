/*
 * A process-wide change bus keyed by URI, built on RxJava subjects. Observers subscribe to a URI
 * through observe, which shares one Subject per URI and counts its subscribers. notify publishes a
 * refresh code on the subject of every path prefix of the given URI, so an observer of a parent
 * path also hears changes to its children. The URI helpers build the keys observers and notifiers
 * must agree on, all under the same base.
 */
package tv.caldelio.threeready.api.notification;

import android.net.Uri;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ChangeNotifier {
    /**
     * Static, so every caller in the process shares these subjects; the concurrent map lets
     * observe, notify and the subscription cleanup run on different threads.
     */
    private static Map<Uri, Subject> subjects = new ConcurrentHashMap<>();

    private static String BASE_URI = "notify://tvclient.example";
    private static String PATH_TV = "tv";
    private static String PATH_CHANNEL = "channel";
    private static String PATH_BROADCAST = "broadcast";
    private static String PATH_SESSION = "session";
    private static String PATH_BOOKMARK = "bookmarks";
    private static String PATH_RECORDING = "recording";
    private static String PATH_FAVORITE = "favorite";
    private static String PATH_PURCHASED = "purchased";
    private static String PATH_SEARCH = "search";

    /**
     * Deferred so the subscriber count rises only on an actual subscription, not when the
     * Observable is built. A PublishSubject delivers only values sent after subscribing, and
     * errors end the stream quietly as empty.
     */
    public static Observable<Integer> observe(Uri uri) {
        return Observable.defer(() -> {
            // compute runs as one atomic step, so creating the subject and incrementing its count
            // cannot race with the removal below.
            Subject subject = subjects.compute(uri, (key, current) -> {
                Subject s = null == current ? new Subject() : current;
                s.subscribers.incrementAndGet();
                return s;
            });
            return subject.publishSubject
                    .onErrorResumeWith(Observable.empty())
                    .doFinally(() -> {
                        // Drops the entry when the last subscriber leaves. The current == subject
                        // check stops an old subject, which onDestroy may have replaced, from
                        // removing a newer one under the same URI.
                        subjects.computeIfPresent(uri, (key, current) ->
                                subject.subscribers.decrementAndGet() == 0 && current == subject
                                        ? null : current);
                    });
        });
    }

    /**
     * For channelUri("42"), the segments tv, channel and 42 produce emissions on base/tv, then
     * base/tv/channel, then base/tv/channel/42. Only the path is used; the scheme and host of the
     * argument are replaced by BASE_URI.
     */
    public static void notify(Uri uri, int refres) {
        Uri.Builder builder = Uri.parse(BASE_URI).buildUpon();
        for (String pathSegment : uri.getPathSegments()) {
            // The builder keeps every segment appended so far, so each build() yields the next
            // longer prefix.
            Uri uri1 = builder.appendPath(pathSegment).build();
            get(uri1).publishSubject.onNext(refres);
        }
    }

    private static Subject get(Uri uri){
        // The check and the put are one atomic step, so racing threads share a single subject.
        return subjects.computeIfAbsent(uri, key -> new Subject());
    }

    /**
     * Removes all entries; streams already subscribed keep their old subject and receive nothing
     * from later notify calls.
     */
    public static void onDestroy(){
        subjects.clear();
    }

    /**
     * Observers and notifiers must build keys with these helpers, because lookup needs the exact
     * same Uri, base included.
     */
    public static Uri channelUri() {
        return Uri.parse(BASE_URI).buildUpon()
                .appendPath(PATH_TV)
                .appendPath(PATH_CHANNEL)
                .build();
    }

    public static Uri channelUri(String channelId) {
        return channelUri().buildUpon()
                .appendPath(channelId)
                .build();
    }

    public static Uri sessionUri() {
        return Uri.parse(BASE_URI).buildUpon()
                .appendPath(PATH_SESSION)
                .build();
    }

    public static Uri broadcastUri() {
        return Uri.parse(BASE_URI).buildUpon()
                .appendPath(PATH_TV)
                .appendPath(PATH_BROADCAST)
                .build();
    }

    public static Uri broadcastUri(String broadcastId) {
        return broadcastUri().buildUpon()
                .appendPath(broadcastId)
                .build();
    }

    public static Uri bookmarkUri() {
        return Uri.parse(BASE_URI).buildUpon()
                .appendPath(PATH_BOOKMARK)
                .build();
    }

    public static Uri bookmarkUri(String profileId) {
        return bookmarkUri().buildUpon()
                .appendPath(profileId)
                .build();
    }

    public static Uri searchUri() {
        return Uri.parse(BASE_URI).buildUpon()
                .appendPath(PATH_SEARCH)
                .build();
    }

    public static Uri searchUri(String searchId) {
        return searchUri().buildUpon()
                .appendPath(searchId)
                .build();
    }

    public static Uri purchasedUri() {
        return Uri.parse(BASE_URI).buildUpon()
                .appendPath(PATH_PURCHASED)
                .build();
    }

    public static Uri purchasedUri(String profileId) {
        return purchasedUri().buildUpon()
                .appendPath(profileId)
                .build();
    }

    public static Uri favoriteUri() {
        return Uri.parse(BASE_URI).buildUpon()
                .appendPath(PATH_FAVORITE)
                .build();
    }

    public static Uri recordingUri() {
        return Uri.parse(BASE_URI).buildUpon()
                .appendPath(PATH_RECORDING)
                .build();
    }

    public static Uri recordingUri(String profileId) {
        return recordingUri().buildUpon()
                .appendPath(profileId)
                .build();
    }

    /**
     * The subject and its live subscriber count belong together so that cleanup can tell when the
     * last subscriber has left.
     */
    public static class Subject {
        final PublishSubject<Integer> publishSubject = PublishSubject.create();
        final AtomicInteger subscribers = new AtomicInteger(0);
    }

}
