package tv.caldelio.threeready.api.search;

import android.util.Range;

import io.reactivex.rxjava3.core.Observable;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;

/**
 * Handler interface to search for content.
 */
public interface SearchHandler extends Component {

    /**
     * Find movies by query.
     *
     * @param config The requested searched configuration.
     * @param pagingIndex The paging index of the search.
     * @return Module data source.
     */
    Observable<ModuleDataSource> searchMovies(ModuleDataSourceConfig config, Range<Integer> pagingIndex);

    /**
     * Find series by query.
     *
     * @param config The requested searched configuration.
     * @param pagingIndex The paging index of the search.
     * @return Module data source.
     */
    Observable<ModuleDataSource> searchSeries(ModuleDataSourceConfig config, Range<Integer> pagingIndex);
}
