/*
 * Maps each content marker type to its display details, parsed from a JSON object keyed by marker
 * names such as CONTENT_MARKER_NOW, with "_DEFAULT" for types not listed. getContentMarkerDetails
 * picks the field that matches a marker's type and stamps that type onto the returned details.
 * getHighestPriorityContentMarker runs that lookup over a collection and keeps the entry with the
 * lowest priority number. The object is Parcelable, and both directions handle the twelve detail
 * slots in the same fixed order.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import tv.caldelio.threeready.api.config.model.page.ContentMarkerDetails;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.config.model.page.CustomContentMarker;

public class ContentMarkersElisa implements ContentMarkers {

    /**
     * Read only for marker types that have no case of their own in the switch below.
     */
    @SerializedName("_DEFAULT")
    ContentMarkerDetailsElisa defaultMarker;

    @SerializedName("CONTENT_MARKER_NOW")
    ContentMarkerDetailsElisa now;
    @SerializedName("CONTENT_MARKER_NOW_PLAYING")
    ContentMarkerDetailsElisa nowPlaying;
    @SerializedName("CONTENT_MARKER_LIVE")
    ContentMarkerDetailsElisa live;
    @SerializedName("CONTENT_MARKER_NEXT")
    ContentMarkerDetailsElisa next;
    @SerializedName("CONTENT_MARKER_NEW")
    ContentMarkerDetailsElisa newMarker;
    @SerializedName("CONTENT_MARKER_FREE")
    ContentMarkerDetailsElisa free;
    @SerializedName("CONTENT_MARKER_NEW_EPISODES")
    ContentMarkerDetailsElisa newEpisodes;
    @SerializedName("CONTENT_MARKER_REMAINING_HOURS")
    ContentMarkerDetailsElisa remainingRentalPeriodHours;
    @SerializedName("CONTENT_MARKER_REMAINING_MIN")
    ContentMarkerDetailsElisa remainingRentalPeriodMinutes;
    @SerializedName("CONTENT_MARKER_UPCOMING")
    ContentMarkerDetailsElisa upcoming;

    /**
     * Unlike the other CONTENT_MARKER keys, this JSON key starts with an underscore, so
     * configuration files must use that exact spelling.
     */
    @SerializedName("_CONTENT_MARKER_SUBSCRIBED")
    ContentMarkerDetailsElisa subscribed;

    /**
     * Returns null when the JSON had no entry for the matched type. A listed type whose field is
     * null does not fall back to the default entry.
     */
    @Override
    public ContentMarkerDetails getContentMarkerDetails(CustomContentMarker marker) {
        ContentMarkerDetailsElisa details;
        // A marker whose getType() returns null makes this enum switch throw NullPointerException.
        switch (marker.getType()) {
            case NOW:
                details = now;
                break;
            case NOW_PLAYING:
                details = nowPlaying;
                break;
            case LIVE:
                details = live;
                break;
            case NEXT:
                details = next;
                break;
            case NEW:
                details = newMarker;
                break;
            case FREE:
                details = free;
                break;
            case NEW_EPISODES:
                details = newEpisodes;
                break;
            case REMAINING_HOURS:
                details = remainingRentalPeriodHours;
                break;
            case REMAINING_MIN:
                details = remainingRentalPeriodMinutes;
                break;
            case UPCOMING:
                details = upcoming;
                break;
            case SUBSCRIBED:
                details = subscribed;
                break;
            // Any type without a case of its own reads the _DEFAULT entry, which can be null too.
            default:
                details = defaultMarker;
                break;
        }
        // The type is written onto the stored details object itself. The default entry is shared
        // by every unlisted type, so it reports whichever type looked it up last.
        if (details != null) {
            details.setMarkerType(marker.getType());
        }
        return details;
    }

    @Override
    public ContentMarkerDetails getHighestPriorityContentMarker(Collection<CustomContentMarker> markers) {
        ContentMarkerDetails result = null;
        for (CustomContentMarker marker : markers) {
            ContentMarkerDetails details = getContentMarkerDetails(marker);
            if (details == null) {
                continue;
            }
            if (result == null) {
                result = details;
            } else if (result.getPriority() > details.getPriority()) {
                result = details;
            }
        }
        return result;
    }

    /**
     * Must read in the same order that writeToParcel writes. Each slot is read with
     * ContentMarkerDetailsElisa's class loader so the nested objects can be rebuilt, and a slot
     * that was null when written reads back as null.
     */
    protected ContentMarkersElisa(Parcel in) {
        ClassLoader classLoader = ContentMarkerDetailsElisa.class.getClassLoader();
        defaultMarker = in.readParcelable(classLoader);
        now = in.readParcelable(classLoader);
        nowPlaying = in.readParcelable(classLoader);
        live = in.readParcelable(classLoader);
        next = in.readParcelable(classLoader);
        newMarker = in.readParcelable(classLoader);
        free = in.readParcelable(classLoader);
        newEpisodes = in.readParcelable(classLoader);
        remainingRentalPeriodHours = in.readParcelable(classLoader);
        remainingRentalPeriodMinutes = in.readParcelable(classLoader);
        upcoming = in.readParcelable(classLoader);
        subscribed = in.readParcelable(ContentMarkerDetailsElisa.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(defaultMarker, flags);
        dest.writeParcelable(now, flags);
        dest.writeParcelable(nowPlaying, flags);
        dest.writeParcelable(live, flags);
        dest.writeParcelable(next, flags);
        dest.writeParcelable(newMarker, flags);
        dest.writeParcelable(free, flags);
        dest.writeParcelable(newEpisodes, flags);
        dest.writeParcelable(remainingRentalPeriodHours, flags);
        dest.writeParcelable(remainingRentalPeriodMinutes, flags);
        dest.writeParcelable(upcoming, flags);
        dest.writeParcelable(subscribed, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ContentMarkersElisa> CREATOR = new Parcelable.Creator<ContentMarkersElisa>() {
        @Override
        public ContentMarkersElisa createFromParcel(Parcel in) {
            return new ContentMarkersElisa(in);
        }

        @Override
        public ContentMarkersElisa[] newArray(int size) {
            return new ContentMarkersElisa[size];
        }
    };
}
