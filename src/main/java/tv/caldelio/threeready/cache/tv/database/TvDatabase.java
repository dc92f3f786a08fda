/*
 * Opens the tv.db database at schema version 9 and hands the broadcast and channel entity
 * descriptors to the Database base class.
 */
package tv.caldelio.threeready.cache.tv.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.caldelio.threeready.cache.database.Database;
import tv.caldelio.threeready.cache.database.DbEntity;
import tv.caldelio.threeready.cache.tv.entity.BroadcastEntity;
import tv.caldelio.threeready.cache.tv.entity.TvChannelEntity;

public class TvDatabase extends Database {

    private static final String NAME = "tv.db";
    private static final int VERSION = 9;

    /**
     * Static list shared by every TvDatabase instance. It is filled once at class load, broadcasts
     * first and then channels, and returned as is by getEntities.
     */
    private static final List<DbEntity<?>> entities = new ArrayList<>();

    static {
        entities.add(BroadcastEntity.ENTITY);
        entities.add(TvChannelEntity.ENTITY);
    }

    public TvDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public Collection<DbEntity<?>> getEntities() {
        return entities;
    }
}
