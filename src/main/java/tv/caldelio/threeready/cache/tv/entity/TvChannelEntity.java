/*
 * Maps a TV channel to and from rows of the "channels" table and to and from an Android Parcel.
 * Writing goes through bindValues, which reads any TvChannel through its getters into a Binder,
 * adding a timestamp for the since column. Reading goes through fromRow, which builds a new
 * instance from a CursorReader by column position. The shared ENTITY instance carries no channel
 * data and serves as the table description and mapper, while instances built by fromRow or CREATOR
 * hold the values the getters return. The Column enum order has to match the cursor's column
 * order, and the parcel read order has to match the write order.
 */
package tv.caldelio.threeready.cache.tv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.tv.contract.ChannelType;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.database.helper.Binder;
import tv.caldelio.threeready.cache.database.helper.CursorReader;

/**
 * Definition of a "channels" table in a database.
 *
 */
public class TvChannelEntity implements TvChannel, DbEntity<TvChannel>{

    /**
     * The table name is also the prefix of every Column.prefixedName, so renaming it changes those
     * qualified names as well.
     */
    static final String TABLE_NAME = "channels";

    /**
     * Built with the empty constructor, so every field keeps its Java default and its getters
     * return null, 0 or false; it is used for its table and mapping methods.
     */
    public static final TvChannelEntity ENTITY = new TvChannelEntity();

    private String id;
    private int number;
    private String name;
    private String language;
    private List<Picture> pictures;
    private String resolution;
    private ChannelType type;
    /**
     * Carried only through the parcel: no column, getter or bindValues call uses it.
     */
    private boolean hdEnabled;
    private boolean isThreeD;
    private boolean adult;
    private boolean entitled;
    private boolean npvrEnabled;
    private long replayWindow;
    /**
     * Parcelled and returned by isFavorite but has no column, so instances from fromRow always
     * report false here.
     */
    private boolean favorite;
    private boolean canReplay;
    private boolean hasEpg;
    private int prePadSeconds;
    private int postPadSeconds;
    private String subscriptionProductName;

