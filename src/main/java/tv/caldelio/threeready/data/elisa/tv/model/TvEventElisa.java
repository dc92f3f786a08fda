/*
 * Exposes an ElisaContent as a TvEvent, and nearly every getter simply delegates to it. The
 * wrapped content is the only state: it is final and set either by the constructor or from a
 * Parcel. isEntitled and isInReplayWindow are the only getters with their own logic. They combine
 * content values with the current clock, and the replay check also uses the ReplayWindowInfo found
 * through Components.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.contract.VideoQuality;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.api.vod.model.AudioProfile;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VideoProfile;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaContent;
import tv.caldelio.threeready.data.elisa.user.account.model.Entitlement;

/**
 * EPG implementation for {@link TvEvent}.
 *
 */

public class TvEventElisa implements TvEvent {

    /**
     * Getters dereference this without null checks, so it must be non-null for any getter to work;
     * subclasses share it through protected access.
     */
    protected final ElisaContent content;

    public TvEventElisa(ElisaContent content) {
        this.content = content;
    }

    @Override
    public String getId() {
        return content.getEventId();
    }

    @Override
    public long getStart() {
        return content.getStart();
    }

    @Override
    public long getEnd() {
        return content.getEnd();
    }

    @Override
    public boolean hasReplay() {
        return content.hasReplay();
    }

    @Override
    public String getChannelId() {
        return content.getChannelId();
    }

    @Override
    public List<? extends Picture> getChannelImages() {
        return content.getChannelImages();
    }

    @Override
    public String getChannelName() {
        return content.getChannelName();
    }

    @Override
    public boolean isLive() {
        return content.isLive();
    }

    @Override
    public boolean isRecorded() {
        return content.isRecorded();
    }

    @Override
    public String getProgramId() {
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

    @Override
    public boolean isEntitled() {
        // When a product list exists it alone decides: the event is entitled if any product's
        // state equals Entitled ignoring case, and an empty list gives false without looking at
        // the period end. Only when the list is null does the period end count, for example an end
        // of now plus 1000 ms gives true.
        if (content.getChannelProducts() != null) {
            for (ElisaChannelProduct channelProduct : content.getChannelProducts()) {
                if (Entitlement.Entitled.name().equalsIgnoreCase(channelProduct.getEntitlementState())) {
                    return true;
                }
            }
            return false;
        }
        return getEntitlementPeriodEnd() > System.currentTimeMillis();
    }

    @Override
    public boolean isInReplayWindow() {
        // Events that are not yet past are never inside the replay window, whatever their start
        // time.
        if (!isPast()) {
            return false;
        }

        // The window is fetched on every call and compared with millisecond timestamps, so it must
        // be in milliseconds. With a 7-day window, a start 3 days ago is at least now minus 7 days
        // and returns true, while a start 8 days ago returns false.
        long replayWindow = Components.get(ReplayWindowInfo.class).getReplayWindow();
        return getStart() >= System.currentTimeMillis() - replayWindow;
    }

    // Other EPG properties can be retrieved from the ElisaContent object.

    @Override
    public List<Picture> getPictures() {
        // not implemented
        return null;
    }

    @Override
    public String getTitle() {
        // not implemented
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the wrapped content is written; the Parcel constructor reads it back with the
        // ElisaContent class loader.
        dest.writeParcelable(content, flags);
    }

    protected TvEventElisa(Parcel in) {
        content = in.readParcelable(ElisaContent.class.getClassLoader());
    }

    /**
     * Android rebuilds events through this creator, which calls the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TvEventElisa> CREATOR = new Parcelable.Creator<TvEventElisa>() {
        @Override
        public TvEventElisa createFromParcel(Parcel in) {
            return new TvEventElisa(in);
        }

        @Override
        public TvEventElisa[] newArray(int size) {
            return new TvEventElisa[size];
        }
    };
}
