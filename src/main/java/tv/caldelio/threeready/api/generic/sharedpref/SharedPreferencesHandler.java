/*
 * Declares asynchronous storage for user and device settings. Each value has a reader returning an
 * RxJava Single and a writer returning a Completable, so callers compose reads and writes into
 * reactive chains instead of blocking. It extends Component, so an implementation can be looked up
 * the way Log obtains its EventHandler. The interface fixes only which values exist and how
 * readers and writers pair up; storage format, defaults for unset values and threading are left to
 * implementations.
 */
package tv.caldelio.threeready.api.generic.sharedpref;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import tv.caldelio.lib.di.Component;

/**
 * Interface for loading shared preferences asynchronously.
 *
 */
public interface SharedPreferencesHandler extends Component {

    Single<Long> getPinFailedTimestamp();

    Completable savePinFailedTimestamp(long timestamp);

    Single<String> getSelectedAppLanguage();

    Completable saveSelectedAppLanguage(String language);

    Single<String> getPreferredSubtitleLanguage();

    Completable savePreferredSubtitleLanguage(String language);

    /**
     * Writer for the flag that isSubtitlesEnabled reads back.
     */
    Completable enableSubtitles(boolean enable);

    Single<Boolean> isSubtitlesEnabled();

    Single<String> getPreferredAudioLanguage();

    Completable savePreferredAudioLanguage(String language);

    Single<Boolean> getAllowAutoPlay();

    /**
     * Boxed Boolean and Long parameters here and below accept null; what a null stores is up to
     * the implementation.
     */
    Completable setAllowAutoPlay(Boolean enable);

    Single<Boolean> getBingeWatchingInactivity();

    Completable setBingeWatchingInactivity(Boolean enable);

    /**
     * @return If the option is enabled to show playback hints to the user.
     */
    Single<Boolean> getShowHintsInPlayer();

    Completable setShowHintsInPlayer(Boolean enable);

    Completable setStartupCompleted(Boolean completed);

    Single<Boolean> getStartupCompleted();

    Completable setLastUiUpdateTime(Long lastUpdateTime);

    Single<Long> getLastUiUpdateTime();

    /**
     * Read counterpart of saveLastWatchedChannel, declared further down.
     */
    Single<String> getLastWatchedChannel();

    /**
     * Read counterpart of saveCpeId.
     */
    Single<String> getCpeId();

    Single<Boolean> getAccessibility();

    Completable setAccessibility(Boolean enabled);

    Completable saveCpeId(String cpeId);

    Completable saveLastWatchedChannel(String channelId);

    Completable saveUserEmail(String email);

    Single<String> getUserEmail();

    Single<Long> getResumePosition();

    Completable saveResumePosition(Long  resumePositionMs);

    Single<String> getSubscription();

    Completable saveSubscription(String subscription);

    Single<Boolean> getGalleryScrolling();

    Completable setGalleryScrolling(Boolean enabled);

    Completable setNpvrEnabledForUser(Boolean enabled);

    Single<Boolean> isNpvrEnabledForUser();

    Single<String> getHeartbeatAuthToken();

    Completable saveHeartbeatAuthToken(String heartbeatToken);

    Completable saveCastPosition(Long castPositionMs);

    Single<Long> getCastPosition();

    Completable saveCastUpdate(String update);

    Single<String> getCastUpdate();

    Single<Boolean> isFromMiniControl();

    Completable saveFromMiniControl(Boolean from);
}
