package tv.caldelio.threeready.data.elisa.generic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.generic.contract.VideoQuality;
import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.vod.model.AudioProfile;
import tv.caldelio.threeready.api.vod.model.VideoProfile;
import tv.caldelio.threeready.data.elisa.config.adapter.HasReplayTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.IsNotEmptyListAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.ResolutionTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.StringToTimestampJsonAdapter;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;
import tv.caldelio.threeready.data.elisa.streaming.model.OttStreamingSessionElisa;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaChannel;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaChannelProduct;
import tv.caldelio.threeready.data.elisa.vod.model.ElisaAudioProfile;
import tv.caldelio.threeready.data.elisa.vod.model.ElisaVideoProfile;

/**
 * Representation class of the content details for Elisa.
 */
@SuppressWarnings("unused")
public class ElisaContent implements Parcelable {

    /**
     * The program id of the content.
     */
    @SerializedName("id")
    private String programId;

    /**
     * The video quality of the content.
     */
    @SerializedName("Resolution")
    @JsonAdapter(ResolutionTypeAdapter.class)
    private VideoQuality resolution;

    /**
     * Only read when the resolution is UNDEFINED. It is written to the parcel through
     * booleanToByte, so a null value must be acceptable to that helper.
     */
    @SerializedName("IsHD")
    private Boolean isHd;

    /**
     * The start time of the first availability period of the content.
     */
    @SerializedName("FirstAvailability")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long firstAvailability = Long.MIN_VALUE;

    /**
     * Date and time until which the user can watch this VOD.
     */
    @SerializedName("EntitlementEnd")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long entitlementEnd = Long.MIN_VALUE;

    /**
     * Start date of TSTV event.
     */
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    @Flatten(value = "TstvEvents::TstvEvent::0::AvailabilityStart")
    private long start;

    /**
     * End date of TSTV event.
     */
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    @Flatten(value = "TstvEvents::TstvEvent::0::AvailabilityEnd")
    private long end;

    /**
     * Channel id of the first TSTV event of the content.
     */
    @Flatten(value = "TstvEvents::TstvEvent::0::Channels::Channel::0::id")
    private String channelId;

    /**
     * Channel name of the first TSTV event of the content.
     */
    @Flatten(value = "TstvEvents::TstvEvent::0::Channels::Channel::0::Name")
    private String channelName;

    /**
     * Channel of the first TSTV event of the content.
     */
    @Flatten(value = "TstvEvents::TstvEvent::0::Channels::Channel::0")
    private ElisaChannel channel;

    /**
     * Pictures of the first channel of TSTV event.
     */
    @Flatten(value = "TstvEvents::TstvEvent::0::Channels::Channel::0::Pictures::Picture")
    private List<PictureElisa> channelImages;

    /**
     * Flag indicating if the content has any TSTV events.
     */
    @Flatten("TstvEvents::TstvEvent")
    @JsonAdapter(IsNotEmptyListAdapter.class)
    private boolean isBroadcast;

    /**
     * Indicating if the content is available as TSTV.
     */
    @Flatten("TstvEvents::TstvEvent::0::Channels::Channel::0::Aliases::Alias")
    @JsonAdapter(HasReplayTypeAdapter.class)
    private boolean hasReplay;

    /**
     * List of audio profiles for each available movie audio language.
     */
    @Flatten("OriginalLanguages::OriginalLanguage")
    @JsonAdapter(ElisaAudioProfile.ListJsonAdapter.class)
    private List<AudioProfile> audioProfiles;

    /**
     * Audio languages available for the content
     */
    @Flatten("OriginalLanguages::OriginalLanguage")
    private List<String> languages;

    /**
     * Subtitle languages available for the content
     */
    @Flatten("CaptionLanguages::CaptionLanguage")
    private List<String> subtitles;

    /**
     * The playback info.
     */
    @Flatten("PlayInfos::Location")
    private List<OttStreamingSessionElisa> playbackInfos;

    /**
     * The encoding profile of the content.
     */
    @SerializedName("EncodingProfile")
    private String encodingProfile;

    /**
     * Flag indicating that this content is live or not.
     */
    @Flatten("TstvEvents::TstvEvent::0::Events::Event::0::IsLive")
    private boolean isLive;

