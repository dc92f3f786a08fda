package tv.caldelio.threeready.api.search;

import android.util.Range;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;

/**
 * Proxy interface responsible to communicate with the backend
 * to search the items requested.
 */

public interface SearchProxy {

    /**
     * Search on vod by query string.
     * @param config The requested searched configuration.
     * @param pagingIndex The paging index of the search.
     * @return items found in vod api
     */
    ModuleDataSource searchMovies(ModuleDataSourceConfig config, Range<Integer> pagingIndex) throws IOException;

    /**
     * Search on vod collection by query string.
     * @param config The requested searched configuration.
     * @param pagingIndex The paging index of the search.
     * @return Collections found in vod api
     */
    ModuleDataSource searchSeries(ModuleDataSourceConfig config, Range<Integer> pagingIndex) throws IOException;
}
