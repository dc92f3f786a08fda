package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.config.model.local.PinSettings;

/**
 * Implementation of {@link PinSettings}.
 *
 */
public class PinSettingsElisa implements PinSettings {
    public static final Parcelable.Creator<PinSettingsElisa> CREATOR = new Parcelable.Creator<PinSettingsElisa>() {
        @Override
        public PinSettingsElisa createFromParcel(Parcel in) {
            return new PinSettingsElisa(in);
        }

        @Override
        public PinSettingsElisa[] newArray(int size) {
            return new PinSettingsElisa[size];
        }
    };

    /**
     * Both values come from JSON. Missing keys leave 0 attempts and a zero lock duration.
     */
    @SerializedName("allowed_wrong_attempts")
    private int allowedWrongAttempts;

    @SerializedName("wrong_attempts_lock_duration")
    private long lockDuration;

    /**
     * @return The number of allowed wrong pin attempts before lock the pin input.
     */
    @Override
    public int getAllowedWrongAttempts() {
        return allowedWrongAttempts;
    }

    /**
     * @return The time duration for which the user won't be allowed to send pin
     * requests if it has exceeded the limit of wrong pin attempts.
     */
    @Override
    public long getLockDuration() {
        return lockDuration;
    }

    /**
     * @return The link for pin reset.
     */
    @Override
    public String getResetPinLink() {
        // The reset link is neither parsed nor parceled. It is looked up on each call from the
        // Routes component's pin map under the "reset" key and cast to String, so Routes must be
        // registered in Components.
        return (String) Components.get(Routes.class).getPin().get("reset");
    }

    /**
     * Only the two JSON fields travel through the Parcel. The reset link is resolved again after
     * unparceling.
     */
    protected PinSettingsElisa(Parcel in) {
        allowedWrongAttempts = in.readInt();
        lockDuration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allowedWrongAttempts);
        dest.writeLong(lockDuration);
    }
}
