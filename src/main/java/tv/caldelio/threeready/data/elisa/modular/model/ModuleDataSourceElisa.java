/*
 * Holds one page of module content: an optional title, the items returned, the range that was
 * requested and a total item count, all handed back unchanged through the ModuleDataSource
 * getters. No setters exist, so values are fixed at construction.
 */
package tv.caldelio.threeready.data.elisa.modular.model;

import android.util.Range;

import java.util.List;

import tv.caldelio.threeready.api.modular.model.ModuleDataSource;

public class ModuleDataSourceElisa<TItem> implements ModuleDataSource<TItem> {

    private String title;
    private List<? extends TItem> items;
    private Range<Integer> requestRange;
    private int totalItemsCount;

    /**
     * The shorter constructors chain to the full one, leaving the title null and, when no count is
     * given, the total at 0.
     */
    public ModuleDataSourceElisa(List<? extends TItem> items, Range<Integer> requestRange) {
        this(items, requestRange, 0);
    }

    public ModuleDataSourceElisa(List<? extends TItem> items, Range<Integer> requestRange, int totalItemsCount) {
        this(null, items, requestRange, totalItemsCount);
    }

    public ModuleDataSourceElisa(String title, List<? extends TItem> items, Range<Integer> requestRange, int totalItemsCount) {
        this.title = title;
        this.items = items;
        this.requestRange = requestRange;
        this.totalItemsCount = totalItemsCount;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<? extends TItem> getItems() {
        return items;
    }

    @Override
    public Range<Integer> getRequestRange() {
        return requestRange;
    }

    @Override
    public int getTotalItemsCount() {
        return totalItemsCount;
    }
}
