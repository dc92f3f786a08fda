/*
 * Subscription product model that Gson fills from JSON and that can travel between Android
 * components as a Parcelable. Price is lifted from the nested price.value, the tag from the first
 * element of the tags array, and the images object becomes a single picture. productCode and
 * subscribed have plain setters beside the parsed fields. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.data.elisa.image.model.ImageElisa;

public class SubscriptionOptionElisa implements SubscriptionOption {

    @Flatten("price::value")
    private Float price;

    @SerializedName("name")
    private String packageName;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("short_description")
    private String shortDescription;

    @Flatten("tags::0")
    private String tag;

    @SerializedName("images")
    private ImageElisa picture;

    private String productCode;

    private boolean subscribed;

    @Override
    public String getTitle() {
        return packageName;
    }

    @Override
    public Float getPrice() {
        return price;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public String getId() {
        return productId;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public List<Picture> getPictures() {
        // Wraps the single image in a one-element list, or returns an empty list when no image was
        // parsed.
        return picture == null ? Collections.emptyList() : Collections.singletonList(picture);
    }

    @Override
    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other corrupts every following value.
     */
    protected SubscriptionOptionElisa(Parcel in) {
        this.packageName = in.readString();
        this.price = (Float) in.readValue(Float.class.getClassLoader());
        this.shortDescription = in.readString();
        this.productId = in.readString();
        this.tag = in.readString();
        this.picture = in.readParcelable(ImageElisa.class.getClassLoader());
        this.productCode = in.readString();
        // The flag travels as one byte, converted back through CloneUtils.
        this.subscribed = CloneUtils.byteToBoolean(in.readByte());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        // Writes the boxed price, which may be null, and it is read back as a Float.
        dest.writeValue(price);
        dest.writeString(shortDescription);
        dest.writeString(productId);
        dest.writeString(tag);
        dest.writeParcelable(picture, flags);
        dest.writeString(productCode);
        dest.writeByte(CloneUtils.booleanToByte(subscribed));
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors.
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays of
     * the requested size.
     */
    public static final Parcelable.Creator<SubscriptionOptionElisa> CREATOR = new Parcelable.Creator<SubscriptionOptionElisa>() {
        @Override
        public SubscriptionOptionElisa createFromParcel(Parcel source) {
            return new SubscriptionOptionElisa(source);
        }

        @Override
        public SubscriptionOptionElisa[] newArray(int source) {
            return new SubscriptionOptionElisa[source];
        }
    };
}
