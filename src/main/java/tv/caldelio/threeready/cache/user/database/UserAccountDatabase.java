/*
 * Declares the on-device database that holds the user's session, bookmarks and search history. It
 * passes a fixed file name and schema version to the Database base class, and hands over the three
 * entity descriptors through getEntities().
 */
package tv.caldelio.threeready.cache.user.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.caldelio.threeready.cache.database.Database;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.user.entity.BookmarkEntity;
import tv.caldelio.threeready.cache.user.entity.SearchEntry;
import tv.caldelio.threeready.cache.user.entity.SessionEntity;

/**
 * Database for storing the user session info, bookmark data and search history.
 */
public class UserAccountDatabase extends Database {
    private static final int VERSION = 4;
    private static final String NAME = "user_account.db";

    /**
     * Filled once, in the static block, with the ENTITY descriptor of each table. getEntities
     * returns this same static list to every caller, so a change made to it would be seen by every
     * database instance.
     */
    private static final List<DbEntity<?>> entities = new ArrayList<>();

    static {
        entities.add(SessionEntity.ENTITY);
        entities.add(BookmarkEntity.ENTITY);
        entities.add(SearchEntry.ENTITY);
    }

    public UserAccountDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public Collection<DbEntity<?>> getEntities() {
        return entities;
    }
}
