/*
 * Drives the vertical list of the programme guide, where each row is a horizontal RecyclerView of
 * one channel's broadcasts. Rows share one recycled-view pool, get their inner adapter from the
 * overridable programsCreator and, on bind, scroll to the broadcast at the current time read from
 * the EpgStateHolder. update(broadcasts, channelPosition) merges a newly loaded page into a
 * channel's list, dropping duplicates by event id and tidying LoadingBroadcast placeholders, and
 * loadRequired tells the caller whether the visible window still lacks data. setEpgStateHolder
 * must be called before rows are bound.
 */
package tv.caldelio.threeready.ui.epg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.LoadingBroadcast;
import tv.caldelio.threeready.api.tv.model.NoDataBroadcast;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.listener.RecyclerItemClickListener;
import tv.caldelio.threeready.ui.epg.observable.EpgStateHolder;
import tv.caldelio.threeready.ui.epg.observable.RecyclerViewObservable;
import tv.caldelio.threeready.ui.epg.utils.Utils;
import tv.caldelio.threeready.ui.epg.view.EPGView;
import tv.caldelio.threeready.ui.generic.Navigator;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> {
    private static final String TAG = "tv.caldelio.threeready.ui.epg.adapter.EpgAdapter";

    private final Navigator navigator = Components.get(Navigator.class);
    /**
     * One list per channel row, in row order; update edits these lists in place.
     */
    protected List<List<Broadcast>> channelsList = new ArrayList<>();
    /**
     * Shared by every row's inner RecyclerView so broadcast views can move between channels;
     * onCreateViewHolder attaches it.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    private EpgStateHolder epgStateHolder;

    public EpgAdapter() {
        super();
        // Caps the shared pool at 20 views for the view type keyed by this layout id.
        recycledViewPool.setMaxRecycledViews(R.layout.epg_brodcast_layout, 20);
    }

    public void update(List<List<Broadcast>> broadcasts) {
        // Replaces the contents of the same list object without notifying the RecyclerView; add
        // and clear behave the same way.
        channelsList.clear();
        channelsList.addAll(broadcasts);
    }

    public void update(List<Broadcast> broadcasts, int channelPosition) {
        // Merge steps: skip if nothing is new, find where the page belongs, strip entries the page
        // repeats, insert the page, then drop placeholders it made obsolete. broadcasts must be
        // non-empty unless the check below returns early, because later steps read its first
        // element.
        List<Broadcast> tvPrograms = channelsList.get(channelPosition);
        // we shouldn't modify if the tvPrograms is contained already, unless is only contains 1 (the progressbar) element
        if (containsAll(tvPrograms, broadcasts) && tvPrograms.size() > 1) {
            return;
        }

        // head is a view over tvPrograms, so removing from it also removes from tvPrograms. Its
        // size is read before tvPrograms is changed directly, which would make the view unusable.
        // Example: from = 3 with one duplicate among the first three entries gives from = 2.
        int from = findPosition(broadcasts, tvPrograms);
        List<Broadcast> head = tvPrograms.subList(0, from);
        removeExisting(broadcasts, head);
        from = head.size();
        removeExisting(broadcasts, tvPrograms);
        // if first element is a loading program, means we are looking to the past.
        // the past data must be added before the position
        int index = Math.min(tvPrograms.size(), from + (broadcasts.get(0) instanceof LoadingBroadcast ? 1 : 0));
        tvPrograms.addAll(index, broadcasts);
        adjustLoadingBroadcasts(broadcasts, tvPrograms, index);
    }

    /**
     * Called with the existing list first and the new page second. Returns true when every
     * non-loading page entry has an existing entry with the same non-null event id, so an empty or
     * all-loading page also returns true.
     */
    private boolean containsAll(List<Broadcast> broadcasts, List<Broadcast> tvPrograms) {
        for (Broadcast broadcast : tvPrograms) {
            boolean isContained =  false;
            if (broadcast instanceof LoadingBroadcast) {
                continue;
            }
            for (Broadcast broadcast1 : broadcasts) {
                if (broadcast1.getEventId() == null) {
                    continue;
                }

                if (broadcast1.getEventId().equals(broadcast.getEventId())) {
                    isContained = true;
                }
            }

            if (!isContained) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs after the page was inserted starting at index and removes placeholders at its edges;
     * each removal shifts later entries, so the checks run in this order and reread the list.
     */
    private void adjustLoadingBroadcasts(List<Broadcast> broadcasts, List<Broadcast> tvPrograms, int index) {
    // Removes the loading programs, based on their position.
        int lastIndex = index + broadcasts.size();

        if (lastIndex < tvPrograms.size() && tvPrograms.get(lastIndex) instanceof LoadingBroadcast) {
            // loading showing at the end of a channel
            tvPrograms.remove(lastIndex);
        }

        // lastIndex now points at the page's last entry; a trailing placeholder there is dropped
        // when its neighbours already meet in time, for example one ending at 600 and the next
        // starting at 600.
        lastIndex -= 1;
        // if the last program is loading and the next one starts OK
        if (tvPrograms.get(lastIndex) instanceof LoadingBroadcast && tvPrograms.size() > lastIndex + 1
                && tvPrograms.get(lastIndex - 1).getEnd() >= tvPrograms.get(lastIndex + 1).getStart()) {
            tvPrograms.remove(lastIndex);
        }

        // loading showing in the middle of an channel
        if (index > 0 && tvPrograms.size() > index && tvPrograms.get(index) instanceof LoadingBroadcast) {
            // With two adjacent placeholders at the page's start the earlier one is removed;
            // otherwise the page's own leading placeholder goes, since a real broadcast precedes
            // it.
            if (tvPrograms.get(index - 1) instanceof LoadingBroadcast) {
                tvPrograms.remove(index - 1);
            } else {
                tvPrograms.remove(index);
            }
        }

        // if the first program is loading and the previous one starts OK
        if (index > 0 && tvPrograms.get(index - 1) instanceof LoadingBroadcast && index > 1 && tvPrograms.get(index - 2).getEnd() >= tvPrograms.get(index).getStart()) {
            tvPrograms.remove(index - 1);
        }

    }

    /**
     * Removes, through the list's own iterator, every entry whose event id equals a non-null event
     * id in broadcasts; using the iterator lets it work on a subList view too.
     */
    private void removeExisting(List<Broadcast> broadcasts, List<Broadcast> tvPrograms) {
        Iterator<Broadcast> iterator = tvPrograms.iterator();
        while (iterator.hasNext()) {
            Broadcast broadcast = iterator.next();
            for (Broadcast broadcast1 : broadcasts) {
                if (broadcast1.getEventId() != null && broadcast1.getEventId().equals(broadcast.getEventId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Uses the start of the page's second entry, or of its only entry, as reference. Returns the
     * index where that second entry already sits, matched by event id; otherwise the last index of
     * an entry ending before the reference or of a placeholder starting at or before it, or 0 when
     * none qualifies.
     */
    private int findPosition(List<Broadcast> broadcasts, List<Broadcast> tvPrograms) {
        long start = broadcasts.size() > 1 ? broadcasts.get(1).getStart() : broadcasts.get(0).getStart();
        int from = 0;
        for (int index = 0; index < tvPrograms.size(); index++) {
            Broadcast broadcast = tvPrograms.get(index);
            if (broadcasts.size() > 1 && broadcasts.get(1).getEventId() != null && broadcasts.get(1).getEventId().equals(broadcast.getEventId())) {
                return index;
            }

            // && binds tighter than ||: either the entry ends before start, or it is a
            // LoadingBroadcast starting at or before start.
            if (broadcast.getEnd() < start || start >= broadcast.getStart() && broadcast instanceof LoadingBroadcast) {
                from = index;
            }
        }
        return from;
    }

    public void add(List<Broadcast> tvPrograms) {
        channelsList.add(tvPrograms);
    }

    public List<Broadcast> get(int position) {
        return channelsList.get(position);
    }

    // factory method - can be overwritten to change the Adapter type for its extensions
    protected ProgramsAdapter programsCreator(List<Broadcast> tvPrograms, EpgStateHolder epgStateHolder) {
        // The base version ignores epgStateHolder.
        return new ProgramsAdapter(tvPrograms);
    }

    @NonNull
    @Override
    public EpgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is itself the layout resource id, as returned by getItemViewType.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        RecyclerViewObservable recyclerView = view.findViewById(R.id.horizontal_recycler_view);
        recyclerView.setRecycledViewPool(recycledViewPool);
        return new EpgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EpgViewHolder epgViewHolder, int position) {
        // A new inner adapter is created on every bind, then the row scrolls to the current time.
        epgViewHolder.setList(channelsList.get(position));
        epgViewHolder.initialScroll();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.epg_brodcast_layout;
    }

    @Override
    public int getItemCount() {
        return channelsList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // initialScroll reads this holder, so binding after a detach needs setEpgStateHolder
        // again.
        epgStateHolder = null;
    }

    public void setEpgStateHolder(EpgStateHolder epgStateHolder) {
        this.epgStateHolder = epgStateHolder;
    }

    class EpgViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerViewObservable recyclerView;

        EpgViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.horizontal_recycler_view);
            // Uses the state holder known when the row is created; setList passes it again on
            // every bind in case it was set or replaced later.
            recyclerView.setEpgStateHolder(epgStateHolder);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView.getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Log.i(TAG, "on item click. position:" + position);
                    // The cast holds because setList always installs the ProgramsAdapter from
                    // programsCreator.
                    Broadcast item = ((ProgramsAdapter)recyclerView.getAdapter()).getItem(position);
                    Log.i(TAG, "Clicked on item:" + ((item != null) ? (item.getTitle() + "[" + item.getProgramId() + "]") : null));
                    // Null entries and NoDataBroadcast ignore clicks; episodes open the episode
                    // page, other broadcasts the program page with false.
                    if (item == null || item instanceof NoDataBroadcast) {
                        Log.i(TAG, "Could not handle click event as the broadcast is null ( click happened on a dummy data )");
                        return;
                    }
                    if (item.isEpisode()) {
                        navigator.showTvEpisodeDetailPage(item);
                    } else {
                        navigator.showProgramDetailPage(item, false);
                    }
                }

                @Override
                public void onSlowScrolled() {
                    Log.i(TAG, "on slow scrolled");

                }
            }));
        }

        void setList(List<Broadcast> broadcasts) {
            ProgramsAdapter programsAdapter = programsCreator(broadcasts, epgStateHolder);
            recyclerView.setAdapter(programsAdapter);
            recyclerView.setEpgStateHolder(epgStateHolder);
        }

        void initialScroll() {
            List<Broadcast> itemList = ((ProgramsAdapter) recyclerView.getAdapter()).getItemList();
            // Index from Utils for the current time; results outside the list, negative ones
            // included, leave the scroll unchanged.
            int initialPositionInProgramList = Utils.getInitialPositionInProgramList(epgStateHolder.getCurrentTime(), itemList);
            if (initialPositionInProgramList > itemList.size() - 1 || initialPositionInProgramList < 0)
                return;
            // Pixel offset from Utils for the current time against that broadcast's start, plus
            // EPGView.displayOffset converted from milliseconds to pixels.
            float offset = (float) Utils.getInitialProgramOffsetPx(epgStateHolder.getCurrentTime(),
                    itemList.get(initialPositionInProgramList).getStart(), recyclerView.getContext())
                    + Utils.convertMillisecondsToPx(EPGView.displayOffset, recyclerView.getContext());
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(initialPositionInProgramList, (int) offset);
        }
    }

    public void clear() {
        channelsList.clear();
    }

    /**
     * 1. The list is empty or contains the loading progress.
     * 2. The window limits does not meet the previous constraints
     * 3. The window does not contain enough programs
     *
     * @param from the first visible position.
     * @param to the last visible position.
     * @param start start limit of the visible window.
     * @param end end limit of the visible window.
     * @return true if loading is required otherwise false.
     */
    public boolean loadRequired(int from, int to, long start, long end) {
        // to is clamped to the item count, and the loop treats it as exclusive.
        to = to >= getItemCount() ? getItemCount() : to;
        for (int pos = from; pos < to; pos++) {
            // check if visible broadcast list is valid
            List<Broadcast> broadcastList = get(pos);
            // Each row list must be non-empty; a row holding only a placeholder has no data yet.
            if (broadcastList.get(0) instanceof LoadingBroadcast && broadcastList.size() < 2) {
                return true;
            }

            // check the in the past limit has broadcast
            Broadcast broadcast = broadcastList.get(Math.min(1, broadcastList.size() - 1));
            // Index 1 skips a leading placeholder; if the first real broadcast starts after the
            // window start, or is itself a placeholder, earlier data is missing.
            if (broadcast.getStart() > start || broadcast instanceof LoadingBroadcast) {
                return true;
            }

            // check if in the future limit has broadcasts
            Broadcast last = broadcastList.get(broadcastList.size() - 1);
            if (last instanceof LoadingBroadcast) {
                // A trailing placeholder is skipped so the check sees the entry before it, which
                // needs at least two entries.
                last = broadcastList.get(broadcastList.size() - 2);
            }

            if (last.getEnd() < end || last instanceof LoadingBroadcast) {
                return true;
            }

            // check gaps in the broadcast list that reach into the visible window
            for (int i = 1; i < broadcastList.size() - 1; i++) {
                broadcast = broadcastList.get(i);
                // Interior placeholders count only when they reach into the window: the entry
                // before ends before the window end and the placeholder ends after the window
                // start.
                if (broadcast instanceof LoadingBroadcast &&
                        broadcastList.get(i - 1).getEnd() < end &&
                        broadcast.getEnd() > start) {
                    return true;
                }
            }
        }

        Log.i(TAG, "loading is NOT required.");
        return false;
    }
}