    /**
     * Flag indicating that this content is recorded.
     */
    @Flatten("TstvEvents::TstvEvent::0::Events::Event::0::IsRecorded")
    private boolean isRecorded;

    /**
     * The event id identifying the content at the given channel.
     */
    @Flatten(value = "TstvEvents::TstvEvent::0::Events::Event::0::id")
    protected String eventId;

    /**
     * List of all offers for this content.
     */
    @Flatten("Products::Product")
    private List<ElisaRentOffer> offers;

    /**
     * Channel products containing offers for this content.
     */
    @Flatten(value = "TstvEvents::TstvEvent::0::Channels::Channel::0::Products::Product")
    private List<ElisaChannelProduct> channelProducts;

    /**
     * Gson fills the fields. firstAvailability and entitlementEnd default to Long.MIN_VALUE when
     * absent, while start and end default to 0.
     */
    public ElisaContent() {}

    /**
     * Get the program identifier of the content.
     */
    public String getProgramId() {
        return programId;
    }

    /**
     * Get the video quality of the content.
     */
    public VideoQuality getVideoQuality() {
        // isHd is a boxed Boolean. If the resolution is UNDEFINED and the response left IsHD out,
        // a null flag counts as not HD. A null resolution skips both checks and is
        // returned as null.
        if (resolution == VideoQuality.UNDEFINED && Boolean.TRUE.equals(isHd)) {
            return VideoQuality.HD;
        }
        // An UNDEFINED resolution with no HD flag falls back to SD, so callers never get UNDEFINED
        // from this method.
        if (resolution == VideoQuality.UNDEFINED) {
            return VideoQuality.SD;
        }
        return resolution;
    }

    /**
     * The start time of the first availability period of the content.
     *
     * @return Time in milliseconds since the epoch.
     */
    public long getFirstAvailability() {
        // Long.MIN_VALUE means the response carried no FirstAvailability.
        return firstAvailability;
    }

    /**
     * Time until the content is available.
     *
     * @return Time in milliseconds since the epoch.
     */
    public long getEntitlementEnd() {
        // Long.MIN_VALUE means the response carried no EntitlementEnd.
        return entitlementEnd;
    }

    /**
     * The start time of the broadcast in UTC
     *
     * @return Time in milliseconds since the epoch.
     */
    public long getStart() {
        // Returns 0 when there is no TSTV event, because the flattened path into event 0 is
        // missing.
        return start;
    }

    /**
     * The end time of broadcast in UTC
     *
     * @return Time in milliseconds since the epoch.
     */
    public long getEnd() {
        return end;
    }

    /**
     * The identifier of the channel where this content is playing.
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * The name of the channel where this content is playing.
     */
    public String getChannelName() {
        return channelName;
    }

    /**
     * Get the available picture of the channel where this content is playing.
     */
    public List<PictureElisa> getChannelImages() {
        return channelImages;
    }

    /**
     * @return True if the content has any TSTV events.
     */
    public boolean isBroadcast() {
        // Set by IsNotEmptyListAdapter from the TstvEvent array, so an empty or missing array
        // gives false.
        return isBroadcast;
    }

    /**
     * @return True if the content is available as replay.
     */
    public boolean hasReplay() {
        // Derived by HasReplayTypeAdapter from the aliases of the first channel of the first TSTV
        // event only.
        return hasReplay;
    }

    /**
     * The list of available audio profile for content.
     */
    public List<AudioProfile> getAudioProfiles() {
        // Built from the same OriginalLanguages source as getLanguages, so the two lists describe
        // the same languages.
        return audioProfiles;
    }

    /**
     * Update the channel id of the content.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Update the channel pictures of the content.
     *
     * @param channelImages Collection of pictures related to the channel.
     */
    public void setChannelImages(List<PictureElisa> channelImages) {
        this.channelImages = channelImages;
    }

    /**
     * Get the information for playback this content.
     */
    public List<OttStreamingSessionElisa> getPlaybackInfos() {
        return playbackInfos;
    }

    /**
     * The encoding profile of the content.
     */
    public String getEncodingProfile() {
        return encodingProfile;
    }

    /**
     * If the content is playable live now.
     */
    public boolean isLive() {
        return isLive;
    }

    /**
     * If the content is recorded.
     */
    public boolean isRecorded() {
        return isRecorded;
    }

