/*
 * Stores user and playback settings in one private Android SharedPreferences file and exposes each
 * setting as an RxJava pair: a Completable writer and a Single reader. Both kinds are lazy, so the
 * file is read or written only when a caller subscribes, and each new subscription repeats the
 * read or write. Writers finish with Editor.apply, which updates the in-memory values at once and
 * writes to disk in the background, so a reader subscribed afterwards sees the new value. Readers
 * return a fixed default when a key is absent. Several writers remove the key on null or blank
 * input, so the default comes back on the next read.
 */
package tv.caldelio.threeready.handler.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;

/**
 * Implementation of {@link tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler}
 */
public class SharedPreferencesHandlerImpl implements SharedPreferencesHandler {
    /**
     * Opened once in the constructor and shared by every reader and writer; every key below lives
     * in this one file.
     */
    private final SharedPreferences sharedPreferences;

    // keys for SharedPreferences
    private static final String THREE_READY_SHARED_PREFERENCES = "ThreeReadySharedPreferences";
    /**
     * The string values, not the constant names, are what gets persisted, so changing a value
     * orphans data already saved under the old key.
     */
    private static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
    private static final String USER_SUB = "USER_SUB";
    private static final String CPE_ID = "CPE_ID";
    private static final String LAST_WATCHED_CHANNEL = "LAST_WATCHED_CHANNEL";
    private static final String NPVR_ENABLED = "NPVR_ENABLED";
    private static final String HEARTBEAT_AUTH_TOKEN = "HEARTBEAT_AUTH_TOKEN";
    private static final String PIN_FAILED_TIMESTAMP = "PIN_FAILED_TIMESTAMP";
    /**
     * The stored key is IS_SUBTITLE_ENABLED, without the S of the constant name; it must stay as
     * written for existing installs to keep their subtitle choice.
     */
    private static final String IS_SUBTITLES_ENABLED = "IS_SUBTITLE_ENABLED";
    private static final String STARTUP_COMPLETED = "STARTUP_COMPLETED";
    private static final String ALLOW_AUTO_PLAY = "ALLOW_AUTO_PLAY";
    private static final String HINTS_IN_PLAYER = "HINTS_IN_PLAYER";
    private static final String RESUME_POSITION = "RESUME_POSITION";
    private static final String CAST_POSITION = "CAST_POSITION";
    private static final String LAST_UI_UPDATE = "LAST_UI_UPDATE";
    private static final String FROM_MINI_CONTROL = "FROM_MINI_CONTROL";
    /**
     * Used by the gallery scrolling getter and setter.
     */
    private static final String GALLERY_ROTATION = "GALLERY_ROTATION";
    private static final String BINGE_WATCHING_INACTIVITY = "BINGE_WATCHING_INACTIVITY";
    private static final String CAST_UPDATE = "CAST_UPDATE";
    private static final String ACCESSIBILITY = "ACCESSIBILITY";

    private static final String SELECTED_APP_LANGUAGE = "SELECTED_APP_LANGUAGE";
    /**
     * The stored value carries PRIMARY while the constant name does not; only the value matters on
     * disk.
     */
    private static final String PREFERRED_AUDIO_LANGUAGE = "PREFERRED_PRIMARY_AUDIO_LANGUAGE";
    private static final String PREFERRED_SUBTITLES_LANGUAGE = "PREFERRED_PRIMARY_SUBTITLES_LANGUAGE";

    public SharedPreferencesHandlerImpl(Context context) {
        // The constant is the preferences file name, and MODE_PRIVATE limits the file to this app.
        sharedPreferences = context.getSharedPreferences(THREE_READY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public Completable saveSelectedAppLanguage(String languageCode) {
        // Nothing is written until subscription, and each subscription takes a fresh editor, so
        // subscribing twice writes twice.
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putString(SELECTED_APP_LANGUAGE, languageCode);
            // apply reports no disk failure, so the Completable completes once the in-memory
            // change is made, not once it reaches storage.
            sp.apply();
        });
    }

    @Override
    public Single<String> getSelectedAppLanguage() {
        // An empty string means no app language was ever saved.
        return Single.fromCallable(() -> sharedPreferences.getString(SELECTED_APP_LANGUAGE, ""));
    }

