/*
 * Exposes movie and series search as RxJava streams built on PassThroughHandlerSource. Each call
 * creates a fresh source whose only override, fromProxy, forwards the captured config and range to
 * the matching proxy search.
 */
package tv.caldelio.threeready.handler;

import android.util.Range;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.rx.source.PassThroughHandlerSource;
import tv.caldelio.threeready.api.search.SearchHandler;
import tv.caldelio.threeready.api.search.SearchProxy;

/**
 * Implementation for the {@link SearchHandler} interface.
 */
public class SearchHandlerImpl implements SearchHandler {
    /**
     * Final and set once by the constructor; both searches share this one proxy.
     */
    private final SearchProxy proxy;

    public SearchHandlerImpl(SearchProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Observable<ModuleDataSource> searchMovies(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        return Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.searchMovies(dataSourceConfig, requestRange);
            }
        });
    }

    @Override
    public Observable<ModuleDataSource> searchSeries(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        return Observable.create(new PassThroughHandlerSource<ModuleDataSource>() {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.searchSeries(dataSourceConfig, requestRange);
            }
        });
    }
}
