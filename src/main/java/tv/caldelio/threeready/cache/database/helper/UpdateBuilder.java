/*
 * Builds and runs an UPDATE on the entity's table: set and setExpression record column
 * assignments, the inherited where calls add the selection, and run compiles the SQL, binds every
 * argument as a string and returns the number of changed rows. In the SQL, the SET placeholders
 * come before the WHERE placeholders, which is why the selection arguments are appended after the
 * setter arguments.
 */
package tv.caldelio.threeready.cache.database.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.caldelio.threeready.cache.database.Database;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.database.DbEntity.Column;

/**
 * Class used update the entities in the database.
 *
 */
public class UpdateBuilder<E> extends SqlStatementBuilder<E, UpdateBuilder<E>> {
    /**
     * Insertion order is kept so the "?" setters line up with setterArgs; setting the same column
     * again moves it to the end and replaces its argument.
     */
    private final Map<String, String> setters = new LinkedHashMap<>();
    /**
     * Holds one argument for each "?" setter, in setter order.
     */
    private final List<String> setterArgs = new ArrayList<>();

    public UpdateBuilder(Database db, DbEntity<E> entity) {
        super(db, entity);
    }

    /**
     * The expression is written into SQL as is and takes no argument; if the column had a "?"
     * setter, its argument is removed.
     */
    public UpdateBuilder<E> setExpression(Column column, String expression) {
        removeSetter(column.name());
        setters.put(column.name(), expression);
        return this;
    }

    public UpdateBuilder<E> set(Column column, String arg) {
        removeSetter(column.name());
        setters.put(column.name(), "?");
        setterArgs.add(arg);
        return this;
    }

    /**
     * index counts only the "?" setters ahead of the match, which is that setter's position in
     * setterArgs: with A=?, B=expr, C=? and arguments [a, c], removing C reaches index 1 and
     * removes c.
     */
    private void removeSetter(String name) {
        int index = 0;
        for (Map.Entry<String, String> setter : setters.entrySet()) {
            if (setter.getKey().equals(name)) {
                if ("?".equals(setter.getValue())) {
                    setterArgs.remove(index);
                }
                // The method returns right after the map changes, so the loop never goes on with
                // that iterator.
                setters.remove(name);
                return;
            }
            if ("?".equals(setter.getValue())) {
                index++;
            }
        }
    }

    public int run() {
        SQLiteDatabase database = db.getWritableDatabase();
        SQLiteStatement statement = database.compileStatement(getSql());
        setterArgs.addAll(Arrays.asList(getSelectionArgs()));
        statement.bindAllArgsAsStrings(setterArgs.toArray(new String[0]));
        // The return value is the number of rows executeUpdateDelete changed.
        return statement.executeUpdateDelete();
    }

    private String getSql() {
        StringBuilder sb = new StringBuilder(25);

        // Setters are keyed by column name, so the SQL reads like "UPDATE t SET A=?,B=expr WHERE
        // (x=?)".
        sb.append("UPDATE ").append(entity.getTableName()).append(" SET ");
        String separator = "";
        for (Map.Entry<String, String> setter : setters.entrySet()) {
            sb.append(separator);
            sb.append(setter.getKey()).append('=').append(setter.getValue());
            separator = ",";
        }
        // WHERE is only written when there is a selection, so a builder with no selection updates
        // every row.
        String selection = getSelection() == null ? "" : getSelection().toString();
        if (!selection.isEmpty()) {
            sb.append(" WHERE ").append(selection);
        }

        return sb.toString();
    }
}
