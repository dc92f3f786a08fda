/*
 * Holds the Chromecast receiver id and two namespace strings read from the chromecast section of
 * the config JSON. The getters return them as parsed, and writeToParcel and the Parcel constructor
 * move them through a Parcel as three strings.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.ChromeCastConfig;

/**
 * Data object representing the chromecast receiver id and namespaces.
 */
public class ChromeCastConfigElisa implements ChromeCastConfig {

    @SerializedName(value = "receiver_id")
    private String receiverId;

    @SerializedName(value = "namespace")
    private String namespace;

    @SerializedName(value = "media_namespace")
    private String mediaNamespace;

    @Override
    public String getReceiverId() {
        return receiverId;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getMediaNamespace() {
        return mediaNamespace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is receiver id, then namespace, then media namespace. Both namespaces are plain
     * strings, so swapping their order on only one side would not fail but would silently exchange
     * their values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.receiverId);
        dest.writeString(this.namespace);
        dest.writeString(this.mediaNamespace);
    }

    protected ChromeCastConfigElisa(Parcel in) {
        this.receiverId = in.readString();
        this.namespace = in.readString();
        this.mediaNamespace = in.readString();
    }

    public static final Parcelable.Creator<ChromeCastConfigElisa> CREATOR = new Parcelable.Creator<ChromeCastConfigElisa>() {
        @Override
        public ChromeCastConfigElisa createFromParcel(Parcel source) {
            return new ChromeCastConfigElisa(source);
        }

        @Override
        public ChromeCastConfigElisa[] newArray(int size) {
            return new ChromeCastConfigElisa[size];
        }
    };
}
