/*
 * Describes one SQLite table to Database: its name, columns and indexes, how a model is bound into
 * the generated INSERT OR REPLACE and UPDATE statements, and how it is read back from a cursor
 * row. Database walks getColumns in order both to write the SQL and to number its placeholders, so
 * bindValues must bind each column at its 1-based position in that array. Column constraints are
 * bit flags that combine with |, so PRIMARY_KEY | NOT_NULL is 3, while the type codes are plain
 * values and a column carries exactly one. bindRelations is called only while Database inserts
 * related parts, after each related row's own values are bound.
 */
package tv.caldelio.threeready.cache.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldelio.threeready.cache.database.helper.Binder;
import tv.caldelio.threeready.cache.database.helper.CursorReader;

/**
 * Represents a class that is part of a database and it holds all the necessary information of a class,
 * that its part of a database. This includes column names, attributes like unique, primary key and not null,
 * and related parts.
 */
public interface DbEntity<E> {

    /**
     * Get the projection to include all columns into a query.
     *
     * @return The projection with all columns which should be included in a query.
     */
    default String[] getProjection() {
        // Lists each column's prefixedName in getColumns order, so position i of the projection is
        // column i of the entity. Code that reads query results by position must follow that same
        // order.
        return getPrefixedNames(Arrays.asList(getColumns()));
    }

    /**
     * @param entity Columns to convert to prefixed string names.
     * @return Array of the prefixed names of the given columns.
     */
    default String[] getPrefixedNames(List<Column> entity) {
        String[] projection = new String[entity.size()];
        for (int i = 0; i < entity.size(); ++i) {
            // Copies the names in list order, and an empty list yields an empty array.
            projection[i] = entity.get(i).prefixedName();
        }

        return projection;
    }

    /**
     * Reads the models from the current and all following rows of the cursor.
     *
     * @return A list of the models read from the cursor.
     */
    default List<E> fromRows(CursorReader c) {
        // Reads from the cursor's current position until moveToNext returns false. Because the
        // do-while reads before it moves, the cursor must already sit on a valid row when this is
        // called, and an empty result has to be checked by the caller first. Capacity comes from
        // c.getCount() even when reading starts partway through.
        List<E> out = new ArrayList<>(c.getCount());
        do {
            out.add(fromRow(c));
        } while (c.moveToNext());

        return out;
    }

    /**
     * Get the table name of the entity in the database.
     *
     * @return The table name of the entity.
     */
    String getTableName();

    /**
     * Columns of the database table.
     *
     * @return Returns all database columns that exist in the entity.
     */
    Column[] getColumns();

    /**
     * Indexes of the database table.
     *
     * @return Returns all required database indexes of the entity.
     */
    Index[] getIndexes();

    /**
     * Bind the database values of the given object.
     *
     * @param binder A helper to bind values to the prepared sqlStatement.
     * @param values The object to bind.
     * @param time   The entity update timestamp.
     */
    void bindValues(Binder binder, E values, long time);

    /**
     * Invoked for each related part inserted together with a base entity, after the related part's own values
     * were bound. This method can be overridden to bind values which link the related part to the base entity.
     *
     * @param binder       A helper to bind values to a prepared sqlStatement.
     * @param model        The base entity used for the current entity model.
     * @param modelId      The id of the inserted base entity.
     * @param updateTime   Update timestamp.
     * @param relatedClass Related entity class
     * @param related      Model to create the related part.
     */
    default void bindRelations(Binder binder, E model, long modelId, long updateTime, DbEntity<?> relatedClass, Object related) {

    }

    /**
     * Returns the corresponding model from the database cursor.
     *
     * @param cursor The cursor to read the data from.
     * @return The model from the cursor.
     */
    E fromRow(CursorReader cursor);

    /**
     * Represents a column of an entity.
     * Contains information about the column such as name, type and constraints.
     */
    interface Column {
        /**
         * Used to represent a primary key column. This constraint must be used on at least one column.
         */
        int PRIMARY_KEY = 1;
        /**
         * Used to represent a not allow null column. This constraint is optional.
         */
        int NOT_NULL = 1 << 1;
        /**
         * Used to represent a unique column. This constraint is optional.
         */
        int UNIQUE = 1 << 2;
        /**
         * Used to represent an autoincrement column. This constraint is optional.
         */
        int AUTOINCREMENT = 1 << 3;

        /**
         * Used to represent a column with INTEGER type.
         * The value is a signed integer, stored in 0, 1, 2, 3, 4, 5, 6, or 8 bytes depending on the magnitude of the value.
         */
        int TYPE_INTEGER = 1;
        /**
         * Used to represent a column with TEXT type.
         * The value is a text string, stored using the database encoding (UTF-8, UTF-16BE or UTF-16LE).
         */
        int TYPE_TEXT = 2;
        /**
         * Used to represent a column with BLOB type.
         * The value is a blob of data, stored exactly as it was input.
         */
        int TYPE_BLOB = 3;
        /**
         * Used to represent a column with REAL type.
         * The value is a floating point value, stored as an 8-byte IEEE floating point number.
         */
        int TYPE_REAL = 4;
        /**
         * Used to represent a column with NUMERIC type.
         * A column with affinity NUMERIC may contain values using all five storage classes.
         */
        int TYPE_NUMERIC = 5;

        /**
         * The name of the column in the database.
         *
         * @return The name of the column in the database table.
         */
        String name();

        /**
         * @return The prefixed name of the column.
         */
        String prefixedName();

        /**
         * @return The table column index.
         */
        int ordinal();

        /**
         * Column constraint. One or multiple values of {@link #PRIMARY_KEY, #NOT_NULL ...}.
         */
        int constraint();

        /**
         * Column database type. One of {@link #TYPE_INTEGER, #TYPE_NUMERIC ...}.
         */
        int dataType();
    }

    /**
     * Represents a database index of an entity.
     */
    interface Index{
        /**
         * @return Column names to create the index on.
         */
        Column[] getColumns();

        /**
         * Index name to refer to the index in the database.
         */
        String name();

        /**
         * @return True to create a unique index false otherwise.
         */
        boolean isUnique();
    }
}
