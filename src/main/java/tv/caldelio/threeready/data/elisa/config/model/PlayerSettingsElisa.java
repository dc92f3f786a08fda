package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.config.model.BufferConfig;
import tv.caldelio.threeready.api.config.model.local.PlayerSettings;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackDomain;

/**
 * Implementation of {@link PlayerSettings}.
 *
 */
public class PlayerSettingsElisa implements PlayerSettings {

    public static final Parcelable.Creator<PlayerSettingsElisa> CREATOR = new Parcelable.Creator<PlayerSettingsElisa>() {
        @Override
        public PlayerSettingsElisa createFromParcel(Parcel in) {
            return new PlayerSettingsElisa(in);
        }

        @Override
        public PlayerSettingsElisa[] newArray(int size) {
            return new PlayerSettingsElisa[size];
        }
    };

    /**
     * This is the shared fallback returned whenever no domain-specific buffer config can be found.
     */
    private static final BufferConfig BUFFER_CONFIG_DEFAULT = new BufferConfigElisa();

    @SerializedName("hide_controls_after")
    private final long hideControlsAfter;

    @SerializedName("skip_back_interval")
    private final long skipBackInterval;

    @SerializedName("skip_forward_interval")
    private final long skipForwardInterval;

    @SerializedName("bookmark_threshold")
    private final long bookmarkThreshold;

    /**
     * Flatten reads the "tv" member of the nested manifest_suffix object, and the "vod" member
     * below does the same for VOD.
     */
    @Flatten("manifest_suffix::tv")
    private final String manifestSuffixTv;

    @Flatten("manifest_suffix::vod")
    private final String manifestSuffixVod;

    /**
     * Keys are domain names, compared against PlaybackDomain.name() without regard to case.
     */
    @SerializedName("buffers")
    private final Map<String, BufferConfigElisa> bufferConfigs;

    @SerializedName("binge_watching_threshold")
    int bingeWatchingTriggerPercentage;

    @SerializedName("binge_watching_start_timeout")
    long bingeWatchingStartTimeout;

    @SerializedName("binge_watching_inactivity_timeout")
    long bingeWatchingInactivityTimeout;

    @SerializedName("timeshift_disable_duration_threshold")
    long timeshiftDisableDurationThreshold;

    @SerializedName("bookmark_save_interval")
    long bookmarkSaveInterval;

    @SerializedName("display_notification_delay")
    long displayNotificationDelay;

    /**
     * @return The time after which to hide the player controls.
     */
    @Override
    public long getHideControlsAfter() {
        return hideControlsAfter;
    }

    /**
     * @return The interval with which to jump back on a single seek.
     */
    @Override
    public long getSkipBackInterval() {
        return skipBackInterval;
    }

    /**
     * @return The interval with which to jump forward on a single seek.
     */
    @Override
    public long getSkipForwardInterval() {
        return skipForwardInterval;
    }

    /**
     * @return the time towards the end of a vod after which it will be marked finished.
     */
    @Override
    public long getBookmarkThreshold() {
        return bookmarkThreshold;
    }

    /**
     * @return The suffix for the manifest live url.
     */
    @Override
    public String getManifestSuffixTv() {
        return manifestSuffixTv;
    }

    /**
     * @return The suffix for the manifest vod url.
     */
    @Override
    public String getManifestSuffixVod() {
        return manifestSuffixVod;
    }

    /**
     * Returns the buffer config for the domain. The default is returned when the map is null or
     * empty, when the domain is null, or when no key matches.
     */
    @Override
    public BufferConfig getDomainBufferConfig(PlaybackDomain domain) {
        if (bufferConfigs == null || bufferConfigs.isEmpty() || domain == null) {
            return BUFFER_CONFIG_DEFAULT;
        }

        // The keys are scanned because matching ignores case, for example "live" matches a domain
        // named LIVE. The first matching key wins, and if that key maps to null, null is returned.
        for (String configKey : bufferConfigs.keySet()) {
            if (domain.name().equalsIgnoreCase(configKey)) {
                return bufferConfigs.get(configKey);
            }
        }
        return BUFFER_CONFIG_DEFAULT;
    }

    /**
     * @return The percentage of the content duration when the next countdown will be shown.
     */
    @Override
    public int getBingeWatchingTriggerPercentage() {
        return bingeWatchingTriggerPercentage;
    }

    /**
     * @return The start timeout of the binge watching mechanism.
     */
    @Override
    public long getBingeWatchingStartTimeout() {
        return bingeWatchingStartTimeout;
    }

    /**
     * @return The timeout for the binge watching mechanism to consider a user inactive.
     */
    @Override
    public long getBingeWatchingInactivityTimeout() {
        return bingeWatchingInactivityTimeout;
    }

    /**
     * @return Timeout after which time shift will be disabled.
     */
    @Override
    public long getTimeshiftDisableDurationTreshold() {
        return timeshiftDisableDurationThreshold;
    }

    /**
     * @return The interval to be used for saving bookmark position.
     */
    @Override
    public long getBookmarkSaveInterval() {
        return bookmarkSaveInterval;
    }

    /**
     * @return The delay before showing the notification.
     */
    @Override
    public long getDisplayNotificationDelay() {
        return displayNotificationDelay;
    }

    /**
     * The read order must match writeToParcel exactly. The map sits between the longs, so moving
     * it on only one side corrupts every later field.
     */
    protected PlayerSettingsElisa(Parcel in) {
        hideControlsAfter = in.readLong();
        skipBackInterval = in.readLong();
        skipForwardInterval = in.readLong();
        bookmarkThreshold = in.readLong();
        manifestSuffixTv = in.readString();
        manifestSuffixVod = in.readString();
        bingeWatchingTriggerPercentage = in.readInt();
        bingeWatchingStartTimeout = in.readLong();
        bingeWatchingInactivityTimeout = in.readLong();
        timeshiftDisableDurationThreshold = in.readLong();
        // BufferConfigElisa's class loader is supplied so that the map values can be unparceled as
        // that type.
        bufferConfigs = in.readHashMap(BufferConfigElisa.class.getClassLoader());
        bookmarkSaveInterval = in.readLong();
        displayNotificationDelay = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(hideControlsAfter);
        dest.writeLong(skipBackInterval);
        dest.writeLong(skipForwardInterval);
        dest.writeLong(bookmarkThreshold);
        dest.writeString(manifestSuffixTv);
        dest.writeString(manifestSuffixVod);
        dest.writeInt(bingeWatchingTriggerPercentage);
        dest.writeLong(bingeWatchingStartTimeout);
        dest.writeLong(bingeWatchingInactivityTimeout);
        dest.writeLong(timeshiftDisableDurationThreshold);
        // The map is written at this exact position, which the constructor's readHashMap expects.
        dest.writeMap(bufferConfigs);
        dest.writeLong(bookmarkSaveInterval);
        dest.writeLong(displayNotificationDelay);
    }
}
