/*
 * Wraps a VodItem so it can be shown as a content item. The id, title and pictures are all read
 * from the wrapped item. Parcelling writes and reads only that item, so the Parcel constructor and
 * writeToParcel must stay in step.
 */
package tv.caldelio.threeready.api.vod.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.generic.model.Picture;

public class BuyOption implements BaseContentItem {
    VodItem vodItem;

    public BuyOption(VodItem vodItem) {
        this.vodItem = vodItem;
    }

    public VodItem getVodItem() {
        return vodItem;
    }

    @Override
    public String getId() {
        // Each getter reads through vodItem, so the item given to the constructor must not be
        // null.
        return vodItem.getId();
    }

    @Override
    public String getTitle() {
        return vodItem.getTitle();
    }

    @Override
    public List<Picture> getPictures() {
        return vodItem.getPictures();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected BuyOption(Parcel in) {
        // The VodItem class loader lets the parcel rebuild the concrete item class when it is read
        // back.
        vodItem = in.readParcelable(VodItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(vodItem, flags);
    }

    public static final Parcelable.Creator<BuyOption> CREATOR = new Parcelable.Creator<BuyOption>() {
        @Override
        public BuyOption createFromParcel(Parcel in) {
            return new BuyOption(in);
        }

        @Override
        public BuyOption[] newArray(int size) {
            return new BuyOption[size];
        }
    };
}
