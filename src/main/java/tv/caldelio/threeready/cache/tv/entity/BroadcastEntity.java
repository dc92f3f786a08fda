/*
 * Maps a TV broadcast to and from the broadcasts table and Android parcels. A shared ENTITY
 * instance serves as the table descriptor: it supplies the table name, the Column enum, a
 * projection extended with channel columns, and bindValues for writing a Broadcast plus a since
 * stamp into a row. fromRow builds a fresh instance from a row of a query joined with the channel
 * table. It fills broadcast fields by ordinal and channel-derived fields by channel column.
 * writeToParcel and the Parcel constructor carry every field in one fixed order.
 */
package tv.caldelio.threeready.cache.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.database.helper.Binder;
import tv.caldelio.threeready.cache.database.helper.CursorReader;

public class BroadcastEntity implements Broadcast, DbEntity<Broadcast> {

    /**
     * Also builds each Column's prefixedName, giving names such as broadcasts.start.
     */
    static final String TABLE_NAME = "broadcasts";

    /**
     * Shared descriptor with every field unset. It is passed to TvDatabase and to the query,
     * delete and insert calls for its table metadata and row mapping.
     */
    public static final BroadcastEntity ENTITY = new BroadcastEntity();

    private String id;
    private String programId;
    private String channelId;
    private long start;
    private long end;
    private List<String> genres;
    private List<String> genreTypes;
    private List<String> productionCountries;
    private String title;
    private List<Picture> pictures;
    private String description;
    private Integer seasonNumber;
    private Integer episodeNumber;
    private String seriesId;
    private String seasonId;
    private String seriesTitle;
    private String releaseYear;
    private boolean isLive;
    private boolean isRecorded;
    private String eventID;

    /**
     * The channel pictures for the current broadcast.
     */
    private List<Picture> channelPicture;

    /**
     * Flag which indicates if NPVR is enabled on the broadcast's channel.
     */
    private boolean isNpvrEnabled;

    /**
     * Replay window of the broadcast's channel.
     */
    private long replayWindow;

    /**
     * Flag which indicates if the broadcast's channel allows replay.
     */
    private boolean canReplay;

    /**
     * Name of the TV Channel where the program is broadcasting.
     */
    private String channelName;

    /**
     * Recording pre-padding of the channel, in seconds.
     */
    private int prePadSeconds;

    /**
     * Recording post-padding of the channel, in seconds.
     */
    private int postPadSeconds;

    /**
     * Flag which indicate if the program media is in portrait.
     */
    private boolean isPortrait;

    /**
     * Used for ENTITY and by fromRow, which assigns a fresh instance's fields directly.
     */
    public BroadcastEntity() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Column[] getColumns() {
        return Column.values();
    }

    /**
     * Starts with this table's columns in enum order, so projected position i is
     * Column.values()[i], which fromRow's ordinal reads depend on. Channel columns are appended
     * after them and must stay after them.
     */
    @Override
    public String[] getProjection() {
        List<DbEntity.Column> projection = new ArrayList<>(Arrays.asList(Column.values()));
        projection.add(TvChannelEntity.Column.imageUrl);
        projection.add(TvChannelEntity.Column.imageType);
        projection.add(TvChannelEntity.Column.isNpvrEnabled);
        projection.add(TvChannelEntity.Column.replayWindow);
        projection.add(TvChannelEntity.Column.canReplay);
        projection.add(TvChannelEntity.Column.name);
        projection.add(TvChannelEntity.Column.prePadSeconds);
        projection.add(TvChannelEntity.Column.postPadSeconds);
        // Table-qualified names are needed because both tables define columns such as imageUrl and
        // imageType, which must stay distinct in the joined row.
        return getPrefixedNames(projection);
    }

    @Override
    public Index[] getIndexes() {
        return new Index[0];
    }

