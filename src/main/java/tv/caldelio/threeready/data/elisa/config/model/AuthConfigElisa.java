/*
 * Carries the two client identifiers from the auth section of the config JSON. The getters return
 * them unchanged, and they are copied to and from a Parcel as two strings in a fixed order.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.AuthConfig;

/**
 * Data object representing the client id and the cast client id.
 */
public class AuthConfigElisa implements AuthConfig {

    @SerializedName(value = "clientid")
    private String clientId;

    @SerializedName(value = "google_cast_client_id")
    private String castClientId;

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getChromeCastClientId() {
        return castClientId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * clientId goes first and castClientId second, and the Parcel constructor reads them back in
     * that order. A null string is carried through as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientId);
        dest.writeString(this.castClientId);
    }

    protected AuthConfigElisa(Parcel in) {
        this.clientId = in.readString();
        this.castClientId = in.readString();
    }

    public static final Parcelable.Creator<AuthConfigElisa> CREATOR = new Parcelable.Creator<AuthConfigElisa>() {
        @Override
        public AuthConfigElisa createFromParcel(Parcel source) {
            return new AuthConfigElisa(source);
        }

        @Override
        public AuthConfigElisa[] newArray(int size) {
            return new AuthConfigElisa[size];
        }
    };
}
