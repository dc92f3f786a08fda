/*
 * Marker item placed in a content list to show that it is empty; it has no id, title or pictures,
 * and its parcel form carries no data.
 */
package tv.caldelio.threeready.api.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Placeholder item model used to indicate that the list is empty.
 */
public class Placeholder implements BaseContentItem {
    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public List<Picture> getPictures() {
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching createFromParcel, which reads nothing and just builds a new
     * instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<Placeholder> CREATOR = new Creator<Placeholder>() {
        @Override
        public Placeholder createFromParcel(Parcel in) {
            return new Placeholder();
        }

        @Override
        public Placeholder[] newArray(int size) {
            return new Placeholder[size];
        }
    };
}
