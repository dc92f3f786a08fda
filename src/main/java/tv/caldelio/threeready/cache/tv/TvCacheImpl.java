/*
 * Serves reads and writes of TV channels and broadcasts from a TvDatabase opened when the object
 * is built. Reads build fluent queries on the ENTITY descriptors. Each broadcast query inner-joins
 * the channel table on channel id, so rows carry the channel columns BroadcastEntity reads, and
 * broadcasts whose channel is not stored are dropped. Writes stamp the batch with the current time
 * and pass it to bulkInsertPurge. The affected count is then handed to ChangeNotifier under the
 * channel or broadcast URI. Start and end are compared against System.currentTimeMillis, so they
 * are epoch milliseconds.
 */
package tv.caldelio.threeready.cache.tv;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.tv.TvCache;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.cache.tv.database.TvDatabase;
import tv.caldelio.threeready.cache.tv.entity.BroadcastEntity;
import tv.caldelio.threeready.cache.tv.entity.TvChannelEntity;

public class TvCacheImpl implements TvCache {

    private final TvDatabase database;

    public TvCacheImpl(Context context) {
        database = new TvDatabase(context);
    }

    @Override
    public List<TvChannel> getChannels() {
        return database.query(TvChannelEntity.ENTITY)
                .run();
    }

    @Override
    public List<TvChannel> getChannelsSortedByNumber() {
        return database.query(TvChannelEntity.ENTITY)
                .order(TvChannelEntity.Column.number, false)
                .run();
    }

    @Override
    public void persistChannels(Collection<? extends TvChannel> channels) {
        // Null or empty input returns before touching the database, so no timestamp is taken and
        // no change notification is sent.
        if (channels == null || channels.isEmpty()) {
            return;
        }

        long since = System.currentTimeMillis();
        // One since value is used for the whole batch, together with the column that stores it.
        // The returned count is what observers of channelUri receive.
        int affected = database.bulkInsertPurge(TvChannelEntity.ENTITY, channels, since, TvChannelEntity.Column.since, null, null);
        ChangeNotifier.notify(ChangeNotifier.channelUri(), affected);
    }

    @Override
    public void clearChannels() {
        database.delete(TvChannelEntity.ENTITY, null);
    }

    @Override
    public void clearBroadcasts() {
        database.delete(BroadcastEntity.ENTITY, null);
    }

    @Override
    public TvChannel getChannelById(String channelId) {
        List<TvChannel> channels = database.query(TvChannelEntity.ENTITY)
                .where(TvChannelEntity.Column.id).eq(channelId)
                .run();
        // Returns the first match, or null when no channel has that id.
        return channels.size() > 0 ? channels.get(0) : null;
    }

    @Override
    public List<Broadcast> getBroadcasts(long from, long to) {
        // Selects broadcasts overlapping from to to: start below to and end above from. With from
        // 100 and to 200, one running 50 to 150 matches. One running 200 to 300 does not, because
        // its start is not below to. Results come back ordered by start.
        return database.query(BroadcastEntity.ENTITY)
                .innerJoin(TvChannelEntity.ENTITY, BroadcastEntity.Column.channelId, TvChannelEntity.Column.id)
                .where(BroadcastEntity.Column.start).lt(to)
                .where(BroadcastEntity.Column.end).gt(from)
                .order(BroadcastEntity.Column.start)
                .run();
    }

    @Override
    public List<Broadcast> getNowBroadcasts() {
        // Keeps broadcasts airing at this moment, with start before now and end after now, and
        // groups by channel id so each channel yields one row. A broadcast ending exactly now is
        // excluded because the end test is strict.
        return database.query(BroadcastEntity.ENTITY)
                .innerJoin(TvChannelEntity.ENTITY, BroadcastEntity.Column.channelId, TvChannelEntity.Column.id)
                .where(BroadcastEntity.Column.start).lt(System.currentTimeMillis())
                .where(BroadcastEntity.Column.end).gt(System.currentTimeMillis())
                .groupBy(BroadcastEntity.Column.channelId)
                .run();
    }

    @Override
    public List<Broadcast> getNextBroadcasts() {
        // Takes broadcasts starting after now, grouped per channel. The having clause compares the
        // table-qualified start column with MIN of that column, keeping a group whose start equals
        // that channel's smallest upcoming start.
        return database.query(BroadcastEntity.ENTITY)
                .innerJoin(TvChannelEntity.ENTITY, BroadcastEntity.Column.channelId, TvChannelEntity.Column.id)
                .where(BroadcastEntity.Column.start).gt(System.currentTimeMillis())
                .groupBy(BroadcastEntity.Column.channelId)
                .having(BroadcastEntity.Column.start.prefixedName() + " = MIN(" + BroadcastEntity.Column.start.prefixedName() + ")")
                .run();
    }

    @Override
    public Broadcast getBroadcast(String channelId, long time) {
        // Finds the broadcast on one channel whose start and end strictly enclose time, earliest
        // first, capped at one row by a string limit.
        List<Broadcast> broadcasts = database.query(BroadcastEntity.ENTITY)
                .innerJoin(TvChannelEntity.ENTITY, BroadcastEntity.Column.channelId, TvChannelEntity.Column.id)
                .where(BroadcastEntity.Column.channelId).eq(channelId)
                .where(BroadcastEntity.Column.start).lt(time)
                .where(BroadcastEntity.Column.end).gt(time)
                .order(BroadcastEntity.Column.start)
                .limit("1")
                .run();
        // Null signals that nothing on that channel covers the given time.
        return broadcasts.size() > 0 ? broadcasts.get(0) : null;
    }

    @Override
    public List<Broadcast> getChannelIntervalBroadcasts(long from, long to, String... channelId) {
        List<Broadcast> broadcasts = database.query(BroadcastEntity.ENTITY)
                .innerJoin(TvChannelEntity.ENTITY, BroadcastEntity.Column.channelId, TvChannelEntity.Column.id)
                .where(BroadcastEntity.Column.channelId).in(channelId)
                .where(BroadcastEntity.Column.start).lt(to)
                .where(BroadcastEntity.Column.end).gt(from)
                .order(BroadcastEntity.Column.start)
                .run();
        // Unlike getBroadcasts, an empty result becomes null here, so callers must check for null
        // rather than for an empty list.
        return broadcasts.size() > 0 ? broadcasts : null;
    }

    @Override
    public void persistBroadcasts(Collection<? extends Broadcast> broadcasts) {
        if (broadcasts == null || broadcasts.isEmpty()) {
            return;
        }

        long since = System.currentTimeMillis();
        // Same guard, batch stamping and count-based notification as persistChannels, but under
        // broadcastUri.
        int affected = database.bulkInsertPurge(BroadcastEntity.ENTITY, broadcasts, since, BroadcastEntity.Column.since, null, null);
        ChangeNotifier.notify(ChangeNotifier.broadcastUri(), affected);
    }
}
