/*
 * Turns a set of DbEntity descriptions into SQLite tables and reusable write statements. onCreate
 * generates CREATE TABLE and CREATE INDEX SQL from each entity's columns. onOpen caches one INSERT
 * OR REPLACE and one UPDATE string per entity class, which every write method then compiles, so
 * writes depend on the database having been opened, which getWritableDatabase does before each
 * lookup. Any version change, up or down, drops every table and rebuilds it empty. Bulk writes run
 * in a single transaction and report zero on failure, while the related-part insert lets its
 * exception escape. Reads and partial updates are handed to QueryBuilder and UpdateBuilder.
 */
package tv.caldelio.threeready.cache.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.CancellationSignal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tv.caldelio.threeready.api.generic.helper.NumericUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.helper.TimeUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.cache.database.helper.Binder;
import tv.caldelio.threeready.cache.database.helper.QueryBuilder;
import tv.caldelio.threeready.cache.database.helper.UpdateBuilder;

/**
 * This abstract class represents a database. This class provides functionalities for initializing, creating and
 * deleting classes that are representing entities of a db. To make a database, one must extend this class and
 * initialize the entities with the override {@link #getEntities()} method.
 */
public abstract class Database extends SQLiteOpenHelper {
    /**
     * Uses the runtime subclass name, so log lines show which database wrote them.
     */
    private final String TAG = getClass().getCanonicalName();

