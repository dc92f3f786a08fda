/*
 * Pairs the current and the next broadcast for one slot, or holds a fallback item when neither
 * exists. Id, title and pictures come from the current broadcast if there is one, otherwise from
 * the next. If neither is set, id and pictures come from the fallback item, and the title comes
 * from a translated text key.
 */
package tv.caldelio.threeready.api.tv.model;

import android.os.Parcel;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.translation.Translator;

/**
 * Class that encapsulates information about two consecutive programs.
 * (Now and next)
 *
 */
public class NowNext implements BaseContentItem {
    // Parcelable
    public static final Creator<NowNext> CREATOR = new Creator<NowNext>() {
        @Override
        public NowNext createFromParcel(Parcel in) {
            return new NowNext(in);
        }

        @Override
        public NowNext[] newArray(int size) {
            return new NowNext[size];
        }
    };

    private Broadcast now;
    private Broadcast next;
    /**
     * This is set only by the one-argument constructor. With the two-argument constructor it stays
     * null, so at least one of now or next must be set before getId or getPictures is called.
     */
    private BaseContentItem notAvailable;

    public Broadcast getNow() {
        return now;
    }

    public Broadcast getNext() {
        return next;
    }

    public BaseContentItem getNotAvailable() {
        return notAvailable;
    }

    /**
     * @param now the current program
     * @param next the next upcoming program
     */
    public NowNext(Broadcast now, Broadcast next) {
        this.now = now;
        this.next = next;
    }

    /**
     * @param notAvailable a content item as a fallback for case when no current, or future program is found.
     */
    public NowNext(BaseContentItem notAvailable) {
        this.notAvailable = notAvailable;
    }

    @Override
    public String getId() {
        if (getAvailable() != null) {
            return getAvailable().getId();
        }

        return notAvailable.getId();
    }

    @Override
    public String getTitle() {
        if (getAvailable() != null) {
            return getAvailable().getTitle();
        }

        // The title is looked up under the key EPG_NO_INFO through the Translator component rather
        // than taken from notAvailable.
        return Components.get(Translator.class).get("EPG_NO_INFO");
    }

    @Override
    public List<Picture> getPictures() {
        if(getAvailable() != null) {
            return getAvailable().getPictures();
        }

        return notAvailable.getPictures();
    }

    /**
     * Prefers now and falls back to next. For example, NowNext(null, b) returns b, and NowNext(a,
     * b) returns a.
     */
    public Broadcast getAvailable() {
        if(now != null) {
            return now;
        }

        return next;
    }

    /**
     * Reads back now, next and notAvailable in the same order writeToParcel wrote them. Each read
     * uses the class loader of the declared type.
     */
    protected NowNext(Parcel in) {
        now = in.readParcelable(Broadcast.class.getClassLoader());
        next = in.readParcelable(Broadcast.class.getClassLoader());
        notAvailable = in.readParcelable(BaseContentItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(now, flags);
        dest.writeParcelable(next, flags);
        dest.writeParcelable(notAvailable, flags);
    }
}