    public TvChannelEntity() {
        // Do nothing.
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * fromRow uses each constant's ordinal() as the cursor index, so inserting or reordering
     * constants shifts every later read unless the query returns columns in this same order. Each
     * constant pairs a data type code and a constraint code exposed through dataType() and
     * constraint().
     */
    public enum Column implements DbEntity.Column {
        // (data type, constraint)
        id(2, 3),
        number(1, 0),
        name(2, 0),
        language(2, 0),
        /**
         * imageUrl and imageType together hold the picture list, written by bindPictureList and
         * read back by getPictureList; no field maps to either column alone.
         */
        imageUrl(2, 0),
        imageType(2, 0),
        type(2, 0),
        isEntitled(1, 0),
        isAdult(1, 0),
        is3d(1, 0),
        isNpvrEnabled(1, 0),
        replayWindow(1, 0),
        canReplay(1, 0),
        hasEpg(1, 0),
        resolution(2, 0),
        prePadSeconds(1, 0),
        postPadSeconds(1, 0),
        subscriptionProductName(2, 0),
        /**
         * Filled from the timestamp argument of bindValues; fromRow does not read it back into the
         * entity.
         */
        since(1, 2),
        ;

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

        /**
         * The qualified name is computed once per constant, e.g. id gives "channels.id", ready for
         * use in where clauses that span tables.
         */
        Column(int dataType, int contraint) {
            this.dataType = dataType;
            this.constraint = contraint;
            this.prefixedName = TABLE_NAME + "." + name();
        }
    }

    @Override
    public Column[] getColumns() {
        // Returns the constants in declaration order, which is the same order fromRow relies on.
        return Column.values();
    }

    @Override
    public Index[] getIndexes() {
        // No indexes are declared for this table; an empty array is returned rather than null.
        return new Index[0];
    }

    @Override
    public void bindValues(Binder binder, TvChannel tvChannel, long timestamp) {
        binder.bind(Column.id, tvChannel.getId());
        binder.bind(Column.number, tvChannel.getNumber());
        binder.bind(Column.name, tvChannel.getTitle());
        binder.bind(Column.language, tvChannel.getLanguage());
        binder.bindPictureList(Column.imageUrl, Column.imageType, tvChannel.getPictures());
        binder.bindEnum(Column.type, tvChannel.getType());
        binder.bind(Column.isEntitled, tvChannel.isEntitled());
        binder.bind(Column.isAdult, tvChannel.isAdult());
        binder.bind(Column.is3d, tvChannel.isThreeD());
        binder.bind(Column.isNpvrEnabled, tvChannel.isNpvrEnabled());
        binder.bind(Column.replayWindow, tvChannel.getReplayWindow());
        binder.bind(Column.canReplay, tvChannel.canReplay());
        binder.bind(Column.hasEpg, tvChannel.hasEpg());
        binder.bind(Column.resolution, tvChannel.getResolution());
        binder.bind(Column.prePadSeconds, tvChannel.getPrePadSeconds());
        binder.bind(Column.postPadSeconds, tvChannel.getPostPadSeconds());
        binder.bind(Column.subscriptionProductName, tvChannel.getSubscriptionProductName());
        binder.bind(Column.since, timestamp);
    }

    @Override
    public TvChannel fromRow(CursorReader reader) {
        // A fresh instance per row keeps the shared ENTITY unchanged while rows are read.
        TvChannelEntity entity = new TvChannelEntity();

        entity.id = reader.getString(Column.id.ordinal());
        entity.number = reader.getInt(Column.number.ordinal());
        entity.name = reader.getString(Column.name.ordinal());
        entity.language = reader.getString(Column.language.ordinal());
        // Both column positions are passed so the reader can rebuild the list from the URL and
        // type columns together.
        entity.pictures = reader.getPictureList(Column.imageUrl.ordinal(), Column.imageType.ordinal());
        entity.type = reader.getEnum(ChannelType.class, Column.type.ordinal());
        entity.entitled = reader.getBoolean(Column.isEntitled.ordinal());
        entity.adult = reader.getBoolean(Column.isAdult.ordinal());
        entity.isThreeD = reader.getBoolean(Column.is3d.ordinal());
        entity.npvrEnabled = reader.getBoolean(Column.isNpvrEnabled.ordinal());
        entity.replayWindow = reader.getLong(Column.replayWindow.ordinal());
        entity.canReplay = reader.getBoolean(Column.canReplay.ordinal());
        entity.hasEpg = reader.getBoolean(Column.hasEpg.ordinal());
        entity.resolution = reader.getString(Column.resolution.ordinal());
        entity.prePadSeconds = reader.getInt(Column.prePadSeconds.ordinal());
        entity.postPadSeconds = reader.getInt(Column.postPadSeconds.ordinal());
        entity.subscriptionProductName = reader.getString(Column.subscriptionProductName.ordinal());

        return entity;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int  getNumber() {
        return number;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public List<Picture> getPictures() {
        return pictures;
    }

    @Override
    public String getResolution() {
        return resolution;
    }

    @Override
    public ChannelType getType() {
        return type;
    }

    @Override
    public boolean isThreeD() {
        return isThreeD;
    }

    @Override
    public boolean isAdult() {
        return adult;
    }

    @Override
    public boolean isEntitled() {
        return entitled;
    }

    @Override
    public boolean isNpvrEnabled() {
        return npvrEnabled;
    }

    @Override
    public long getReplayWindow() {
        return replayWindow;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean canReplay() {
        return canReplay;
    }

    @Override
    public boolean hasEpg() {
        return hasEpg;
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
    public String getSubscriptionProductName() {
        return subscriptionProductName;
    }

    /**
     * Used to regenerate the TvChannel Entity.
     */
    public static final Parcelable.Creator<TvChannelEntity> CREATOR = new Parcelable.Creator<TvChannelEntity>() {
        // Rebuilds an entity through the protected Parcel constructor, which reads fields in write
        // order.
        public TvChannelEntity createFromParcel(Parcel in) {
            return new TvChannelEntity(in);
        }

        public TvChannelEntity[] newArray(int size) {
            return new TvChannelEntity[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding a field means adding
     * it at the same position in both methods, or every later value is read from the wrong bytes.
     */
    protected TvChannelEntity(Parcel in) {
        id = in.readString();
        number = in.readInt();
        name = in.readString();
        language = in.readString();
        // Uses Picture's class loader so the elements written by writeList can be recreated.
        pictures = in.readArrayList(Picture.class.getClassLoader());
        resolution = in.readString();
        type = in.readParcelable(ChannelType.class.getClassLoader());
        // Each boolean travels as one byte, converted through CloneUtils in both directions.
        hdEnabled = CloneUtils.byteToBoolean(in.readByte());
        isThreeD = CloneUtils.byteToBoolean(in.readByte());
        adult = CloneUtils.byteToBoolean(in.readByte());
        entitled = CloneUtils.byteToBoolean(in.readByte());
        npvrEnabled = CloneUtils.byteToBoolean(in.readByte());
        replayWindow = in.readLong();
        favorite = CloneUtils.byteToBoolean(in.readByte());
        canReplay = CloneUtils.byteToBoolean(in.readByte());
        hasEpg = CloneUtils.byteToBoolean(in.readByte());
        prePadSeconds = in.readInt();
        postPadSeconds = in.readInt();
        subscriptionProductName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(id);
        dest.writeInt(number);
        dest.writeString(name);
        dest.writeString(language);
        dest.writeList(pictures);
        dest.writeString(resolution);
        dest.writeParcelable(type, flags);
        dest.writeByte(CloneUtils.booleanToByte(hdEnabled));
        dest.writeByte(CloneUtils.booleanToByte(isThreeD));
        dest.writeByte(CloneUtils.booleanToByte(adult));
        dest.writeByte(CloneUtils.booleanToByte(entitled));
        dest.writeByte(CloneUtils.booleanToByte(npvrEnabled));
        dest.writeLong(replayWindow);
        dest.writeByte(CloneUtils.booleanToByte(favorite));
        dest.writeByte(CloneUtils.booleanToByte(canReplay));
        dest.writeByte(CloneUtils.booleanToByte(hasEpg));
        dest.writeInt(prePadSeconds);
        dest.writeInt(postPadSeconds);
        dest.writeString(subscriptionProductName);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }
}
