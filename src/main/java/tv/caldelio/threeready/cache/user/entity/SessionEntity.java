/*
 * Describes the session table and converts between Session models and its rows. The shared ENTITY
 * supplies the table name, four columns and no indexes, while instances built by fromRow carry a
 * session id and an expiration. bindValues writes the model's id and expiration plus the caller's
 * since value; it does not bind the id column.
 */
package tv.caldelio.threeready.cache.user.entity;

import tv.caldelio.threeready.api.user.account.model.Session;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.database.helper.Binder;
import tv.caldelio.threeready.cache.database.helper.CursorReader;

/**
 * The entity class which represents a session related things.
 */
public class SessionEntity implements Session, DbEntity<Session> {
    static final String TABLE_NAME = "session";

    /**
     * Created with the implicit constructor, so it holds a null sessionId and zero expiration.
     */
    public static final SessionEntity ENTITY = new SessionEntity();

    private String sessionId;
    private int expiration;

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
    public void bindValues(Binder binder, Session model, long since) {
        binder.bind(Column.sessionId, model.getSessionId());
        binder.bind(Column.expiration, model.getExpiration());
        binder.bind(Column.since, since);
    }

    @Override
    public Session fromRow(CursorReader reader) {
        SessionEntity sessionEntity = new SessionEntity();

        // Reads by column index taken from the enum ordinal (sessionId is 1, expiration is 2). The
        // cursor's columns must therefore come in Column order with id at 0, and reordering the
        // constants changes which value is read.
        sessionEntity.sessionId = reader.getString(Column.sessionId.ordinal());
        sessionEntity.expiration = reader.getInt(Column.expiration.ordinal());

        return sessionEntity;
    }

    @Override
    public int getExpiration() {
        return expiration;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public enum Column implements DbEntity.Column {
        id(1, 11),
        sessionId(2, 0),
        expiration(1, 0),
        since(1, 2);

        private final int dataType;
        private final int constraint;
        private final String prefixedName;

        Column(int dataType, int constraint) {
            this.dataType = dataType;
            this.constraint = constraint;
            // Built once per constant, e.g. "session.sessionId".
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