    /**
     * Both maps are keyed by the entity's runtime class and filled in onOpen. A lookup finds SQL
     * only for a class whose instance is returned by getEntities; otherwise it yields null.
     */
    private final Map<Class<? extends DbEntity>, String> SQL_INSERTS = new HashMap<>();
    private final Map<Class<? extends DbEntity>, String> SQL_UPDATES = new HashMap<>();

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Returns a collection of all entities that are represented in the database instance.
     * @return Collection of all entities of the database instance.
     */
    public abstract Collection<DbEntity<?>> getEntities();

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs each time a connection is configured. Write-ahead logging lets readers proceed
        // while the long transactions of the bulk methods are open.
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in the order getEntities returns them, each followed immediately by
        // its own indexes, so an index never refers to a table that does not exist yet.
        for (DbEntity<?> entity : getEntities()) {
            db.execSQL(buildCreateSql(entity));
            for (DbEntity.Index index : entity.getIndexes()) {
                db.execSQL(buildIndexSql(entity, index));
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is attempted: every table known to getEntities is dropped and recreated, so
        // all cached rows are lost on any version change.
        dropDatabase(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // Rebuilt on every open, after onCreate or onUpgrade have run, so the cached SQL always
        // matches the current getEntities list.
        for (DbEntity<?> entity : getEntities()) {
            SQL_INSERTS.put(entity.getClass(), buildInsertSql(entity));
            SQL_UPDATES.put(entity.getClass(), buildUpdateSql(entity));
        }
    }

    /**
     * Save the given db entity to the database.
     *
     * @param entityClass The entity to save.
     * @param model       The model to save.
     * @param version     The database version to set.
     */
    public <E> long insert(DbEntity<E> entityClass, E model, long version) {
        // The writable database has to be fetched before the map lookup, because the first open
        // runs onOpen, which fills SQL_INSERTS. A new statement is compiled on each call. The
        // result is the row id that executeInsert reports, which is -1 if the insert fails.
        SQLiteDatabase database = getWritableDatabase();
        Binder binder = new Binder(database.compileStatement(SQL_INSERTS.get(entityClass.getClass())));
        entityClass.bindValues(binder, model, version);

        return binder.getStatement().executeInsert();
    }

    /**
     * Save the given db entity with all related parts in a transaction to the database.
     *
     * @param entityClass The entity to save.
     * @param related     List of the related parts to save with the given entity.
     * @param model       The model to save.
     * @param version     The database version to set.
     */
    public <E> long insert(DbEntity<E> entityClass, E model, long version, Map<DbEntity<?>, Collection<?>> related) {
        // The base row is inserted first so that its id, processed, can be passed as modelId to
        // bindRelations for every related row. All of it is one transaction: any exception skips
        // setTransactionSuccessful, endTransaction rolls back every row, and the exception reaches
        // the caller rather than being logged. Each related map key needs its own cached INSERT,
        // found by its class.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();

        long processed = 0;
        try {
            // Save the entity.
            Binder binder = new Binder(database.compileStatement(SQL_INSERTS.get(entityClass.getClass())));
            entityClass.bindValues(binder, model, version);
            processed = binder.getStatement().executeInsert();

            // Save related parts.
            for (Map.Entry<DbEntity<?>, Collection<?>> part : related.entrySet()) {
                long start = System.nanoTime();
                binder = new Binder(database.compileStatement(SQL_INSERTS.get(part.getKey().getClass())));
                int newRows = 0;
                for (Object o : part.getValue()) {
                    // Clearing before each row makes any column that this row leaves unbound NULL,
                    // rather than keeping the previous row's value.
                    binder.clearBindings();
                    ((DbEntity) part.getKey()).bindValues(binder, o, version);
                    // Runs after the related entity's own bindValues, so the base entity can
                    // overwrite the columns that link the related row to the base row it just
                    // inserted.
                    entityClass.bindRelations(binder, model, processed, version, part.getKey(), o);
                    binder.getStatement().executeInsert();

                    ++newRows;
                }
                Log.d(TAG, "Inserted [" + newRows + "/" + part.getValue().size() + "] rows into table [" + part.getKey().getTableName() + "] in [" + TimeUtils.nanoDeltaMillis(start) + "] ms");
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return processed;
    }

    /**
     * Save the given entity collection in a transaction to the database.
     *
     * @param entity The entity to save.
     * @param values The models to save.
     * @param version The database version to set.
     */
    public <E> int bulkInsert(DbEntity<E> entity, Collection<? extends E> values, long version) {
        // A null signal skips every cancellation check.
        return bulkInsert(entity, values, version, null);
    }

    /**
     * Save the given entity collection in a transaction to the database.
     *
     * @param entity The entity to save.
     * @param values The models to save.
     * @param version The database version to set.
     * @param signal Cancellation signal to cancel the operation.
     */
    public <E> int bulkInsert(DbEntity<E> entity, Collection<? extends E> values, long version, CancellationSignal signal) {
        // Any exception, including the OperationCanceledException thrown by throwIfCanceled, is
        // caught and logged. The transaction then rolls back and the method returns 0, so a zero
        // result means either empty input or a failed batch with nothing kept.
        long start = System.nanoTime();

        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();

        int insert = 0;
        try {
            Binder binder = new Binder(database.compileStatement(SQL_INSERTS.get(entity.getClass())));
            for (E o : values) {
                binder.clearBindings();
                if (signal != null) {
                    // Checked before each row is bound. Cancelling partway throws out of the loop
                    // and rolls back the rows already inserted in this transaction.
                    signal.throwIfCanceled();
                }

                entity.bindValues(binder, o, version);
                binder.getStatement().executeInsert();

                ++insert;
            }

            Log.d(TAG, "Inserted [" + insert + "/" + values.size() + "] rows into table [" + entity.getTableName() + "] in [" + TimeUtils.nanoDeltaMillis(start) + "] ms");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            insert = 0;
            Log.e(TAG, "Failed bulk insert", e);
        } finally {
            database.endTransaction();
        }

        return insert;
    }

    /**
     * Save the given entity collection in a transaction to the database.
     * Remove entities with older update time.
     *
     * @param entity      The entity to save.
     * @param values      The models to save.
     * @param version     The database version to set.
     * @param timestamp   Updated version column.
     * @param extraWhere  Any additional condition to append to the where clause.
     * @param whereArgs   The where clause arguments to append to the query condition.
     */
    public <E> int bulkInsertPurge(DbEntity<E> entity, Collection<? extends E> values, long version, DbEntity.Column timestamp,
                                   String extraWhere, String[] whereArgs) {
        return bulkInsertPurge(entity, values, version, timestamp, extraWhere, whereArgs, null);
    }

    /**
     * Save the given entity collection in a transaction to the database.
     * Remove entities with older update time.
     *
     * @param entity      The entity to save.
     * @param values      The models to save.
     * @param version     The database version to set.
     * @param timestamp   Updated version column.
     * @param extraWhere  Any additional condition to append to the where clause.
     * @param whereArgs   The where clause arguments to append to the query condition.
     * @param signal      Cancellation signal to cancel the operation.
     */
    public <E> int bulkInsertPurge(DbEntity<E> entity, Collection<? extends E> values, long version, DbEntity.Column timestamp,
                                   String extraWhere, String[] whereArgs, CancellationSignal signal) {

        // Inserts or replaces every value stamped with version, then deletes the rows whose
        // timestamp column is still below version, all in one transaction. Rows that were not
        // rewritten are therefore purged, which holds only if bindValues writes version into that
        // timestamp column. A failure or cancellation at any point rolls back both steps and
        // returns 0.
        long start = System.nanoTime();

        int rows = 0;
        int purged = 0;

        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            Binder binder = new Binder(database.compileStatement(SQL_INSERTS.get(entity.getClass())));
            for (E value : values) {
                binder.clearBindings();
                if (signal != null) {
                    signal.throwIfCanceled();
                }
                entity.bindValues(binder, value, version);
                binder.getStatement().executeInsert();

                ++rows;
            }

            Log.d(TAG, "Inserted [" + rows + "/" + values.size() + "] rows into table [" + entity.getTableName() + "] in [" + TimeUtils.nanoDeltaMillis(start) + "] ms");

            start = System.nanoTime();
            // With version 42 and extraWhere "type = ?", the clause is the timestamp's prefixed
            // name followed by "< 42 AND type = ?", and whereArgs fill the placeholder. A blank
            // extraWhere leaves only the comparison. Because AND binds tighter than OR, an
            // extraWhere containing OR must bring its own parentheses to narrow the whole purge.
            String where = timestamp.prefixedName() + " < " + version
                    + (StringUtils.isBlank(extraWhere) ? "" : " AND " + extraWhere);
            purged = database.delete(entity.getTableName(), where, whereArgs);
            Log.d(TAG, "Purged [" + purged + "] obsolete rows from table [" + entity.getTableName() + "] in [" + TimeUtils.nanoDeltaMillis(start) + "] ms");

            database.setTransactionSuccessful();
        } catch (Exception e) {
            rows = 0;
            purged = 0;
            Log.e(TAG, "Failed bulk insert and purge in table [" + entity.getTableName() + "]", e);
        } finally {
            database.endTransaction();
        }

        // Inserted and purged counts are added together, so 10 rows written and 3 purged return
        // 13, and the caller cannot tell the two apart.
        return rows + purged;
    }

    /**
     * Query entities of the given db entity class.
     *
     * @param entityClass The class to query.
     * @param <E>         The entity model class.
     * @return Query builder to create a query.
     */
    public <E> QueryBuilder<E> query(DbEntity<E> entityClass) {
        return new QueryBuilder<>(this, entityClass);
    }

    /**
     * Delete rows of the given db entity class.
     *
     * @param entityClass The class to delete.
     * @param where       The where clause expression to limit the delete to a row ID or a set of row ID's.
     * @param whereArgs   The where clause arguments to replace placeholder values in the where expression.
     * @param <E>         The entity model class.
     */
    public <E> int delete(DbEntity<E> entityClass, String where, String... whereArgs) {
        // Runs outside any transaction and returns the number of rows deleted. A null where
        // deletes every row of the table.
        return getWritableDatabase().delete(entityClass.getTableName(), where, whereArgs);
    }

    /**
     * Update builder to update entities with the given db entity class.
     *
     * @param entityClass The class to update.
     * @param <E>         The entity model class.
     */
    public <E> UpdateBuilder<E> update(DbEntity<E> entityClass) {
        return new UpdateBuilder<>(this, entityClass);
    }

    /**
     * Update to update entities with the given db entity class.
     *
     * @param entityClass The class to update.
     * @param values      The value to update.
     * @param <E>         The entity model class.
     */
    public <E> int update(DbEntity<E> entityClass, E values, long version) {
        // The cached UPDATE numbers its placeholders by column position, so the same bindValues
        // used for inserts fills both the SET values and the primary key values in the WHERE
        // clause. Returns the number of rows changed.
        SQLiteDatabase database = getWritableDatabase();
        Binder binder = new Binder(database.compileStatement(SQL_UPDATES.get(entityClass.getClass())));

        entityClass.bindValues(binder, values, version);
        return binder.getStatement().executeUpdateDelete();
    }

    /**
     * Builds the SQL to create the database table for the given entity class.
     *
     * @param entityClass The entity which to build the SQL for.
     * @param <E>         The entity model class.
     * @return The complete SQL query.
     */
    private static <E> String buildCreateSql(DbEntity<E> entityClass) {
        // Columns id (INTEGER, PRIMARY_KEY|NOT_NULL) and title (TEXT) give CREATE TABLE t (id
        // INTEGER PRIMARY KEY NOT NULL,title TEXT), which keeps the rowid because the single key
        // is an integer. With a TEXT key the same SQL ends in WITHOUT ROWID, and two key columns
        // move into a trailing PRIMARY KEY (a,b) clause. SQLite rejects WITHOUT ROWID without a
        // primary key, so every entity needs at least one PRIMARY_KEY column.
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        sql.append(entityClass.getTableName());
        sql.append(" (");

        boolean singlePrimaryKey = false;
        // Kept in a HashSet, so the column order inside a composite PRIMARY KEY clause follows
        // hash order rather than getColumns order.
        Set<DbEntity.Column> primaryKeys = new HashSet<>(2);
        boolean primaryKeyIntegerType = false;
        // Get all the primary key columns.
        for (DbEntity.Column column : entityClass.getColumns()) {
            if (NumericUtils.hasMask(column.constraint(), DbEntity.Column.PRIMARY_KEY)) {
                primaryKeys.add(column);
                if (DbEntity.Column.TYPE_INTEGER == column.dataType()) {
                    primaryKeyIntegerType = true;
                }
            }
        }

        // Decides whether the key is written inline on its column, for exactly one key column, or
        // as a table-level constraint, for more than one.
        if (primaryKeys.size() == 1) {
            singlePrimaryKey = true;
        }

        // Create the table columns.
        String comma = "";
        for (DbEntity.Column column : entityClass.getColumns()) {
            // Column name.
            sql.append(comma);
            comma = ",";
            sql.append(column.name());
            sql.append(" ");

            // Column type.
            switch (column.dataType()) {
                case DbEntity.Column.TYPE_NUMERIC:
                    sql.append("NUMERIC");
                    break;

                case DbEntity.Column.TYPE_REAL:
                    sql.append("REAL");
                    break;

                case DbEntity.Column.TYPE_TEXT:
                    sql.append("TEXT");
                    break;

                case DbEntity.Column.TYPE_BLOB:
                    sql.append("BLOB");
                    break;

                case DbEntity.Column.TYPE_INTEGER:
                    sql.append("INTEGER");
                    break;

                default:
                    // An unknown type code aborts table creation, so onCreate fails for the whole
                    // database.
                    throw new IllegalArgumentException("Unsupported DB column dataType [" + column.dataType() + "]");
            }

            // Column modifiers.
            int constraints = column.constraint();
            if (singlePrimaryKey && NumericUtils.hasMask(constraints, DbEntity.Column.PRIMARY_KEY)) {
                sql.append(" PRIMARY KEY");
            }
            if (NumericUtils.hasMask(constraints, DbEntity.Column.UNIQUE)) {
                sql.append(" UNIQUE");
            }
            // SQLite accepts AUTOINCREMENT only on a single INTEGER PRIMARY KEY column, so this
            // flag is valid only together with that key.
            if (NumericUtils.hasMask(constraints, DbEntity.Column.AUTOINCREMENT)) {
                sql.append(" AUTOINCREMENT");
            }
            if (NumericUtils.hasMask(constraints, DbEntity.Column.NOT_NULL)) {
                sql.append(" NOT NULL");
            }
        }

        // Create the primary key constraints statement.
        if (primaryKeys.size() > 1) {
            sql.append(", PRIMARY KEY (");

            comma = "";
            for (DbEntity.Column key : primaryKeys) {
                sql.append(comma);
                comma = ",";
                sql.append(key.name());
            }
            sql.append(")");

            // A composite primary key is never an alias of the row id.
            primaryKeyIntegerType = false;
        }
        sql.append(")");

        // Keep the row id only when a single integer primary key aliases it.
        if (!primaryKeyIntegerType && !isUnitTest()) {
            sql.append(" WITHOUT ROWID");
        }

        return sql.toString();
    }

    /**
     * True when Build.FINGERPRINT equals "robolectric", which Robolectric's test environment
     * reports. Tables are then created with a rowid even when the rules above would drop it.
     */
    private static boolean isUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    /**
     * Builds the SQL to create an index for the given db entity class.
     *
     * @param entityClass The entity which to build the SQL for.
     * @param index       The index to create.
     * @param <E>         The entity model class.
     * @return The complete SQL query.
     */
    private static <E> String buildIndexSql(DbEntity<E> entityClass, DbEntity.Index index) {
        // An index named idx on columns a and b marked unique gives CREATE UNIQUE INDEX idx ON t
        // (a,b), with the columns in the order the index lists them.
        StringBuilder sql = new StringBuilder("CREATE");
        if (index.isUnique()) {
            sql.append(" UNIQUE");
        }

        sql.append(" INDEX ");
        sql.append(index.name());
        sql.append(" ON ");
        sql.append(entityClass.getTableName());
        sql.append(" (");

        String comma = "";
        for (DbEntity.Column column : index.getColumns()) {
            sql.append(comma);
            comma = ",";
            sql.append(column.name());
        }

        sql.append(")");
        return sql.toString();
    }

    /**
     * Builds the SQL to insert entries in the database table for the given entity class.
     *
     * @param entityClass The entity which to build the SQL for.
     * @param <E>         The entity model class.
     * @return The complete SQL query.
     */
    private static <E> String buildInsertSql(DbEntity<E> entityClass) {
        // Columns a, b and c give INSERT OR REPLACE INTO t (a,b,c) VALUES (?,?,?). The
        // placeholders are positional, so bindValues must bind column i of getColumns at position
        // i starting from 1. REPLACE deletes any row that clashes on a primary key or unique value
        // before inserting, which lets the bulk methods rewrite existing rows instead of failing.
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ");

        sql.append(entityClass.getTableName());
        sql.append(" (");

        StringBuilder values = new StringBuilder();
        String comma = "";
        for (DbEntity.Column column : entityClass.getColumns()) {
            sql.append(comma);
            sql.append(column.name());

            values.append(comma);
            values.append("?");
            comma = ",";
        }

        sql.append(") VALUES (");
        sql.append(values.toString());
        sql.append(")");

        return sql.toString();
    }

    /**
     * Builds the SQL to update entries in the database table for the given entity class.
     *
     * @param entityClass The entity which to build the SQL for.
     * @param <E>         The entity model class.
     * @return The complete SQL query.
     */
    private static <E> String buildUpdateSql(DbEntity<E> entityClass) {
        // Columns id (primary key), name and age give UPDATE t SET name=?2,age=?3 WHERE id=?1.
        // Numbering each placeholder by column position lets the insert-style binding fill both
        // clauses. The WHERE clause is built only from key columns, so an entity needs at least
        // one for the statement to be complete.
        StringBuilder sql = new StringBuilder("UPDATE ");
        StringBuilder keys = new StringBuilder();

        sql.append(entityClass.getTableName());
        sql.append(" SET ");

        String comma = "";
        String and = "";
        int position = 0;
        for (DbEntity.Column column : entityClass.getColumns()) {
            // Incremented before use so positions start at 1, matching SQLite's parameter
            // numbering.
            ++position;
            if (NumericUtils.hasMask(column.constraint(), DbEntity.Column.PRIMARY_KEY)) {
                keys.append(and);
                keys.append(column.name());
                keys.append("=?").append(position);
                and = " AND ";
            } else {
                sql.append(comma);
                sql.append(column.name());
                sql.append("=?").append(position);
                comma = ",";
            }
        }

        sql.append(" WHERE ");
        sql.append(keys);

        return sql.toString();
    }

    /**
     * Deletes all tables from the database.
     *
     * @param db The database where to delete the tables.
     */
    private void dropDatabase(SQLiteDatabase db) {
        // Drops only tables named by the current getEntities. Indexes go with their tables, while
        // a table whose entity is no longer listed stays in the file.
        for (DbEntity<?> entity : getEntities()) {
            String delete = "DROP TABLE IF EXISTS " + entity.getTableName();
            db.execSQL(delete);
        }
    }
}
