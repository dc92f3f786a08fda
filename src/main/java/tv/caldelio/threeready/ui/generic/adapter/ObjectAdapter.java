/*
 * Abstract item source that subclasses fill through size and get; it keeps an optional
 * PresenterSelector and a list of observers without duplicates. Each notify method calls the
 * observers from the last registered to the first, so an observer can unregister itself during its
 * callback without skipping the others. The range callbacks of DataObserver fall back to
 * onChanged, so an observer that overrides only onChanged sees every kind of change.
 */
package tv.caldelio.threeready.ui.generic.adapter;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;

/**
 * Data source of an {@link ItemBridgeAdapter}: holds items and tells registered observers about
 * changes.
 */
public abstract class ObjectAdapter {

    /**
     * Receives the change notifications of an ObjectAdapter.
     */
    public static abstract class DataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    }

    private final transient List<DataObserver> observers = new ArrayList<>();
    /**
     * Null when the no-argument constructor is used; no setter changes it later.
     */
    private PresenterSelector presenterSelector;

    public ObjectAdapter() {
    }

    public ObjectAdapter(PresenterSelector presenterSelector) {
        this.presenterSelector = presenterSelector;
    }

    public final PresenterSelector getPresenterSelector() {
        return presenterSelector;
    }

    public abstract int size();

    public abstract Object get(int position);

    /**
     * @return The id of the item at the given position; the position itself.
     */
    public long getId(int position) {
        return position;
    }

    /**
     * Items get their ids from their presenters (BasePresenter.getStableId), so ids are stable.
     */
    public boolean hasStableIds() {
        return true;
    }

    public final void registerObserver(DataObserver observer) {
        // contains uses equals, so a second registration of the same observer is ignored.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public final void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    public final void notifyChanged() {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onChanged();
        }
    }

    public final void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeChanged(positionStart, itemCount);
        }
    }

    public final void notifyItemRangeInserted(int positionStart, int itemCount) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeInserted(positionStart, itemCount);
        }
    }

    public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }
}
