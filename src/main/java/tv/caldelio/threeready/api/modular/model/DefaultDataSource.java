/*
 * Immutable holder that hands back the list and range given to its constructor, keeping the
 * caller's list reference.
 */
package tv.caldelio.threeready.api.modular.model;

import android.util.Range;

import java.util.List;

public class DefaultDataSource<T> implements ModuleDataSource<T> {
    final List<T> items;
    final Range<Integer> requestRange;

    public DefaultDataSource(List<T> items, Range<Integer> requestRange) {
        this.items = items;
        this.requestRange = requestRange;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public Range<Integer> getRequestRange() {
        return requestRange;
    }

    /**
     * Title and total count are fixed, null here and 0 below, whatever items were passed in.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getTotalItemsCount() {
        return 0;
    }
}