    @Override
    public Completable savePreferredAudioLanguage(String languageCode) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putString(PREFERRED_AUDIO_LANGUAGE, languageCode);
            sp.apply();
        });
    }

    @Override
    public Single<String> getPreferredAudioLanguage() {
        // Falls back in two steps. With app language "de" saved and no audio language saved, the
        // inner read supplies "de". Once "en" is saved as audio language, "en" is returned
        // whatever the app language is. If neither key exists, the result is "". The inner read
        // runs on every call, even when the outer key exists.
        return Single.fromCallable(() -> sharedPreferences.getString(PREFERRED_AUDIO_LANGUAGE,
                sharedPreferences.getString(SELECTED_APP_LANGUAGE, "")));
    }

    @Override
    public Completable savePreferredSubtitleLanguage(String languageCode) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putString(PREFERRED_SUBTITLES_LANGUAGE, languageCode);
            sp.apply();
        });
    }

    @Override
    public Single<String> getPreferredSubtitleLanguage() {
        // Same two-step fallback as the audio language: saved subtitle language, else app
        // language, else "".
        return Single.fromCallable(() -> sharedPreferences.getString(PREFERRED_SUBTITLES_LANGUAGE,
                sharedPreferences.getString(SELECTED_APP_LANGUAGE, "")));
    }

    @Override
    public Completable enableSubtitles(boolean isEnabled) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putBoolean(IS_SUBTITLES_ENABLED, isEnabled);
            sp.apply();
        });
    }

    @Override
    public Single<Boolean> isSubtitlesEnabled() {
        // Subtitles count as enabled until false is stored.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(IS_SUBTITLES_ENABLED, true));
    }

    @Override
    public Completable setAccessibility(Boolean isAccessible) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putBoolean(ACCESSIBILITY, isAccessible);
            sp.apply();
        });
    }

    @Override
    public Single<Boolean> getAccessibility(){
        // Off unless true has been stored.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(ACCESSIBILITY, false));
    }


    @Override
    public Completable setNpvrEnabledForUser(Boolean isEnabled) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putBoolean(NPVR_ENABLED, isEnabled);
            sp.apply();
        });
    }

    @Override
    public Single<Boolean> isNpvrEnabledForUser() {
        // Reads as disabled until a value has been stored.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(NPVR_ENABLED, false));
    }

    @Override
    public Completable savePinFailedTimestamp(long timestamp) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putLong(PIN_FAILED_TIMESTAMP, timestamp);
            sp.apply();
        });
    }

    @Override
    public Single<Long> getPinFailedTimestamp() {
        // Returns 0 when no failure time was stored, so callers get a zero timestamp rather than
        // an absent value.
        return Single.fromCallable(() -> sharedPreferences.getLong(PIN_FAILED_TIMESTAMP, 0));
    }

    @Override
    public Completable saveCpeId(String cpeId) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putString(CPE_ID, cpeId);
            sp.apply();
        });
    }

    @Override
    public Single<String> getCpeId() {
        // An empty string stands for no stored id.
        return Single.fromCallable(() -> sharedPreferences.getString(CPE_ID, ""));
    }

    @Override
    public Completable saveHeartbeatAuthToken(String heartbeatAuthToken) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putString(HEARTBEAT_AUTH_TOKEN, heartbeatAuthToken);
            sp.apply();
        });
    }

    @Override
    public Single<String> getHeartbeatAuthToken() {
        // An empty string stands for no stored token.
        return Single.fromCallable(() -> sharedPreferences.getString(HEARTBEAT_AUTH_TOKEN, ""));
    }

    @Override
    public Completable saveCastUpdate(String castUpdate) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            sp.putString(CAST_UPDATE, castUpdate);
            sp.apply();
        });
    }

    @Override
    public Single<String> getCastUpdate() {
        // An empty string stands for no stored update.
        return Single.fromCallable(() -> sharedPreferences.getString(CAST_UPDATE, ""));
    }

    @Override
    public Completable saveCastPosition(Long castPosition) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null deletes the key instead of reaching putLong, whose primitive parameter would
            // need the value unboxed.
            if (castPosition == null) {
                sp.remove(CAST_POSITION);
            } else {
                sp.putLong(CAST_POSITION, castPosition);
            }
            sp.apply();
        });
    }

    @Override
    public Single<Long> getCastPosition() {
        // Long.MIN_VALUE marks absence because getLong cannot return null. After
        // saveCastPosition(null), this emits Long.MIN_VALUE, and callers must compare against it.
        return Single.fromCallable(() -> sharedPreferences.getLong(CAST_POSITION, Long.MIN_VALUE));
    }

    @Override
    public Completable saveResumePosition(Long resumePosition) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null clears the key, which getResumePosition then reports as Long.MIN_VALUE.
            if (resumePosition == null) {
                sp.remove(RESUME_POSITION);
            } else {
                sp.putLong(RESUME_POSITION, resumePosition);
            }
            sp.apply();
        });
    }

    @Override
    public Single<Long> getResumePosition() {
        // Same sentinel as the cast position: Long.MIN_VALUE means no position is stored.
        return Single.fromCallable(() -> sharedPreferences.getLong(RESUME_POSITION, Long.MIN_VALUE));
    }

    @Override
    public Completable saveFromMiniControl(Boolean fromMiniController) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null clears the flag, so isFromMiniControl falls back to false.
            if (fromMiniController == null) {
                sp.remove(FROM_MINI_CONTROL);
            } else {
                sp.putBoolean(FROM_MINI_CONTROL, fromMiniController);
            }
            sp.apply();
        });
    }

    @Override
    public Single<Boolean> isFromMiniControl() {
        // False both before any save and after a null save.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(FROM_MINI_CONTROL, false));
    }

    @Override
    public Completable setLastUiUpdateTime(Long timestamp) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null clears the stored time, which changes what getLastUiUpdateTime returns to the
            // current clock.
            if (timestamp == null) {
                sp.remove(LAST_UI_UPDATE);
            } else {
                sp.putLong(LAST_UI_UPDATE, timestamp);
            }
            sp.apply();
        });
    }

    @Override
    public Single<Long> getLastUiUpdateTime() {
        // With no stored time, the clock time at the moment the Single runs is returned, not the
        // time the method was called. A cleared value therefore reads as just now, so an interval
        // computed from it comes out near zero.
        return Single.fromCallable(() -> sharedPreferences.getLong(LAST_UI_UPDATE, System.currentTimeMillis()));
    }

    /**
     * Stores whether the hints are shown in the player; null removes the stored value.
     */
    @Override
    public Completable setShowHintsInPlayer(Boolean showHints) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null removes the key, and the getter then reports true again.
            if (showHints == null) {
                sp.remove(HINTS_IN_PLAYER);
            } else {
                sp.putBoolean(HINTS_IN_PLAYER, showHints);
            }
            sp.apply();
        });
    }

    @Override
    public Single<Boolean> getShowHintsInPlayer() {
        // Hints count as shown until false is stored.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(HINTS_IN_PLAYER, true));
    }

    @Override
    public Completable setAllowAutoPlay(Boolean isEnabled) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null removes the key, which restores the default of true in getAllowAutoPlay.
            if (isEnabled == null) {
                sp.remove(ALLOW_AUTO_PLAY);
            } else {
                sp.putBoolean(ALLOW_AUTO_PLAY, isEnabled);
            }
            sp.apply();
        });
    }

    @Override
    public Single<Boolean> getAllowAutoPlay() {
        // Autoplay counts as allowed until false is stored.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(ALLOW_AUTO_PLAY, true));
    }

    @Override
    public Completable setBingeWatchingInactivity(Boolean inactivity) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null removes the key, so getBingeWatchingInactivity returns true again.
            if (inactivity == null) {
                sp.remove(BINGE_WATCHING_INACTIVITY);
            } else {
                sp.putBoolean(BINGE_WATCHING_INACTIVITY, inactivity);
            }
            sp.apply();
        });
    }

    @Override
    public Single<Boolean> getBingeWatchingInactivity() {
        // Defaults to true when nothing is stored.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(BINGE_WATCHING_INACTIVITY, true));
    }

    @Override
    public Completable setStartupCompleted(Boolean completed) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null removes the key, so startup reads as not completed again.
            if (completed == null) {
                sp.remove(STARTUP_COMPLETED);
            } else {
                sp.putBoolean(STARTUP_COMPLETED, completed);
            }
            sp.apply();
        });
    }

    @Override
    public Single<Boolean> getStartupCompleted() {
        // False until true is stored, so a fresh install or a null save reads as not completed.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(STARTUP_COMPLETED, false));
    }

    @Override
    public Completable saveUserEmail(String email) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // A value that StringUtils.isBlank reports as blank deletes the stored address rather
            // than saving it, so getUserEmail then returns "".
            if (StringUtils.isBlank(email)) {
                sp.remove(EMAIL_ADDRESS);
            } else {
                sp.putString(EMAIL_ADDRESS, email);
            }
            sp.apply();
        });
    }

    @Override
    public Single<String> getUserEmail() {
        // An empty string means no address is stored.
        return Single.fromCallable(() -> sharedPreferences.getString(EMAIL_ADDRESS, ""));
    }

    @Override
    public Completable saveSubscription(String userSub) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // A blank value deletes the stored subscription, so getSubscription then returns "".
            if (StringUtils.isBlank(userSub)) {
                sp.remove(USER_SUB);
            } else {
                sp.putString(USER_SUB, userSub);
            }
            sp.apply();
        });
    }

    @Override
    public Single<String> getSubscription() {
        // An empty string means no subscription is stored.
        return Single.fromCallable(() -> sharedPreferences.getString(USER_SUB, ""));
    }

    @Override
    public Completable saveLastWatchedChannel(String channelId) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // A blank id deletes the stored channel, so getLastWatchedChannel then returns ""
            // rather than a blank string.
            if (StringUtils.isBlank(channelId)) {
                sp.remove(LAST_WATCHED_CHANNEL);
            } else {
                sp.putString(LAST_WATCHED_CHANNEL, channelId);
            }
            sp.apply();
        });
    }

    @Override
    public Single<String> getLastWatchedChannel() {
        // An empty string means no channel is stored.
        return Single.fromCallable(() -> sharedPreferences.getString(LAST_WATCHED_CHANNEL, ""));
    }

    @Override
    public Single<Boolean> getGalleryScrolling() {
        // Reads the GALLERY_ROTATION key and reports scrolling as on until false is stored.
        return Single.fromCallable(() -> sharedPreferences.getBoolean(GALLERY_ROTATION, true));
    }

    @Override
    public Completable setGalleryScrolling(Boolean enable) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor sp = sharedPreferences.edit();
            // Null removes the key, so getGalleryScrolling returns its default of true again.
            if (enable == null) {
                sp.remove(GALLERY_ROTATION);
            } else {
                sp.putBoolean(GALLERY_ROTATION, enable);
            }
            sp.apply();
        });
    }
}
