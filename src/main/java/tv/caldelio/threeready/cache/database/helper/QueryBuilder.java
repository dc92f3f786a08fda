/*
 * Builds a SELECT against one entity's table by adding joins, GROUP BY, HAVING, ORDER BY, LIMIT
 * and DISTINCT to the WHERE selection gathered by SqlStatementBuilder. Each setter returns this
 * for chaining; groupBy, having and order add to what earlier calls set and reset on null, while
 * limit and distinct replace their value. run passes every part to SQLiteDatabase.query, takes
 * columns from the entity's projection, and lets the entity map the rows. The FROM text is the
 * entity's table followed by the joins in the order they were added.
 */
package tv.caldelio.threeready.cache.database.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.caldelio.threeready.api.generic.helper.FileUtils;
import tv.caldelio.threeready.cache.database.Database;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.database.DbEntity.Column;

/**
 * Query builder used build a query against the database.
 *
 */
public class QueryBuilder<E> extends SqlStatementBuilder<E, QueryBuilder<E>> {
    /**
     * Join kinds understood by buildJoin; they only choose the keyword written before JOIN.
     */
    private static final int INNER = 1, LEFT = 2;

    private final List<String> joins = new ArrayList<>();
    private String groupBy;
    private String having;
    private String order;
    private String limit;
    private boolean distinct;

    public QueryBuilder(Database db, DbEntity<E> entity) {
        super(db, entity);
    }

    public <G> QueryBuilder<E> innerJoin(DbEntity<G> otherEntity, Column column, Column otherColumn) {
        joins.add(buildJoin(INNER, otherEntity, column, otherColumn));
        return this;
    }

    public <G> QueryBuilder<E> leftJoin(DbEntity<G> otherEntity, Column column, Column otherColumn) {
        joins.add(buildJoin(LEFT, otherEntity, column, otherColumn));
        return this;
    }

    public QueryBuilder<E> groupBy(Column column) {
        return groupBy(column.prefixedName());
    }

    /**
     * Repeated calls build a comma list, so groupBy("a") then groupBy("b") gives "a,b"; passing
     * null drops everything collected so far.
     */
    public QueryBuilder<E> groupBy(String expression) {
        if (expression == null) {
            groupBy = null;
        } else {
            if (groupBy == null) {
                groupBy = expression;
            } else {
                groupBy += "," + expression;
            }
        }
        return this;
    }

    /**
     * Conditions are joined with " AND " with no parentheses added, so a condition containing OR
     * should bring its own parentheses.
     */
    public QueryBuilder<E> having(String having) {
        if (having == null) {
            this.having = null;
        } else {
            if (this.having == null) {
                this.having = having;
            } else {
                this.having += " AND " + having;
            }
        }
        return this;
    }

    public QueryBuilder<E> order(Column column) {
        return order(column.prefixedName(), false);
    }

    public QueryBuilder<E> order(Column column, boolean desc) {
        return order(column.prefixedName(), desc);
    }

    public QueryBuilder<E> order(String column) {
        return order(column, false);
    }

    /**
     * DESC is added to each term, so order("a", true) then order("b") gives "a DESC,b"; null
     * clears the whole ordering.
     */
    public QueryBuilder<E> order(String column, boolean desc) {
        if (column == null) {
            order = null;
        } else {
            if (desc) {
                column += " DESC";
            }
            if (order == null) {
                order = column;
            } else {
                order += ("," + column);
            }
        }
        return this;
    }

    /**
     * The text goes to query unchanged as the LIMIT clause; null means no limit.
     */
    public QueryBuilder<E> limit(String limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder<E> distinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    public List<E> run() {
        return run(null);
    }

    /**
     * cancelSignal may be null, as run() passes; the read uses the readable database.
     */
    public List<E> run(CancellationSignal cancelSignal) {
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(
                    distinct,
                    getFrom(),
                    entity.getProjection(),
                    getSelection(),
                    getSelectionArgs(),
                    groupBy,
                    having,
                    order,
                    limit,
                    cancelSignal);

            // moveToFirst puts the cursor on the first row before fromRows sees it, and a query
            // with no rows returns an immutable empty list instead of calling the entity.
            if (cursor != null && cursor.moveToFirst()) {
                CursorReader cursorReader = new CursorReader(cursor);

                return entity.fromRows(cursorReader);
            }

            return Collections.emptyList();
        } finally {
            // The cursor is closed in finally even when fromRows throws, so the returned entities
            // cannot keep reading from it.
            FileUtils.closeSafe(cursor);
        }
    }

    private static String[] columnsProjection(Column[] columns) {
        String[] projection = new String[columns.length];
        for (int i = 0; i < columns.length; ++i) {
            projection[i] = columns[i].prefixedName();
        }
        return projection;
    }

    /**
     * Writes "<KIND> JOIN <other table> ON (<column>=<otherColumn>)"; a joinType other than INNER
     * or LEFT writes a plain JOIN.
     */
    private static <G> String buildJoin(int joinType, DbEntity<G> otherEntity, Column column, Column otherColumn) {
        StringBuilder sb = new StringBuilder();
        switch (joinType) {
            case INNER:
                sb.append("INNER ");
                break;
            case LEFT:
                sb.append("LEFT ");
                break;
            default:
                break;
        }
        sb.append("JOIN ").append(otherEntity.getTableName()).append(" ON (");
        sb.append(column.prefixedName()).append('=').append(otherColumn.prefixedName());
        return sb.append(')').toString();
    }

    private String getFrom() {
        StringBuilder sb = new StringBuilder();
        sb.append(entity.getTableName());
        for (String join : joins) {
            sb.append(' ').append(join);
        }
        return sb.toString();
    }
}
