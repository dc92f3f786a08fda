/*
 * Enumerates the kinds of channel content and passes them through Android parcels as their
 * constant names. On read, the name goes back through a lookup that ignores case and returns null
 * for any text it cannot match.
 */
package tv.caldelio.threeready.api.tv.contract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describe the type of content for a channel.
 *
 */
public enum ChannelType implements Parcelable {
    TV,
    APP,
    RADIO;

    public static final Creator<ChannelType> CREATOR = new Creator<ChannelType>() {
        @Override
        public ChannelType createFromParcel(Parcel in) {
            return ChannelType.byName(in.readString());
        }

        @Override
        public ChannelType[] newArray(int size) {
            return new ChannelType[size];
        }
    };

    /**
     * Scans every constant in declaration order. A null or unknown argument matches none of them,
     * since equalsIgnoreCase is false for null, so the caller gets null rather than an exception.
     */
    public static ChannelType byName(String filterId) {
        for (ChannelType channelType : ChannelType.values()) {
            if (channelType.name().equalsIgnoreCase(filterId)) {
                return channelType;
            }
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