    /**
     * Writes one Broadcast into the binder column by column. since is the batch timestamp supplied
     * by the caller, not a field of the broadcast. Channel-derived values such as channelName or
     * channel pictures are not bound, so they are never stored in this table.
     */
    @Override
    public void bindValues(Binder binder, Broadcast broadcast, long since) {
        binder.bind(Column.id, broadcast.getId());
        binder.bind(Column.programId, broadcast.getProgramId());
        binder.bind(Column.channelId, broadcast.getChannelId());
        binder.bind(Column.start, broadcast.getStart());
        binder.bind(Column.end, broadcast.getEnd());
        binder.bind(Column.title, broadcast.getTitle());
        binder.bind(Column.seasonNumber, broadcast.getSeasonNumber());
        binder.bind(Column.episodeNumber, broadcast.getEpisodeNumber());
        binder.bind(Column.releaseYear, broadcast.getReleaseYear());
        binder.bind(Column.description, broadcast.getDescription());
        // String lists go through bindStringList, which fromRow reverses with getStringList on the
        // same column.
        binder.bindStringList(Column.genres, broadcast.getGenres());
        binder.bindStringList(Column.genreTypes, broadcast.getGenreTypes());
        binder.bindStringList(Column.countries, broadcast.getProductionCountries());
        binder.bind(Column.seriesId, broadcast.getSeriesId());
        binder.bind(Column.seriesTitle, broadcast.getSeriesTitle());
        binder.bind(Column.seasonId, broadcast.getSeasonId());
        binder.bind(Column.live, broadcast.isLive());
        binder.bind(Column.recorded, broadcast.isRecorded());
        binder.bind(Column.isPortrait, broadcast.isPortrait());
        // Pictures are spread across the imageUrl and imageType columns, and fromRow reassembles
        // them with getPictureList on the same pair.
        binder.bindPictureList(Column.imageUrl, Column.imageType, broadcast.getPictures());
        binder.bind(Column.since, since);
        binder.bind(Column.eventId, broadcast.getEventId());
    }

