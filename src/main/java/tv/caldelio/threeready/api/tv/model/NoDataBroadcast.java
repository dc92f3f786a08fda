/*
 * Stands in for a broadcast slot that has no programme data. It keeps only a channel id and a
 * start and end time, and answers every other Broadcast query with null, false or zero. Through
 * Android parcels it carries just those three fields.
 */
package tv.caldelio.threeready.api.tv.model;

import android.os.Parcel;

import java.util.List;

import tv.caldelio.threeready.api.generic.model.Picture;

/**
 * Empty broadcast, which does not contain any relevant data
 *
 */

public class NoDataBroadcast implements Broadcast {

    // Parcelable
    public static final Creator<NoDataBroadcast> CREATOR = new Creator<NoDataBroadcast>() {
        @Override
        public NoDataBroadcast createFromParcel(Parcel in) {
            return new NoDataBroadcast(in);
        }

        @Override
        public NoDataBroadcast[] newArray(int size) {
            return new NoDataBroadcast[size];
        }
    };

    /**
     * These three fields are the only state, and they are the only values restored from a parcel.
     */
    private String channelId;
    private long start;
    private long end;

    /**
     * The start and end times are in milliseconds, as Broadcast.getStart and getEnd expect. The
     * inherited isNow, isPast and isFuture work only from these two times.
     */
    public NoDataBroadcast(String channelId, long start, long end) {
        this.channelId = channelId;
        this.start = start;
        this.end = end;
    }

    @Override
    public String getProductCode() {
        return null;
    }

    @Override
    public List<? extends TvEvent> getEvents() {
        return null;
    }

    @Override
    public List<String> getProductionCountries() {
        return null;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isRecorded() {
        return false;
    }

    @Override
    public List<String> getGenreTypes() {
        return null;
    }

    @Override
    public boolean isPortrait() {
        return false;
    }

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public String getProgramId() {
        return null;
    }

    /**
     * Because the start and end are real times, the inherited time checks still place this slot
     * correctly on an EPG timeline.
     */
    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public Integer getSeasonNumber() {
        return null;
    }

    @Override
    public Integer getEpisodeNumber() {
        return null;
    }

    /**
     * The year of the production
     */
    @Override
    public String getReleaseYear() {
        return null;
    }

    @Override
    public String getSeriesId() {
        return null;
    }

    @Override
    public String getSeriesTitle() {
        return null;
    }

    @Override
    public boolean canReplay() {
        return false;
    }

    @Override
    public boolean canReplayTimeShift() {
        return false;
    }

    @Override
    public boolean isNpvrEnabled() {
        return false;
    }

    @Override
    public int getPrePadSeconds() {
        return 0;
    }

    @Override
    public int getPostPadSeconds() {
        return 0;
    }

    /**
     * With a window of zero, the inherited isInReplayTSWindow needs start >= now and start <= now
     * together. It is true only when the start equals the current millisecond, so in practice it
     * is false.
     */
    @Override
    public long getReplayWindow() {
        return 0;
    }

    @Override
    public List<Picture> getChannelPictures() {
        return null;
    }

    /**
     * The pictures are dropped, so getChannelPictures stays null even after
     * CompleteTvSeries.setCurrentEpisode copies images onto this item.
     */
    @Override
    public void setChannelPictures(List<Picture> channelPictures) {

    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public List<String> getGenres() {
        return null;
    }

    @Override
    public List<Picture> getPictures() {
        return null;
    }

    @Override
    public String getSeasonId() {
        return null;
    }

    /**
     * Reads the channel id, then the start, then the end. This must match the order in
     * writeToParcel, or the times and id would be read into the wrong fields.
     */
    protected NoDataBroadcast(Parcel in) {
        channelId = in.readString();
        start = in.readLong();
        end = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the string first and then the two longs. Nothing else is written, so every other
     * value comes back as the fixed default after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeLong(start);
        dest.writeLong(end);
    }

    @Override
    public boolean getHasReplay() {
        return false;
    }

    /**
     * Does nothing, because there are no events to select. getEvents already returns null.
     */
    @Override
    public void selectEvent(String eventId) { }

    @Override
    public void selectFirstEntitledEvent() { }
}
