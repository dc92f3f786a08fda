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
     * again keeps its first position but appends another argument.
     */
    private final Map<String, String> setters = new LinkedHashMap<>();
    private final List<String> setterArgs = new ArrayList<>();

    public UpdateBuilder(Database db, DbEntity<E> entity) {
        super(db, entity);
    }

    public UpdateBuilder<E> setExpression(Column column, String expression) {
        setters.put(column.name(), expression);
        return this;
    }

    public UpdateBuilder<E> set(Column column, String arg) {
        setters.put(column.name(), "?");
        setterArgs.add(arg);
        return this;
    }

    public int run() {
        SQLiteDatabase database = db.getWritableDatabase();
        SQLiteStatement statement = database.compileStatement(getSql());
        // Setter arguments come before WHERE arguments, matching their placeholder order in the
        // SQL. This mutates setterArgs, so a second run binds the WHERE arguments twice.
        setterArgs.addAll(Arrays.asList(getSelectionArgs()));
        statement.bindAllArgsAsStrings(setterArgs.toArray(new String[0]));
        return statement.executeUpdateDelete();
    }

    private String getSql() {
        StringBuilder sb = new StringBuilder(25);

        sb.append("UPDATE ").append(entity.getTableName()).append(" SET ");
        String separator = "";
        for (Map.Entry<String, String> setter : setters.entrySet()) {
            sb.append(separator);
            sb.append(setter.getKey()).append('=').append(setter.getValue());
            separator = ",";
        }
        // WHERE is always written, so a builder with no selection produces "WHERE " with nothing
        // after it.
        sb.append(" WHERE ").append(getSelection());

        return sb.toString();
    }
}
