/*
 * Maps search history entries to the search_history table. The shared ENTITY describes the table's
 * two columns and no indexes. bindValues writes a SearchTerm's timestamp and text into a Binder,
 * and fromRow rebuilds a new SearchTerm from a CursorReader. Instances made with the public
 * constructor carry only their own timestamp and text.
 */
package tv.caldelio.threeready.cache.user.entity;

import tv.caldelio.threeready.api.search.model.SearchTerm;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.database.helper.Binder;
import tv.caldelio.threeready.cache.database.helper.CursorReader;

/**
 * Entity class to the local sqlite database for holding search history information.
 */
public class SearchEntry implements DbEntity<SearchTerm> {
    static final String TABLE_NAME = "search_history";

    public static final SearchEntry ENTITY = new SearchEntry();

    /**
     * Boxed, so getTimestamp unboxes it on return and throws NullPointerException when it is null,
     * as it is on ENTITY.
     */
    private Long timestamp;
    private String text;

    private SearchEntry() {
        // Allow instantiation only inside the class
    }

    public SearchEntry(Long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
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
    public void bindValues(Binder binder, SearchTerm searchTerm, long since) {
        // Only these two columns are bound; the since argument is not used for this table.
        binder.bind(Column.timestamp, searchTerm.getTimestamp());
        binder.bind(Column.text, searchTerm.getText());
    }

    @Override
    public SearchTerm fromRow(CursorReader reader) {
        // Returns the API SearchTerm type rather than a SearchEntry, so history rows come back as
        // plain model objects.
        return new SearchTerm(reader.getLong(Column.timestamp), reader.getString(Column.text));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public enum Column implements DbEntity.Column {
        timestamp(2, 3),
        text(2, 0);

        private final int dataType;
        private final int constraint;
        private final String prefixedName;

        Column(int dataType, int constraint) {
            this.dataType = dataType;
            this.constraint = constraint;
            // Built once per constant, e.g. "search_history.text".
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
