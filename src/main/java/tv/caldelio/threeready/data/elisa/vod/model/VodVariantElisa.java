/*
 * Adapts one ElisaContent entry to the VodVariant interface: every getter except getTitle reads
 * straight from the wrapped content, and getTitle always returns null. Parceling writes and reads
 * back only the content, so a variant is fully rebuilt from it; the protected parcel constructor
 * must read exactly what writeToParcel writes.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.generic.contract.VideoQuality;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.vod.model.AudioProfile;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VideoProfile;
import tv.caldelio.threeready.api.vod.model.VodVariant;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaContent;

/**
 * Implementation of a Vod variant.
 */
public class VodVariantElisa implements VodVariant {

    /**
     * Never reassigned after construction; every delegating getter dereferences it, so a null
     * content makes them throw NullPointerException.
     */
    protected final ElisaContent content;

    public VodVariantElisa(ElisaContent content) {
        this.content = content;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getId() {
        return content.getProgramId();
    }

    @Override
    public List<AudioProfile> getAudioProfiles() {
        return content.getAudioProfiles();
    }

    @Override
    public List<String> getSubtitleLanguages() {
        return content.getSubtitles();
    }

    @Override
    public List<VideoProfile> getVideoProfiles() {
        return content.getVideoProfiles();
    }

    @Override
    public long getEntitlementPeriodEnd() {
        return content.getEntitlementEnd();
    }

    @Override
    public long getFirstAvailability() {
        return content.getFirstAvailability();
    }

    @Override
    public VideoQuality getHighestQuality() {
        return content.getVideoQuality();
    }

    @Override
    public List<? extends RentOffer> getOffers() {
        return content.getOffers();
    }

    @Override
    public List<? extends OttStreamingSession> getPlaybackInfos() {
        return content.getPlaybackInfos();
    }

    protected VodVariantElisa(Parcel in) {
        // The ElisaContent class loader is passed so the parcelled content can be instantiated as
        // its own type.
        content = in.readParcelable(ElisaContent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android uses this creator to rebuild variants from a parcel through the protected
     * constructor, and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<VodVariantElisa> CREATOR = new Parcelable.Creator<VodVariantElisa>() {
        @Override
        public VodVariantElisa createFromParcel(Parcel source) {
            return new VodVariantElisa(source);
        }

        @Override
        public VodVariantElisa[] newArray(int size) {
            return new VodVariantElisa[size];
        }
    };
}
