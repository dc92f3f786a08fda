/*
 * Maps one channel record from an Elisa response onto the TvChannel contract, with Gson filling
 * the annotated fields and Flatten pulling lists out of nested wrapper objects such as
 * Pictures::Picture. Getters turn missing lists into defaults: empty lists, empty strings, zero
 * padding or the EPG-present answer. replayWindow is not read from JSON and stays 0 until
 * setReplayWindow is called. The channel is Parcelable, so writeToParcel and the Parcel
 * constructor must move the same fields in the same order.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.tv.contract.ChannelType;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.data.elisa.config.adapter.HasReplayTypeAdapter;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;
import tv.caldelio.threeready.data.elisa.user.account.model.Entitlement;

/**
 * Elisa channel implementation.
 *
 */

public class ElisaChannel implements TvChannel {

    /**
     * Alias type that marks a channel as having no programme guide when its value is "true".
     */
    private static final String NO_EPG_TYPE = "NO_EPG";

    @SerializedName("id")
    private String id;
    @SerializedName("Name")
    private String title;
    @SerializedName("OnFavorites")
    private boolean favorite;
    @SerializedName("Is3D")
    private boolean is3d;
    @SerializedName("Resolution")
    private String resolution;
    @SerializedName("LogicalChannelNumber")
    private int number;
    @SerializedName("IsAudioOnly")
    private boolean isAudioOnly;
    @SerializedName("IsAdult")
    private boolean isAdult;
    /**
     * Flattened from the Picture entries inside the Pictures object; stays null when the response
     * has no pictures, which getPictures turns into an empty list.
     */
    @Flatten("Pictures::Picture")
    private List<PictureElisa> pictures;
    @Flatten("Events::Event")
    private List<BroadcastElisa> broadcasts;
    /**
     * Kept apart from broadcasts because it is flattened from the Pf object's Event entries rather
     * than from Events.
     */
    @Flatten("Pf::Event")
    private List<BroadcastElisa> nowNext;
    @Flatten("Products::Product")
    private List<ElisaChannelProduct> products;
    @Flatten("Aliases::Alias")
    private List<Alias> aliases;
    @Flatten("CustomProperties::CustomProperty")
    private CustomProperties customProperties;

    /**
     * Has no JSON mapping, so it is 0 after parsing until setReplayWindow runs; it is still
     * parceled so the set value survives a Parcel round trip.
     */
    private long replayWindow;

    /**
     * Reads the same Aliases::Alias node as aliases, but HasReplayTypeAdapter reduces that node to
     * a single boolean.
     */
    @JsonAdapter(HasReplayTypeAdapter.class)
    @Flatten("Aliases::Alias")
    private boolean canReplay;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<Picture> getPictures() {
        // Returns a new list each call, so callers that add or remove pictures leave the channel's
        // own list unchanged.
        if (pictures != null) {
            return new ArrayList<>(pictures);
        }

        return Collections.emptyList();
    }

