package tv.caldelio.threeready.api.modular.model;

import android.util.Range;

import java.io.Serializable;
import java.util.List;

/**
 * Fetched list of items for a module.
 *
 */
public interface ModuleDataSource<TItem> extends Serializable {

    /**
     * Get resolved items to show in a row presenter
     * or in an expanded module.
     */
    List<? extends TItem> getItems();

    /**
     * @return The requested item range in case of grid
     * module. Empty for row modules.
     */
    Range<Integer> getRequestRange();

    /**
     * @return name for the list of items if present.
     */
    String getTitle();

    /**
     * @return total number of items which can be fetched
     */
    int getTotalItemsCount();
}