    /**
     * The event id identifying the content at the given channel.
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * @return List of video profiles for each available video level.
     */
    public List<VideoProfile> getVideoProfiles() {
        // The single encoding profile string becomes at most one video profile. A null profile
        // gives an empty list.
        if (encodingProfile != null) {
            return Collections.singletonList(new ElisaVideoProfile(encodingProfile));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * @return List of audio language for content.
     */
    public List<String> getLanguages() {
        return languages;
    }

    /**
     * @return List of subtitle languages for this content.
     */
    public List<String> getSubtitles() {
        return subtitles;
    }

    /**
     * @return List of offers for this content.
     */
    public List<ElisaRentOffer> getOffers() {
        // A missing Products list is reported as empty, not null. The other list getters may
        // return null.
        return offers == null ? Collections.emptyList() : offers;
    }

    /**
     * Get the channel products for content.
     */
    public List<ElisaChannelProduct> getChannelProducts() {
        // May be null when the first channel of the first TSTV event has no products.
        return channelProducts;
    }

    /**
     * Get the content channel object.
     */
    public ElisaChannel getChannel() {
        return channel;
    }

    /*
     * Parcelable implementation
     */
    protected ElisaContent(Parcel in) {
        // The read order must match writeToParcel field for field. Adding, removing or reordering
        // a field on only one side shifts every value after it.
        programId = in.readString();
        // isHd is read before resolution, mirroring the write order, even though the fields are
        // declared the other way round.
        isHd = CloneUtils.byteToBoolean(in.readByte());
        resolution = in.readParcelable(VideoQuality.class.getClassLoader());
        firstAvailability = in.readLong();
        entitlementEnd = in.readLong();
        start = in.readLong();
        end = in.readLong();
        channelId = in.readString();
        channelName = in.readString();
        channel = in.readParcelable(ElisaChannel.class.getClassLoader());
        // readArrayList returns an ArrayList. An empty list written by writeList comes back empty,
        // and a null list comes back null.
        channelImages = in.readArrayList(PictureElisa.class.getClassLoader());
        isBroadcast = CloneUtils.byteToBoolean(in.readByte());
        hasReplay = CloneUtils.byteToBoolean(in.readByte());
        audioProfiles = in.readArrayList(AudioProfile.class.getClassLoader());
        // subtitles is read before languages, exactly as they are written. Swapping either side
        // would silently exchange the two lists.
        subtitles = in.readArrayList(String.class.getClassLoader());
        languages = in.readArrayList(String.class.getClassLoader());
        playbackInfos = in.readArrayList(OttStreamingSessionElisa.class.getClassLoader());
        encodingProfile = in.readString();
        isLive = CloneUtils.byteToBoolean(in.readByte());
        isRecorded = CloneUtils.byteToBoolean(in.readByte());
        eventId = in.readString();
        offers = in.readArrayList(ElisaRentOffer.class.getClassLoader());
        channelProducts = in.readArrayList(ElisaChannelProduct.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the Parcel constructor. Each writeByte holds a boolean as a single
        // byte.
        dest.writeString(programId);
        dest.writeByte(CloneUtils.booleanToByte(isHd));
        dest.writeParcelable(resolution, flags);
        dest.writeLong(firstAvailability);
        dest.writeLong(entitlementEnd);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeParcelable(channel, flags);
        dest.writeList(channelImages);
        dest.writeByte(CloneUtils.booleanToByte(isBroadcast));
        dest.writeByte(CloneUtils.booleanToByte(hasReplay));
        dest.writeList(audioProfiles);
        dest.writeList(subtitles);
        dest.writeList(languages);
        dest.writeList(playbackInfos);
        dest.writeString(encodingProfile);
        dest.writeByte(CloneUtils.booleanToByte(isLive));
        dest.writeByte(CloneUtils.booleanToByte(isRecorded));
        dest.writeString(eventId);
        dest.writeList(offers);
        dest.writeList(channelProducts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ElisaContent> CREATOR = new Creator<ElisaContent>() {
        @Override
        public ElisaContent createFromParcel(Parcel in) {
            return new ElisaContent(in);
        }

        @Override
        public ElisaContent[] newArray(int size) {
            return new ElisaContent[size];
        }
    };
}
