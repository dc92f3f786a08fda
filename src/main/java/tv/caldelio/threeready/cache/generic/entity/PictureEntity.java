/*
 * Holds one picture's URL, type and optional width and height behind read-only getters, and
 * carries them across Android parcels. writeToParcel writes the fields, and the protected Parcel
 * constructor reads them back through CREATOR.
 */
package tv.caldelio.threeready.cache.generic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import tv.caldelio.threeready.api.generic.model.Picture;

public class PictureEntity implements Picture {

    private String url;
    private String type;
    private Integer width;
    private Integer height;

    public PictureEntity(String url, String type, Integer width, Integer height) {
        this.url = url;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Integer getWidth() {
        return width;
    }

    @Override
    public Integer getHeight() {
        return height;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: url, type, width, then
     * height. Reordering either side would put values into the wrong fields.
     */
    protected PictureEntity(Parcel in) {
        url = in.readString();
        type = in.readString();
        // readValue pairs with writeValue, so a null width or height comes back as null, which a
        // plain int read could not express.
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(type);
        dest.writeValue(width);
        dest.writeValue(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a PictureEntity from a parcel through the protected constructor, and
     * size arrays of them.
     */
    public static final Parcelable.Creator<PictureEntity> CREATOR = new Parcelable.Creator<PictureEntity>() {
        @Override
        public PictureEntity createFromParcel(Parcel in) {
            return new PictureEntity(in);
        }

        @Override
        public PictureEntity[] newArray(int size) {
            return new PictureEntity[size];
        }
    };
}
