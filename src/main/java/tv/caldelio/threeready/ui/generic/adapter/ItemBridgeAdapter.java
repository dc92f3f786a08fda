/*
 * Shows an ArrayObjectAdapter's items in a RecyclerView by sending each position through a
 * PresenterSelector to a BasePresenter, which creates, binds, unbinds and handles clicks for that
 * row's view. A data observer passes the source adapter's change callbacks to the RecyclerView
 * notify methods, so setAdapter must move that registration when the source changes.
 * getItemViewType records each presenter it returns in a list, and onCreateViewHolder looks the
 * presenter up by view type in that list. In circular mode the count is reported as
 * Integer.MAX_VALUE and positions wrap modulo the real size. Each holder is stored as its view's
 * tag, which the click listeners read back.
 */
package tv.caldelio.threeready.ui.generic.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.LogExtensionsKt;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.EmptyPresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.SinglePresenterSelector;

/**
 * Bridge between the {@link RecyclerView.ViewHolder} and the {@link BasePresenter}
 */
public class ItemBridgeAdapter extends RecyclerView.Adapter {

    private final String TAG = LogExtensionsKt.getTAG(this);

    /**
     * Source of items; it is null after clear(), and then every count is 0 and getItem returns
     * null.
     */
    private ArrayObjectAdapter adapter;
    private final PresenterSelector presenterSelector;
    private final RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * When true, the list seems endless: getItemCount reports Integer.MAX_VALUE and positions wrap
     * around the real item count.
     */
    private boolean circular;
    /**
     * Position whose view is marked selected on bind; -1 means no selected state is applied at
     * all, so views keep their own selected flag.
     */
    private int selectedPosition = -1;

    /**
     * Presenters seen by getItemViewType, in first-seen order, which onCreateViewHolder scans by
     * view type; it is only appended to, never cleared, and repeats are detected with indexOf, so
     * by equals.
     */
    private final ArrayList<BasePresenter> presenters = new ArrayList<>();

