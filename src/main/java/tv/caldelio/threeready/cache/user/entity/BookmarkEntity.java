/*
 * Serves two roles for bookmarks. The shared ENTITY instance describes the bookmarks table (its
 * name, six columns and no indexes) and converts between Bookmark models and rows, while other
 * instances are Bookmark values themselves. bindValues writes a model's fields, plus a since value
 * the caller supplies, into a Binder. fromRow builds a fresh instance from a CursorReader. The
 * Column enum gives each column its table-prefixed name and two numeric descriptors.
 */
package tv.caldelio.threeready.cache.user.entity;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.database.helper.Binder;
import tv.caldelio.threeready.cache.database.helper.CursorReader;

/**
 * Entity class to the local sqlite database for holding bookmark information.
 */
public class BookmarkEntity implements Bookmark, DbEntity<Bookmark> {
    static final String TABLE_NAME = "bookmarks";

    /**
     * Descriptor used by the database; it holds no bookmark data, so its getters return null and
     * zero.
     */
    public static final BookmarkEntity ENTITY = new BookmarkEntity();

    private String itemId;
    private PlaybackType playbackType;
    private long duration;
    private long position;
    private long timestamp;

    private BookmarkEntity() {
        // Allow instantiation only inside the class
    }

    /**
     * Creates a new bookmark whose duration, position and timestamp start at zero. updatePosition
     * sets position and duration; only fromRow sets timestamp.
     */
    public BookmarkEntity(String contentItemId, PlaybackType playbackType) {
        this.itemId = contentItemId;
        this.playbackType = playbackType;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Column[] getColumns() {
        return Column.values();
    }

    @Override
    public Index[] getIndexes() {
        return new DbEntity.Index[0];
    }

    @Override
    public void bindValues(Binder binder, Bookmark bookmark, long since) {
        binder.bind(Column.itemId, bookmark.getContentItemId());
        binder.bindEnum(Column.type, bookmark.getPlaybackType());
        binder.bind(Column.duration, bookmark.getDuration());
        binder.bind(Column.position, bookmark.getPosition());
        binder.bind(Column.timestamp, bookmark.getTimestamp());
        // since is not part of the Bookmark model: it comes in with each call, is stored in its
        // own column and is not read back by fromRow.
        binder.bind(Column.since, since);
    }

    @Override
    public Bookmark fromRow(CursorReader reader) {
        BookmarkEntity bookmark = new BookmarkEntity();
        bookmark.itemId = reader.getString(Column.itemId);
        bookmark.duration = reader.getLong(Column.duration);
        bookmark.position = reader.getLong(Column.position);
        bookmark.timestamp = reader.getLong(Column.timestamp);
        bookmark.playbackType = reader.getEnum(PlaybackType.class, Column.type);
        return bookmark;
    }

    @Override
    public boolean isAutoUpdate() {
        return false;
    }

    @Override
    public String getContentItemId() {
        return itemId;
    }

    @Override
    public PlaybackType getPlaybackType() {
        return playbackType;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void updatePosition(long position, long duration) {
        // Overwrites both values in place and leaves timestamp unchanged.
        this.position = position;
        this.duration = duration;
    }

    public enum Column implements DbEntity.Column {
        itemId(2, 3),
        type(2, 1),
        duration(1, 0),
        position(1, 0),
        timestamp(1, 0),
        since(1, 2);

        private final int dataType;
        private final int constraint;
        private final String prefixedName;

        Column(int dataType, int constraint) {
            this.dataType = dataType;
            this.constraint = constraint;
            // Built once per constant, e.g. "bookmarks.itemId", so table-qualified column
            // references need no string building each time they are used.
            this.prefixedName = TABLE_NAME + '.' + name();
        }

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
    }
}