    @Override
    public String getSubscriptionProductName() {
        if (products == null) {
            return "";
        }
        // The first product whose type is exactly "Subscription" (case-sensitive) wins; with no
        // match, or no products, the result is an empty string rather than null.
        for (ElisaChannelProduct elisaChannelProduct : products) {
            if ("Subscription".equals(elisaChannelProduct.getType())) {
                return elisaChannelProduct.getName();
            }
        }

        return "";
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean hasEpg() {
        // A missing alias list means the channel has an EPG. Only an alias of type NO_EPG whose
        // value is "true" in any case, for example "TRUE", turns the answer to false.
        if (aliases != null) {
            for (Alias alias : aliases) {
                if (NO_EPG_TYPE.equals(alias.getType())
                        && alias.getValue().equalsIgnoreCase(String.valueOf(true))) {
                    return false;
                }
            }
        }

        return true;
    }

    public void setReplayWindow(long replayWindow) {
        this.replayWindow = replayWindow;
    }

    public boolean is3d() {
        return is3d;
    }

    @Override
    public String getResolution() {
        return resolution;
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public ChannelType getType() {
        // Audio-only channels are reported as RADIO and all others as TV.
        return (isAudioOnly) ? ChannelType.RADIO : ChannelType.TV;
    }

    @Override
    public boolean isThreeD() {
        return false;
    }

    @Override
    public boolean isEntitled() {
        // Only the first product decides entitlement. A null, empty or null-headed list counts as
        // not entitled, and later products are never checked.
        if (products == null || products.isEmpty() || products.get(0) == null) {
            return false;
        }

        return Entitlement.Entitled.name().equalsIgnoreCase(products.get(0).getEntitlementState());
    }

    @Override
    public boolean isAdult() {
        return isAdult;
    }

    @Override
    public long getReplayWindow() {
        return replayWindow;
    }

    @Override
    public boolean canReplay() {
        return canReplay;
    }

    public List<BroadcastElisa> getBroadcasts() {
        return broadcasts;
    }

    public List<BroadcastElisa> getNowNext() {
        return nowNext;
    }

    @Override
    public int getPrePadSeconds() {
        // Without custom properties there is no padding, so both pre and post padding fall back to
        // 0 seconds.
        return customProperties != null ? customProperties.getPrePadSeconds() : 0;
    }

    @Override
    public int getPostPadSeconds() {
        return customProperties != null ? customProperties.getPostPadSeconds() : 0;
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public boolean isNpvrEnabled() {
        return false;
    }

    @Override
    public String toString() {
        // Includes only the number and the title, for example "TvChannel{number[5],name[News]}".
        return "TvChannel{" +
                "number[" + number + "]," +
                "name[" + title + "]" +
                "}";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans stored as single
     * bytes through CloneUtils. Any change in one method's order must be made in the other, or
     * every later field is read from the wrong position.
     */
    protected ElisaChannel(Parcel in) {
        id = in.readString();
        title = in.readString();
        number = in.readInt();
        favorite = CloneUtils.byteToBoolean(in.readByte());
        isAdult = CloneUtils.byteToBoolean(in.readByte());
        is3d = CloneUtils.byteToBoolean(in.readByte());
        resolution = in.readString();
        pictures = in.readArrayList(PictureElisa.class.getClassLoader());
        isAudioOnly = CloneUtils.byteToBoolean(in.readByte());
        broadcasts = in.readArrayList(BroadcastElisa.class.getClassLoader());
        nowNext = in.readArrayList(BroadcastElisa.class.getClassLoader());
        products = in.readArrayList(ElisaChannelProduct.class.getClassLoader());
        aliases = in.readArrayList(Alias.class.getClassLoader());
        customProperties = in.readParcelable(CustomProperties.class.getClassLoader());
        replayWindow  = in.readLong();
        canReplay = CloneUtils.byteToBoolean(in.readByte());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(number);
        dest.writeByte(CloneUtils.booleanToByte(favorite));
        dest.writeByte(CloneUtils.booleanToByte(isAdult));
        dest.writeByte(CloneUtils.booleanToByte(is3d));
        dest.writeString(resolution);
        dest.writeList(pictures);
        dest.writeByte(CloneUtils.booleanToByte(isAudioOnly));
        dest.writeList(broadcasts);
        dest.writeList(nowNext);
        dest.writeList(products);
        dest.writeList(aliases);
        dest.writeParcelable(customProperties, flags);
        dest.writeLong(replayWindow);
        dest.writeByte(CloneUtils.booleanToByte(canReplay));
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild channels and channel arrays from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<ElisaChannel> CREATOR = new Parcelable.Creator<ElisaChannel>() {
        @Override
        public ElisaChannel createFromParcel(Parcel in) {
            return new ElisaChannel(in);
        }

        @Override
        public ElisaChannel[] newArray(int size) {
            return new ElisaChannel[size];
        }
    };
}