    /**
     * Builds a new entity from the current cursor row. Broadcast columns are read by ordinal,
     * which works only because getProjection lists Column.values() first. For example,
     * Column.start has ordinal 2, so it reads the third projected column, broadcasts.start.
     */
    @Override
    public Broadcast fromRow(CursorReader reader) {
        BroadcastEntity broadcast = new BroadcastEntity();
        broadcast.id = reader.getString(Column.id.ordinal());
        broadcast.programId = reader.getString(Column.programId.ordinal());
        broadcast.channelId = reader.getString(Column.channelId.ordinal());
        broadcast.start = reader.getLong(Column.start.ordinal());
        broadcast.end = reader.getLong(Column.end.ordinal());
        broadcast.title = reader.getString(Column.title.ordinal());
        broadcast.seasonNumber = reader.getInt(Column.seasonNumber.ordinal());
        broadcast.episodeNumber = reader.getInt(Column.episodeNumber.ordinal());
        broadcast.releaseYear = reader.getString(Column.releaseYear.ordinal());
        broadcast.description = reader.getString(Column.description.ordinal());
        broadcast.genres = reader.getStringList(Column.genres.ordinal());
        broadcast.genreTypes = reader.getStringList(Column.genreTypes.ordinal());
        broadcast.productionCountries = reader.getStringList(Column.countries.ordinal());
        broadcast.seriesId = reader.getString(Column.seriesId.ordinal());
        broadcast.seriesTitle = reader.getString(Column.seriesTitle.ordinal());
        broadcast.seasonId = reader.getString(Column.seasonId.ordinal());
        broadcast.isLive = reader.getBoolean(Column.live.ordinal());
        broadcast.isRecorded = reader.getBoolean(Column.recorded.ordinal());
        broadcast.isPortrait = reader.getBoolean(Column.isPortrait.ordinal());
        broadcast.pictures = reader.getPictureList(Column.imageUrl.ordinal(), Column.imageType.ordinal());
        broadcast.eventID = reader.getString(Column.eventId.ordinal());
        // Channel-derived fields are read through the channel column constants rather than by
        // ordinal, since they sit after the broadcast columns in the projection. The query must
        // have joined the channel table for them to be present.
        broadcast.channelPicture = reader.getPictureList(TvChannelEntity.Column.imageUrl, TvChannelEntity.Column.imageType);
        broadcast.isNpvrEnabled = reader.getBoolean(TvChannelEntity.Column.isNpvrEnabled);
        broadcast.replayWindow = reader.getLong(TvChannelEntity.Column.replayWindow);
        broadcast.canReplay = reader.getBoolean(TvChannelEntity.Column.canReplay);
        broadcast.channelName = reader.getString(TvChannelEntity.Column.name);
        broadcast.prePadSeconds = reader.getInt(TvChannelEntity.Column.prePadSeconds);
        broadcast.postPadSeconds = reader.getInt(TvChannelEntity.Column.postPadSeconds);

        return broadcast;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getProgramId() {
        return programId;
    }

    @Override
    public String getChannelId() {
        return channelId;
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
    public List<String> getGenres() {
        return genres;
    }

    @Override
    public List<String> getGenreTypes() {
        return genreTypes;
    }

    @Override
    public List<String> getProductionCountries() {
        return productionCountries;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<Picture> getPictures() {
        return pictures;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    @Override
    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    @Override
    public String getSeriesId() {
        return seriesId;
    }

    @Override
    public String getSeasonId() {
        return seasonId;
    }

    @Override
    public String getSeriesTitle() {
        return seriesTitle;
    }

    @Override
    public String getReleaseYear() {
        return releaseYear;
    }

    /**
     * Uses the same unit as start and end: a broadcast from 1000 to 4000 lasts 3000.
     */
    @Override
    public long getDuration() {
        return end - start;
    }

    /**
     * Fixed at false for a cached broadcast, whatever the channel's replay flags hold.
     */
    @Override
    public boolean canReplayTimeShift() {
        return false;
    }

    @Override
    public List<Picture> getChannelPictures() {
        return channelPicture;
    }

    /**
     * Replaces this instance's channel picture list only; bindValues does not write it to the
     * database.
     */
    @Override
    public void setChannelPictures(List<Picture> channelPictures) {
        this.channelPicture = channelPictures;
    }

    /**
     * Fixed at false here, independent of the canReplay channel flag.
     */
    @Override
    public boolean getHasReplay() {
        return false;
    }

    @Override
    public boolean canReplay() {
        return canReplay;
    }

    @Override
    public boolean isNpvrEnabled() {
        return isNpvrEnabled;
    }

    @Override
    public long getReplayWindow() {
        return replayWindow;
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
    public String getChannelName() {
        return channelName;
    }

    @Override
    public void selectEvent(String id) {
       // not needed for broadcast
    }

    @Override
    public void selectFirstEntitledEvent() {
        // not needed for broadcast
    }

    @Override
    public List<? extends TvEvent> getEvents() {
        // not needed for broadcast
        return null;
    }

    @Override
    public String getEventId() {
        return eventID;
    }

    @Override
    public String getProductCode() {
        // not needed for broadcast
        return null;
    }

    @Override
    public int getPrePadSeconds() {
        return prePadSeconds;
    }

    @Override
    public int getPostPadSeconds() {
        return postPadSeconds;
    }

    @Override
    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from declaration
     * order; for example, programId comes after episodeNumber. A new field must be added at the
     * same position in both methods.
     */
    protected BroadcastEntity(Parcel in) {
        id = in.readString();
        channelId = in.readString();
        start = in.readLong();
        end = in.readLong();
        title = in.readString();
        description = in.readString();
        genres = in.readArrayList(String.class.getClassLoader());
        genreTypes = in.readArrayList(String.class.getClassLoader());
        productionCountries = in.readArrayList(String.class.getClassLoader());
        // readValue matches writeValue, so a null seasonNumber or episodeNumber is restored as
        // null.
        seasonNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        episodeNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        programId = in.readString();
        seriesId = in.readString();
        seriesTitle = in.readString();
        seasonId = in.readString();
        releaseYear = in.readString();
        pictures = in.readArrayList(Picture.class.getClassLoader());
        // Booleans travel as single bytes, converted through CloneUtils in both directions.
        isLive = CloneUtils.byteToBoolean(in.readByte());
        isRecorded = CloneUtils.byteToBoolean(in.readByte());
        isPortrait = CloneUtils.byteToBoolean(in.readByte());
        eventID = in.readString();
        channelPicture = in.readArrayList(Picture.class.getClassLoader());
        isNpvrEnabled = CloneUtils.byteToBoolean(in.readByte());
        replayWindow = in.readLong();
        canReplay = CloneUtils.byteToBoolean(in.readByte());
        channelName = in.readString();
        prePadSeconds = in.readInt();
        postPadSeconds = in.readInt();
    }

    /**
     * Lets Android rebuild a BroadcastEntity from a parcel through the protected constructor, and
     * size arrays of them.
     */
    public static final Parcelable.Creator<BroadcastEntity> CREATOR = new Parcelable.Creator<BroadcastEntity>() {
        @Override
        public BroadcastEntity createFromParcel(Parcel in) {
            return new BroadcastEntity(in);
        }

        @Override
        public BroadcastEntity[] newArray(int size) {
            return new BroadcastEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format that the Parcel constructor reads back, so the two
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(channelId);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeList(genres);
        dest.writeList(genreTypes);
        dest.writeList(productionCountries);
        dest.writeValue(seasonNumber);
        dest.writeValue(episodeNumber);
        dest.writeString(programId);
        dest.writeString(seriesId);
        dest.writeString(seriesTitle);
        dest.writeString(seasonId);
        dest.writeString(releaseYear);
        dest.writeList(pictures);
        dest.writeByte(CloneUtils.booleanToByte(isLive));
        dest.writeByte(CloneUtils.booleanToByte(isRecorded));
        dest.writeByte(CloneUtils.booleanToByte(isPortrait));
        dest.writeString(eventID);
        dest.writeList(channelPicture);
        dest.writeByte(CloneUtils.booleanToByte(isNpvrEnabled));
        dest.writeLong(replayWindow);
        dest.writeByte(CloneUtils.booleanToByte(canReplay));
        dest.writeString(channelName);
        dest.writeInt(prePadSeconds);
        dest.writeInt(postPadSeconds);
    }

    /**
     * Enum order matters. Ordinals are the cursor indexes fromRow reads, getProjection lists the
     * entries in this order, and getColumns returns them in this order too. Reordering or
     * inserting entries shifts every later index. Each entry's two numbers are returned unchanged
     * by dataType() and constraint().
     */
    public enum Column implements DbEntity.Column {
        // @formatter:off
        id(2, 3),
        channelId(2, 2),
        start(1, 2),
        end(1, 2),
        title(2, 0),
        imageUrl(2, 0),
        imageType(2, 0),
        programId(2, 0),
        seasonNumber(1, 0),
        episodeNumber(1, 0),
        releaseYear(2, 0),
        description(2, 0),
        genres(2, 0),
        genreTypes(2, 0),
        countries(2, 0),
        seriesId(2, 0),
        seriesTitle(2, 0),
        seasonId(2, 0),
        live(1, 0),
        recorded(1, 0),
        hd(1, 0),
        isPortrait(1, 0),
        since(1, 2),
        eventId(2, 0);
        // @formatter:on

        private final int dataType;
        private final int constraint;
        private final String prefixedName;

        @Override
        public String prefixedName() {
            return prefixedName;
        }

        @Override
        public int dataType() {
            return dataType;
        }

        @Override
        public int constraint() {
            return constraint;
        }

        Column(int dataType, int constraint) {
            this.dataType = dataType;
            this.constraint = constraint;
            // Built once per constant from the table name and the enum name, for example
            // broadcasts.since. TvCacheImpl embeds such names in a raw having clause.
            this.prefixedName = TABLE_NAME + '.' + name();
        }
    }
}
