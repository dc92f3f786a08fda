/*
 * Adapts a broadcast from the Elisa backend to the Broadcast interface. Gson fills the times,
 * flags and the flattened channel, title and TSTV contents, or one of the two constructors copies
 * them from another broadcast or a category item. Title, series, bookmark and picture getters
 * prefer the flattened title item and fall back to the base content. getEvents lazily wraps the
 * TSTV contents and then the base contents as TvEventElisa objects and caches that list, which the
 * replay, entitlement and playback checks all read. selectEvent and selectFirstEntitledEvent copy
 * one event's identity, timing, channel and replay fields onto the broadcast through
 * updateEventFields.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.data.elisa.config.adapter.HasReplayTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.StringToTimestampJsonAdapter;
import tv.caldelio.threeready.data.elisa.generic.model.BaseContent;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaContent;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;
import tv.caldelio.threeready.data.elisa.home.model.TitleContent;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;
import tv.caldelio.threeready.data.elisa.streaming.model.OttStreamingSessionElisa;

public class BroadcastElisa extends BaseContent implements Broadcast {
    public static final String SUBSCRIPTION = "Subscription";

    /**
     * StringToTimestampJsonAdapter converts both availability dates from the response's strings to
     * numeric timestamps, and getDuration falls back to their difference.
     */
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    @SerializedName("AvailabilityStart")
    protected long start;

    @JsonAdapter(StringToTimestampJsonAdapter.class)
    @SerializedName("AvailabilityEnd")
    protected long end;

    // Flatten the ID of the event.
    @Flatten("id")
    protected String eventId;

    // Flatten broadcast channel.
    @Flatten("Channels::Channel::0")
    private ElisaChannel channel;

    // Flatten the first title.
    @Flatten("Titles::Title::0")
    private TitleContent titleItem;

    // Flatten the TSTV contents.
    @Flatten("TstvContents::Content")
    private List<ElisaContent> tstvContents;

    /**
     * Gson hands the first channel's Alias list to HasReplayTypeAdapter, which turns it into this
     * flag; updateEventFields and setHasReplay may overwrite it later.
     */
    @JsonAdapter(HasReplayTypeAdapter.class)
    @Flatten("Channels::Channel::0::Aliases::Alias")
    private boolean hasReplay;

    @SerializedName("IsLive")
    private boolean isLive;
    @SerializedName("IsRecorded")
    private boolean isRecorded;

    // Information on CustomProperty
    private int prePadSeconds;
    private int postPadSeconds;

    // Channel pictures of the broadcast.
    private List<Picture> channelPictures;

    // List of events for the broadcast content.
    protected List<TvEventElisa> events;

    /**
     * Copies another broadcast's fields, sharing the list fields by reference rather than copying
     * them. events and channelPictures stay null, so getEvents rebuilds the events from the copied
     * tstvContents and contents on first use.
     */
    public BroadcastElisa(BroadcastElisa catchUp) {
        super(catchUp);

        // Update the current event properties.
        eventId = catchUp.eventId;
        start = catchUp.start;
        end = catchUp.end;
        titleItem = catchUp.titleItem;
        hasReplay = catchUp.hasReplay;
        isLive = catchUp.isLive;
        isRecorded = catchUp.isRecorded;

        prePadSeconds = catchUp.prePadSeconds;
        postPadSeconds = catchUp.postPadSeconds;
        channel = catchUp.channel;
        tstvContents = catchUp.tstvContents;
        contents = catchUp.contents;
    }

    /**
     * Builds a broadcast from a category item; titleItem and tstvContents stay null, so the
     * title-related getters use the base content and getEvents wraps only the base contents.
     */
    public BroadcastElisa(CategoryContent content) {
        super(content);
        start = content.getStart();
        end = content.getEnd();
        hasReplay = content.hasReplay();
        isLive = content.isLive();
        isRecorded = content.isRecorded();
        eventId = content.getEventId();

        // Set the channel if already received.
        channel = content.getChannel();
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public boolean getHasReplay() {
        return hasReplay;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public long getDuration() {
       // A base duration of 0 is replaced by the length of the availability window, e.g. start
       // 1000 and end 4600 give 3600.
       if (super.getDuration() == 0) {
           return end - start;
       }
       return super.getDuration();
    }

    @Override
    public String getTitle() {
        // When the flattened first title is present it takes priority over the base content's
        // fields; the series, season, series title and bookmark getters below follow the same
        // rule.
        if (titleItem != null) {
            return titleItem.getTitle();
        } else {
            return super.getTitle();
        }
    }

    @Override
    public String getSeriesId() {
        if (titleItem != null) {
            return titleItem.getSeriesId();
        } else {
            return super.getSeriesId();
        }
    }

    @Override
    public String getSeasonId() {
        if (titleItem != null) {
            return titleItem.getSeasonId();
        } else {
            return super.getSeasonId();
        }
    }

    @Override
    public String getSeriesTitle() {
        if (titleItem != null) {
            return titleItem.getSeriesTitle();
        } else {
            return super.getSeriesTitle();
        }
    }

    @Override
    public long getBookmarkPosition() {
        if (titleItem != null) {
            return titleItem.getBookmarkPosition();
        }
        return super.getBookmarkPosition();
    }

    @Override
    public List<Picture> getPictures() {
        // Returns a new list on each call, with the title's own images first and then its series
        // images. Each series image is marked with setSeriesLevel(true) on the PictureElisa object
        // itself before it is added.
        if (titleItem != null) {
            List<Picture> pictures = new ArrayList<>();
            if (titleItem.getImages() != null) {
                pictures.addAll(titleItem.getImages());
            }
            if (titleItem.getSeriesImages() != null) {
                for (PictureElisa seriesImage : titleItem.getSeriesImages()) {
                    seriesImage.setSeriesLevel(true);
                    pictures.add(seriesImage);
                }
            }
            return pictures;
        }
        return super.getPictures();
    }

    /**
     * Rebuilds the playbackInfos field on every call from the events' sessions, in event order,
     * and sets each session's type to Movie. Every session must be an OttStreamingSessionElisa for
     * the casts to hold.
     */
    public List<OttStreamingSessionElisa> getPlaybackInfos() {
        playbackInfos = new ArrayList<>();

        // Update movie playback playback info from the child events.
        for (TvEvent event : getEvents()) {
            if (event.getPlaybackInfos() != null) {
                for (OttStreamingSession playbackInfo : event.getPlaybackInfos()) {
                    ((OttStreamingSessionElisa) playbackInfo).setType(OttStreamingSessionElisa.Type.Movie);
                    playbackInfos.add((OttStreamingSessionElisa) playbackInfo);
                }
            }
        }

        return playbackInfos;
    }

    @Override
    public boolean isLive() {
        return isLive;
    }

    @Override
    public boolean isRecorded() {
        return isRecorded;
    }

    @Override
    public long getReplayWindow() {
        // The value comes from the globally registered ReplayWindowInfo component, so every
        // broadcast reports the same replay window.
        return Components.get(ReplayWindowInfo.class).getReplayWindow();
    }

    @Override
    public List<Picture> getChannelPictures() {
        // Until setChannelPictures is called, each call returns a fresh copy of the channel
        // images, so callers may change it without touching channelImages. With no images it
        // returns an immutable empty list.
        if (channelPictures == null) {
            if (getChannelImages() != null) {
                // Copy the list of images update later.
                return new ArrayList<>(getChannelImages());
            }
            return Collections.emptyList();
        }
        return channelPictures;
    }

    @Override
    public void setChannelPictures(List<Picture> channelPictures) {
        this.channelPictures = channelPictures;
    }


    public ElisaChannel getChannel() {
        return channel;
    }

    @Override
    public boolean canReplay() {
        // True when at least one event has replay, is entitled, and is either airing now or still
        // within its replay window; false when there are no events.
        return getEvents().stream().anyMatch(event -> event.hasReplay()
                && ((event.isNow() || event.isInReplayWindow())
                && event.isEntitled()));
    }

    @Override
    public boolean canReplayTimeShift() {
        // Unlike canReplay, this uses the broadcast's own replay flag and its time-shift window
        // instead of the events.
        return hasReplay && (isNow() || isInReplayTSWindow());
    }

    @Override
    public boolean isNpvrEnabled() {
        return false;
    }

    @Override
    public int getPrePadSeconds() {
        return prePadSeconds;
    }

    @Override
    public int getPostPadSeconds() {
        return postPadSeconds;
    }

    /**
     * A null list keeps the current channelImages. Otherwise each picture is cast to PictureElisa
     * into a new list, so every element must be of that type.
     */
    public void setChannelImage(List<? extends Picture> images) {
        if (images != null) {
            List<PictureElisa> elisaPictures = new ArrayList<>();
            for (Picture picture : images) {
                elisaPictures.add((PictureElisa) picture);
            }
            channelImages = elisaPictures;
        }
    }

    @Override
    public String getProductCode() {
        // This returns null when no channel was flattened or set.
        return channel != null ? channel.getSubscriptionProductName() : null;
    }

    @Override
    public boolean isSubscribed() {
        // An entitled channel is enough for access; the events are checked only otherwise, and
        // with no events the result is false.
        ElisaChannel channel = getChannel();

        // The channel stream is accessible without holding an event. (live TV)
        if (channel != null && channel.isEntitled()) {
            return true;
        }

        // Otherwise check if any of the events is entitled.
        return getEvents().stream().anyMatch(TvEvent::isEntitled);
    }

    @Override
    public boolean isSubscribedForSelectedEvent() {
        // Only events whose id matches the selected eventId count; Objects.equals lets a null
        // eventId match events with a null id.
        return getEvents().stream()
                .filter(e -> Objects.equals(e.getId(), eventId))
                .anyMatch(TvEvent::isEntitled);
    }

    public void setChannel(ElisaChannel channel) {
        this.channel = channel;
    }

    @Override
    public List<? extends TvEvent> getEvents() {
        // The list is built once and cached, so later changes to tstvContents or contents are not
        // reflected. TSTV contents come before the base contents in the result.
        if (events != null) {
            return events;
        }

        events = new ArrayList<>();
        if (tstvContents != null) {
            for (ElisaContent event : tstvContents) {
                events.add(new TvEventElisa(event));
            }
        }
        if (contents != null) {
            // Add the broadcast contents to the event list.
            for (ElisaContent event : contents) {
                events.add(new TvEventElisa(event));
            }
        }

        return events;
    }

    @Override
    public void selectEvent(String eventId) {
        // Update the broadcast event fields with the given one.
        boolean updated = false;
        // The first matching event always applies, and a later match applies only if it has
        // offers. E.g. matches A (no offers), B (offers) and C (no offers) leave B's fields; if no
        // match has offers, A's fields stay.
        for (TvEvent event : getEvents()) {
            if (Objects.equals(eventId, event.getId())
                    && (!updated || !event.getOffers().isEmpty())) {
                updateEventFields(event);
                updated = true;
            }
        }
    }

    @Override
    public void selectFirstEntitledEvent() {
        boolean updated = false;
        // Same rule as selectEvent, applied to entitled events: the last entitled event with
        // offers wins, or the first entitled event if none has offers. With no entitled event
        // nothing changes.
        for (TvEvent e : getEvents()) {
            if (e.isEntitled() && (!updated || !e.getOffers().isEmpty())) {
                updateEventFields(e);
                updated = true;
            }
        }
    }

    /**
     * Copies the id, program, replay flag, times, channel id, channel name, recorded flag and
     * channel images from the event. isLive, the title, the channel object and the pad seconds
     * keep their current values.
     */
    protected void updateEventFields(TvEvent ce) {
        eventId = ce.getId();
        programId = ce.getProgramId();
        hasReplay = ce.hasReplay();
        start = ce.getStart();
        end = ce.getEnd();
        channelId = ce.getChannelId();
        channelName = ce.getChannelName();
        isRecorded = ce.isRecorded();
        setChannelImage(ce.getChannelImages());
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setHasReplay(boolean hasReplay) {
        this.hasReplay = hasReplay;
    }

    /**
     * Custom TV properties from the broadcast have the field: <Property> [PRE-GUARD TIME]
     *
     * @param prePadSeconds pre-padding time in seconds used for recording.
     */
    public void setPrePadSeconds(int prePadSeconds) {
        this.prePadSeconds = prePadSeconds;
    }

    /**
     * Custom TV properties from the broadcast have the field: <Property> [POST-GUARD TIME]
     *
     * @param postPadSeconds post-padding time in seconds used for recording.
     */
    public void setPostPadSeconds(int postPadSeconds) {
        this.postPadSeconds = postPadSeconds;
    }
}
