package tv.caldelio.threeready.cache.database.helper;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.cache.database.DbEntity.Column;

/**
 * Class used to bind the values to a database statement.
 *
 */
public class Binder {

    /**
     * Every bind goes through columnIndex, so the statement's placeholders must follow the Column
     * enum's declaration order.
     */
    private final SQLiteStatement statement;

    public Binder(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(Column column) {
        statement.bindNull(columnIndex(column));
    }

    public void bind(Column column, Long value) {
        if (value == null) {
            bindNull(column);
        } else {
            // Unboxes into the primitive overload, so a present value is stored as an INTEGER.
            bind(column, value.longValue());
        }
    }

    public void bind(Column column, long value) {
        statement.bindLong(columnIndex(column), value);
    }

    public void bind(Column column, Integer value) {
        if (value == null) {
            bindNull(column);
        } else {
            // An int widens into the long overload, so Integer values are stored with bindLong.
            bind(column, value.intValue());
        }
    }

    public void bind(Column column, Boolean value) {
        if (value == null) {
            bindNull(column);
        } else {
            bind(column, value.booleanValue());
        }
    }

    public void bind(Column column, boolean value) {
        // Stored as 1 or 0; CursorReader.getBoolean reads any value above zero as true.
        bind(column, value ? 1L : 0L);
    }

    public void bind(Column column, double value) {
        statement.bindDouble(columnIndex(column), value);
    }

    public void bind(Column column, String value) {
        if (value == null) {
            bindNull(column);
        } else {
            statement.bindString(columnIndex(column), value);
        }
    }

    /**
     * Unlike the other overloads, null is not routed through bindNull here but is passed on to
     * bindBlob.
     */
    public void bind(Column column, byte[] value) {
        statement.bindBlob(columnIndex(column), value);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    /**
     * Binds by position starting at 1, independent of the Column ordinals used by the other
     * methods.
     */
    public void bindAllArgsAsStrings(String[] args) {
        statement.bindAllArgsAsStrings(args);
    }

    public SQLiteStatement getStatement() {
        return statement;
    }

    /**
     * Helper method used to store an enum value to the database.
     * @param column    The column into which the enum should be stored.
     * @param value     The enum value to store.
     * @param <E>       The Enum type to store.
     */
    public <E extends Enum<E>> void bindEnum(Column column, E value) {
        if (value == null) {
            bindNull(column);
        } else {
            // Stores the constant's name, so renaming an enum constant breaks reading rows already
            // stored with the old name.
            bind(column, value.name());
        }
    }

    /**
     * Helper method used to store a list of strings to the database.
     * @param column    The column into which the list should be stored.
     * @param values    List of values to store.
     */
    public void bindStringList(Column column, List<String> values) {
        if (values == null) {
            bindNull(column);
        } else {
            // Comma-joined, so a value containing a comma comes back split in two by
            // CursorReader.getStringList.
            bind(column, StringUtils.join(",", "", values.toArray(new String[0])));
        }
    }


    /**
     * Helper method used to store a list of Pictures.
     * @param pictureUrls    The column into which the list of picture urls should be stored.
     * @param pictureDetails The column into which the list of picture details, e.g. T(type)_W(width)_H(height) should be stored.
     * @param pictures       List of pictures to store.
     */
    public void bindPictureList(Column pictureUrls, Column pictureDetails, List<Picture> pictures) {
        // Both columns are nulled together; CursorReader returns an empty list if either one is
        // null.
        if (pictures == null) {
            bindNull(pictureUrls);
            bindNull(pictureDetails);
        } else {
            List<String> urlsArray = new ArrayList<>(pictures.size());
            List<String> detailsArray = new ArrayList<>(pictures.size());
            for (Picture tmp : pictures) {
                urlsArray.add(tmp.getUrl());
                List<String> detailList = new ArrayList<>();
                if (tmp.getType() != null) {
                    // Each part is written as letter(value) and joined with "_", e.g. type
                    // "poster", width 300, no height gives "T(poster)_W(300)".
                    detailList.add(String.format("T(%s)", tmp.getType()));
                }

                if (tmp.getWidth() != null) {
                    detailList.add(String.format("W(%s)", tmp.getWidth()));
                }

                if (tmp.getHeight() != null) {
                    detailList.add(String.format("H(%s)", tmp.getHeight()));
                }
                // A picture with no type, width or height adds an empty entry, which keeps the
                // details aligned with the URLs by position.
                detailsArray.add(TextUtils.join("_", detailList));
            }

            // URL and detail entries share their index, so the two columns must always be written
            // from the same list.
            bind(pictureUrls, TextUtils.join(",", urlsArray));
            bind(pictureDetails, TextUtils.join(",", detailsArray));
        }
    }

    /**
     * Statement parameters are 1-based, so the first declared column binds to placeholder 1.
     */
    private static int columnIndex(Column column) {
        return column.ordinal() + 1;
    }
}
