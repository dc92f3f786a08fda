package tv.caldelio.threeready.ui.generic.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Predefined {@link ObjectAdapter} that works with a java {@link List}.
 *
 */
public class ArrayObjectAdapter extends ObjectAdapter implements Serializable {

    private List<Object> items;

    // The total count on the BE side.
    private int totalItemsCount;

    /**
     * Constructs an empty ArrayObjectAdapter.
     */
    public ArrayObjectAdapter() {
        super();
        items = new ArrayList<>();
    }

    /**
     * Constructs a ArrayObjectAdapter with the items of the given collection.
     */
    public ArrayObjectAdapter(Collection objects) {
        super();
        items = new ArrayList<>(objects);
    }

    public void setItems(List items) {
        // The given list is kept as is, not copied, so later changes the caller makes to it show
        // up in the adapter.
        this.items = items;
        notifyDataSourceChanged();
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * @param count The total number of items on the BE side.
     */
    public void setTotalItemsCount(int count) {
        totalItemsCount = count;
    }

    /**
     * @return The total number of items on the BE side.
     */
    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    /**
     * {@inheritDoc}
     *
     * Disallow overriding in subclass by marking final.
     */
    @Override
    public final long getId(int position) {
        return super.getId(position);
    }

    /**
     * Returns the position where the object is located in the array, -1 if the object is
     * not found.  The equality check is implemented by calling {@link Object#equals(Object)}.
     */
    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    /**
     * Appends the specified element to the end of the array.
     */
    public void add(Object item) {
        add(items.size(), item);
    }

    /**
     * Inserts the specified element at the specified position in the array.
     */
    public void add(int index, Object item) {
        items.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    /**
     * Replaces the elements from the specified position and list size with the items from
     * the specified collection.
     *
     * @param pos index of first element to be replaced.
     * @param items Collection whose elements are to be added to the array.
     */
    public void replaceAll(int pos, Collection items) {
        int len = items.size();
        // An empty collection changes nothing, not even the trimming step below.
        if (len == 0) {
            return;
        }
        // Items beyond the backend total are trimmed first; for example, 25 local items with a
        // total of 20 drop the last 5 before the page is replaced.
        if (this.items.size() > totalItemsCount) {
            this.items.subList(totalItemsCount, this.items.size()).clear();
        }
        int removed = 0;
        int insertPos = pos;
        if (pos < this.items.size()) {
            // The range removed is capped at the list end, so a page that overlaps the tail
            // replaces only what exists and appends the rest.
            int removeTill = Math.min(pos + len, this.items.size());
            if (removeTill > pos) {
                removed = removeTill - pos;
                this.items.subList(pos, removeTill).clear();
            }
            this.items.addAll(pos, items);
        } else {
            // A position past the end appends the items instead of leaving a gap.
            insertPos = this.items.size();
            this.items.addAll(items);
        }
        // The removed and inserted notifications use the count and position actually changed.
        if (removed > 0) {
            notifyItemRangeRemoved(pos, removed);
        }
        notifyItemRangeInserted(insertPos, len);
        notifyDataSourceChanged();
    }

    /**
     * Replaces all of items from the specified collection.
     *
     * @param items Collection whose elements are to be added to the array.
     */
    public void replaceAll(Collection items) {
        if (items.size() == 0){
            this.items.clear();
        }
        // The list is swapped for a new copy, so a list given earlier to setItems is no longer
        // changed afterwards.
        this.items = new ArrayList<>(items);
        notifyDataSourceChanged();
    }

    /**
     * Removes the specified element from the array. If the object is not found, nothing happens.
     *
     * The equality check is implemented by calling {@link Object#equals(Object)}.
     */
    public boolean remove(Object item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRangeRemoved(index, 1);
        }
        return index >= 0;
    }

    /**
     * Sets (or replaces) the element at the specified location in the array with the specified item.
     *
     * If pos is 0 and list size is 0, adds the item to the list
     * If pos >= list size, appends the item to the list
     * @param pos   Position to replace
     * @param item  Object to replace with
     */
    public void replace(int pos, Object item) {
        if (pos == 0 && items.size() == 0) {
            // This path adds the item and sends the insert notification, like the append
            // path below.
            add(item);
        } else if (pos >= items.size()) {
            add(item);
        } else {
            this.items.set(pos, item);
            notifyItemRangeChanged(pos, 1);
        }
    }

    /**
     * Removes all elements from the array.
     */
    public void clear() {
        if (items.size() == 0) {
            // nothing to do.
            return;
        }
        items.clear();
        notifyDataSourceChanged();
    }

    public void notifyDataSourceChanged() {
        super.notifyChanged();
    }


}