    // Observer to manage notifications
    private final ObjectAdapter.DataObserver mDataObserver = new ObjectAdapter.DataObserver() {
        // Each callback passes its positions unchanged to the matching RecyclerView notify method,
        // so they are raw source positions even in circular mode.
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    /**
     * Uses a pool supplied by the caller and leaves circular false.
     */
    public ItemBridgeAdapter(ArrayObjectAdapter adapter, PresenterSelector presenterSelector, RecyclerView.RecycledViewPool recycledViewPool) {
        setAdapter(adapter);
        this.presenterSelector = presenterSelector;
        this.recycledViewPool = recycledViewPool;

        // Must run after the field assignments above, because it reads both presenterSelector and
        // recycledViewPool to cap the pool for each view type.
        initRecyclerViewPool();
    }

    public ItemBridgeAdapter(ArrayObjectAdapter adapter, PresenterSelector presenterSelector) {
        this(adapter, presenterSelector, false);
    }

    /**
     * Gives this adapter a pool of its own.
     */
    public ItemBridgeAdapter(ArrayObjectAdapter adapter, PresenterSelector presenterSelector, boolean circular) {
        setAdapter(adapter);
        this.presenterSelector = presenterSelector;
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
        this.circular = circular;

        initRecyclerViewPool();
    }

    /**
     * Takes the selector from the source adapter itself, so the adapter must not be null here.
     */
    public ItemBridgeAdapter(ArrayObjectAdapter adapter) {
        this(adapter, adapter.getPresenterSelector());
    }

    public ItemBridgeAdapter(ArrayObjectAdapter adapter, Presenter presenter, RecyclerView.RecycledViewPool recycledViewPool) {
        this(adapter, new SinglePresenterSelector(presenter), recycledViewPool);
    }

    public ItemBridgeAdapter(ArrayObjectAdapter adapter, Presenter presenter) {
        this(adapter, presenter, false);
    }

    public ItemBridgeAdapter(ArrayObjectAdapter adapter, Presenter presenter, boolean circular) {
        this(adapter, new SinglePresenterSelector(presenter), circular);
    }

    private void initRecyclerViewPool() {
        // Nothing is capped without a selector or its presenter list; presenters that are not a
        // BasePresenter keep the pool's default cap for their type.
        if (presenterSelector == null || presenterSelector.getPresenters() == null) {
            return;
        }

        for (Presenter presenter : presenterSelector.getPresenters()) {
            if (presenter instanceof BasePresenter) {
                BasePresenter basePresenter = (BasePresenter) presenter;
                recycledViewPool.setMaxRecycledViews(basePresenter.getItemViewType(),
                        basePresenter.getMaxRecyclerViewCount());
            }
        }
    }

    public ArrayObjectAdapter getAdapter() {
        return adapter;
    }

    public PresenterSelector getPresenterSelector() {
        return presenterSelector;
    }

    public void setAdapter(ArrayObjectAdapter adapter) {
        // Returning early for the same instance keeps the observer from being registered twice.
        if (adapter == this.adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterObserver(mDataObserver);
        }
        this.adapter = adapter;

        if (this.adapter == null) {
            notifyDataSetChanged();
        } else {
            this.adapter.registerObserver(mDataObserver);
            // RecyclerView only allows setHasStableIds while no observers are registered, so a
            // source with a different stable-id mode must be set before this adapter is attached.
            if (hasStableIds() != this.adapter.hasStableIds()) {
                setHasStableIds(this.adapter.hasStableIds());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first recorded presenter with a matching type; if none matches, a new
     * EmptyPresenter is returned and is not recorded.
     */
    public BasePresenter getPresenterForType(int viewType) {
        BasePresenter presenter = null;
        for (BasePresenter tempPresenter: presenters) {
            if (tempPresenter.getItemViewType() == viewType) {
                presenter = tempPresenter;
                break;
            }
        }

        if (presenter == null) {
            Log.d(TAG, "No presenter found.");
            return new EmptyPresenter();
        }
        return presenter;
    }

    public void clear() {
        setAdapter(null);
    }

    /**
     * Get number of items in this bridged adapter.
     * @return item count (Integer.MAX_VALUE if this is a circular adapter).
     */
    @Override
    public int getItemCount() {
        // 'adapter' could be null here.
        int itemCount = (adapter != null) ? adapter.size() : 0;
        // E.g. circular with 5 items gives Integer.MAX_VALUE; with 0 items it stays 0, so an empty
        // list shows nothing.
        return circular ? (itemCount == 0 ?  0 : Integer.MAX_VALUE) : itemCount;
    }

    /**
     * Gets the position within the adapter relative to an absolute position that may be larger
     * than the actual number of presented objects. For non-circular adapters this is a no-op.
     * @param position Absolute position of an item within the range [0, Integer.MAX_VALUE-1].
     * @return Position of the item within the adapter.
     */
    public int getNormalizedPosition(int position) {
        // 'adapter' could be null here.
        int itemCount = (adapter != null) ? adapter.size() : 0;
        // E.g. with 5 items, position 12 gives 12 % 5 = 2; with no items the result is 0, and a
        // negative position would give a negative result.
        return itemCount != 0 ? position % itemCount : 0;
    }

    public Object getItem(int position) {
        // 'adapter' could be null here.
        if (adapter == null || adapter.size() == 0) {
            return null;
        }
        // Circular positions wrap here; a non-circular position below the size comes back
        // unchanged.
        return adapter.get(getNormalizedPosition(position));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Nothing is notified here, so visible views change only when they are bound again.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        // 'adapter' could be null here.
        if (adapter == null || adapter.size() == 0 || !adapter.hasStableIds()) {
            // Any of these cases, or a null item or no presenter below, gives -1; otherwise the
            // presenter's getStableId is the id.
            return -1;
        }

        Object item = getItem(position);
        if (item == null) {
            return -1;
        }

        // The selector's result is cast to BasePresenter, so every presenter it returns must be
        // one.
        BasePresenter presenter = (BasePresenter) presenterSelector.getPresenter(item);
        if (presenter == null) {
            return -1;
        }
        return presenter.getStableId(item);
    }

    @Override
    public int getItemViewType(int position) {
        BasePresenter presenter;
        // The range check uses the raw item count unless circular, so positions past it fall to
        // EmptyPresenter; circular positions are normalized by getItem. The adapter must not be
        // null here.
        if (position >= 0 && (circular || position < adapter.getItems().size())) {
            Object item = getItem(position);
            presenter = (BasePresenter) presenterSelector.getPresenter(item);
            if (presenter == null) {
                Log.w(TAG, "No presenter found for " + item);
                presenter = new EmptyPresenter();
            }
        } else {
            Log.w(TAG, "Position [" + position + "] not found in adapter");
            presenter = new EmptyPresenter();
        }

        // Recording the presenter here lets onCreateViewHolder map the returned type back to it;
        // if two presenters report the same type, the first one recorded wins.
        int index = presenters.indexOf(presenter);
        if (index < 0) {
            presenters.add(presenter);
            Log.v(TAG,"getItemViewType added presenter " + presenter + " type "  + presenter.getItemViewType());
        }

        return presenter.getItemViewType();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.v(TAG, "onCreateViewHolder viewType " + viewType);

        // A type that getItemViewType never returned falls back to EmptyPresenter.
        BasePresenter presenter = getPresenterForType(viewType);
        Presenter.ViewHolder presenterVh = presenter.onCreateViewHolder(parent);
        presenter.onViewHolderCreated(parent, presenterVh, recycledViewPool);

        // The wrapper takes the presenter holder's own view, so RecyclerView and the presenter
        // work on the same itemView.
        PresenterViewHolder pvh = new PresenterViewHolder(presenter, presenterVh.view, presenterVh);
        // Links presenterViewholder to the view as a tag.
        if (pvh.holder.view != null) {
            pvh.holder.view.setTag(pvh);

            // The listeners find the holder through this tag rather than holding a reference to
            // it.
            pvh.holder.view.setOnClickListener(pvh.onClickListener);
            pvh.holder.view.setOnLongClickListener(pvh.onLongClickListener);
        }
        return pvh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A full bind takes the payload path with an empty list.
        onBindViewHolder(viewHolder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {

        PresenterViewHolder pvh = (PresenterViewHolder) viewHolder;
        // The payloads are copied because the incoming list may be immutable, as
        // Collections.emptyList() is, and a refresh marker may be added below.
        List newPayloads = new ArrayList<>(payloads);
        long itemId = getItemId(position);
        Object item = getItem(position);

        // Returning here leaves the holder's earlier item and id in place.
        if (item == null) {
            Log.w(TAG, "Skipp data bind. The item is null.");
            return;
        }

        if (hasStableIds() && itemId != -1 && itemId == pvh.itemId) {
            // Same item bound again, request an item refresh.
            newPayloads.add(BasePresenter.RefreshPayload.ITEM_REFRESH);
        }

        // Set before the presenter binds, so the click listeners and the next rebind check see the
        // current item and id.
        pvh.item = item;
        pvh.itemId = itemId;

        if (selectedPosition > -1) {
            // Set the selected state to each item holder
            pvh.itemView.setSelected(position == selectedPosition);
        }

        // With no payloads this is a full bind, and the listeners are replaced first; with
        // payloads it is a partial bind that keeps them. E.g. a stable-id item bound again to the
        // holder that already showed it gets ITEM_REFRESH and takes the partial path.
        if (newPayloads.isEmpty()) {
            resetListeners(pvh);
            onBindViewHolder(pvh.presenter, pvh.holder, pvh.item);
        } else {
            onBindViewHolder(pvh.presenter, pvh.holder, pvh.item, newPayloads);
        }
    }

    /**
     * Hook that subclasses override to change how a full bind reaches the presenter.
     */
    protected void onBindViewHolder(BasePresenter<Presenter.ViewHolder,Object> presenter, Presenter.ViewHolder vh, Object item) {
        presenter.onBindHolder(vh, item);
    }


    protected void onBindViewHolder(BasePresenter<Presenter.ViewHolder,Object> presenter, Presenter.ViewHolder vh, Object item, List payloads) {
        presenter.onBindHolder(vh, item, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Setting itemId to -1 after recycling means the next bind of this holder never matches
        // the stable-id check, so it is a full bind unless payloads are given.
        PresenterViewHolder pvh = (PresenterViewHolder) holder;
        pvh.presenter.onUnbindHolder(pvh.holder);

        // Help garbage collector to collect former item.
        pvh.item = null;
        // Set invalid item id
        pvh.itemId = -1;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        PresenterViewHolder pvh = (PresenterViewHolder) holder;
        pvh.presenter.onViewAttachedToWindow(pvh.holder);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        PresenterViewHolder pvh = (PresenterViewHolder) holder;
        pvh.presenter.onViewDetachedFromWindow(pvh.holder);
    }

    /**
     * Overridable hook, reached only through OnClickListener after its null-item check.
     */
    protected void onViewHolderClicked(BasePresenter<Presenter.ViewHolder,Object> presenter, Presenter.ViewHolder vh, Object item) {
        presenter.onClicked(vh, item);
    }

    /**
     * The boolean tells Android whether the long click was consumed.
     */
    private boolean onViewHolderLongClicked(BasePresenter<Presenter.ViewHolder,Object> presenter, Presenter.ViewHolder vh, Object item) {
        return presenter.onLongClicked(vh, item);
    }

    /**
     * New listener objects on each full bind; they read the holder from the view tag, so they act
     * on whatever item is bound at click time.
     */
    private void resetListeners(PresenterViewHolder pvh) {
        pvh.onClickListener = new OnClickListener();
        pvh.onLongClickListener = new OnLongClickListener();
        pvh.itemView.setOnClickListener(pvh.onClickListener);
        pvh.itemView.setOnLongClickListener(pvh.onLongClickListener);
    }

    /**
     * Pairs the presenter and its own ViewHolder with the item and id bound at the moment; these
     * are null and -1 while nothing is bound.
     */
    public class PresenterViewHolder extends RecyclerView.ViewHolder {
        private final BasePresenter<Presenter.ViewHolder, Object> presenter;
        private final Presenter.ViewHolder holder;
        private Object item;
        private long itemId = -1;
        /**
         * Set when the holder is created and replaced by resetListeners on every full bind.
         */
        private OnClickListener onClickListener = new OnClickListener();
        private View.OnLongClickListener onLongClickListener = new OnLongClickListener();

        PresenterViewHolder(BasePresenter<Presenter.ViewHolder, Object> presenter, View view, Presenter.ViewHolder holder) {
            super(view);
            this.presenter = presenter;
            this.holder = holder;
        }

        public final BasePresenter getPresenter() {
            return presenter;
        }

        public final Presenter.ViewHolder getViewHolder() {
            return holder;
        }

        public final Object getItem() {
            return item;
        }
    }

    /**
     * Ignores clicks while no item is bound, e.g. after the holder was recycled.
     */
    private final class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.v(TAG,"onClicked" + v);
            PresenterViewHolder pvh = (PresenterViewHolder) v.getTag();
            if (pvh.item == null) {
                Log.w(TAG, "Skipp click. The item is null.");
                return;
            }
            onViewHolderClicked(pvh.presenter, pvh.holder, pvh.item);
        }
    }

    private final class OnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            Log.v(TAG,"onLongClicked" + v);
            PresenterViewHolder pvh = (PresenterViewHolder) v.getTag();
            // Returning false leaves the long click unconsumed when no item is bound.
            if (pvh.item == null) {
                Log.w(TAG, "Skipp long click. The is null.");
                return false;
            }
            return onViewHolderLongClicked(pvh.presenter, pvh.holder, pvh.item);
        }
    }
}
