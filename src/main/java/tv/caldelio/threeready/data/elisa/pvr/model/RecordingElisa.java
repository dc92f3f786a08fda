/*
 * Maps one Elisa recording JSON object onto the Recording interface by extending BroadcastElisa
 * and adding fields read from nested JSON paths: title, ids, the first event's live flag and the
 * content list. getEvents builds TvEventElisa objects from that content list on first call and
 * caches them in the inherited events field. Pre and post padding are taken from the channel
 * returned by getChannel, with 0 when there is none.
 */
package tv.caldelio.threeready.data.elisa.pvr.model;

import java.util.ArrayList;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaContent;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;
import tv.caldelio.threeready.data.elisa.tv.model.BroadcastElisa;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaChannel;
import tv.caldelio.threeready.data.elisa.tv.model.TvEventElisa;

/**
 * Elisa specialized implementation of the {@link Recording} interface.
 */
public class RecordingElisa extends BroadcastElisa implements Recording {
    // Program API
    @Flatten("Name")
    private String recordingTitle;

    // Recording API
    @Flatten("TitleId")
    private String titleId;
    @Flatten("id")
    private String recordingId;

    @Flatten("EventId")
    private String recordingEventId;

    /**
     * Only the first event's IsLive value is read; when the path is absent the field keeps Java's
     * default of false.
     */
    @Flatten("Events::Event::0::IsLive")
    private boolean recordingIsLive;

    @Flatten("Contents::Content")
    private List<ElisaContent> recordingContents;

    public RecordingElisa(CategoryContent categoryContent) {
        super(categoryContent);
    }

    @Override
    public String getId() {
        // Prefers TitleId over the inherited id. For example, with id "2-105167|15405587039690"
        // and TitleId "2-105167" this returns "2-105167"; id is used only when TitleId is null.
        return titleId == null ? id : titleId;
    }

    @Override
    public String getRecordingId() {
        return recordingId;
    }

    @Override
    public String getEventId() {
        return recordingEventId;
    }

    @Override
    public String getTitle() {
        return recordingTitle;
    }

    @Override
    public boolean isLive() {
        return recordingIsLive;
    }

    @Override
    public List<? extends TvEvent> getEvents() {
        // Once built, the same list is returned on every call, so later changes to
        // recordingContents are not picked up.
        if (events != null) {
            return events;
        }

        // The field is assigned before it is filled, so a null content list still yields an empty
        // cached list rather than null.
        events = new ArrayList<>();
        if (recordingContents != null) {
            for (ElisaContent content : recordingContents) {
                events.add(new TvEventElisa(content));
            }
        }

        return events;
    }

    @Override
    public void selectEvent(String eventId) {
        // The given id is ignored, the first entitled event is selected.
        selectFirstEntitledEvent();
    }

    @Override
    protected void updateEventFields(TvEvent event) {
        // Only the program id is taken from the selected event.
        programId = event.getProgramId();
    }

    @Override
    public int getPrePadSeconds() {
        ElisaChannel channel = getChannel();
        // With no channel there is no padding, so 0 seconds is returned.
        return channel != null ? channel.getPrePadSeconds() : 0;
    }

    @Override
    public int getPostPadSeconds() {
        ElisaChannel channel =  getChannel();
        return channel != null ? channel.getPostPadSeconds() : 0;
    }

    @Override
    public boolean isRecorded() {
        // Every instance reports itself as recorded, whatever its data holds.
        return true;
    }
}
