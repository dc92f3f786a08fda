/*
 * Carries one variant of a VOD item: its id, title, audio and video profiles, subtitle languages,
 * entitlement end, first availability, highest quality and rent offers. It exposes them through
 * VodVariant and passes them between components as a Parcelable. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must handle the same fields in the same order.
 * getPlaybackInfos returns null in every case because no playback sessions are held.
 */
package tv.caldelio.threeready.cache.vod.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.generic.contract.VideoQuality;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.vod.model.AudioProfile;
import tv.caldelio.threeready.api.vod.model.VideoProfile;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * The entity class which represents a variant of a VOD item.
 */
public class VodVariantEntity implements VodVariant {

    public static final String TABLE_NAME = "variants";
    private String id;
    private String title;
    private List<AudioProfile> audioProfiles;
    private List<String> subtitleLanguages;
    private List<VideoProfile> videoProfiles;
    private long entitlementPeriodEnd;
    private long firstAvailability;
    private VideoQuality highestQuality;
    /**
     * Typed as the concrete RentOfferEntity list, and getOffers returns it in that narrower type.
     */
    private List<RentOfferEntity> offers;

    public static final Parcelable.Creator<VodVariantEntity> CREATOR = new Parcelable.Creator<VodVariantEntity>() {
        @Override
        public VodVariantEntity createFromParcel(Parcel in) {
            return new VodVariantEntity(in);
        }

        @Override
        public VodVariantEntity[] newArray(int size) {
            return new VodVariantEntity[size];
        }
    };

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<AudioProfile> getAudioProfiles() {
        return audioProfiles;
    }

    @Override
    public List<String> getSubtitleLanguages() {
        return subtitleLanguages;
    }

    @Override
    public List<VideoProfile> getVideoProfiles() {
        return videoProfiles;
    }

    @Override
    public long getEntitlementPeriodEnd() {
        return entitlementPeriodEnd;
    }

    @Override
    public long getFirstAvailability() {
        return firstAvailability;
    }

    @Override
    public VideoQuality getHighestQuality() {
        return highestQuality;
    }

    @Override
    public List<RentOfferEntity> getOffers() {
        return offers;
    }

    @Override
    public List<? extends OttStreamingSession> getPlaybackInfos() {
        return null;
    }

    /**
     * Field order must match writeToParcel exactly; a mismatch would shift every value read after
     * it.
     */
    protected VodVariantEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        audioProfiles = in.readArrayList(AudioProfile.class.getClassLoader());
        subtitleLanguages = in.readArrayList(String.class.getClassLoader());
        videoProfiles = in.readArrayList(VideoProfile.class.getClassLoader());
        entitlementPeriodEnd = in.readLong();
        firstAvailability = in.readLong();
        // writeParcelable stores the object's class name, so readParcelable needs a class loader
        // that can load VideoQuality's concrete class to recreate highestQuality.
        highestQuality = in.readParcelable(VideoQuality.class.getClassLoader());
        offers = in.readArrayList(RentOfferEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeList(audioProfiles);
        dest.writeList(subtitleLanguages);
        dest.writeList(videoProfiles);
        dest.writeLong(entitlementPeriodEnd);
        dest.writeLong(firstAvailability);
        // Passes on the caller's flags so highestQuality is written with the same context as this
        // variant.
        dest.writeParcelable(highestQuality, flags);
        dest.writeList(offers);
    }
}
