/*
 * Contract for turning a module configuration and a requested item range into a stream of data
 * sources, with cached product lookup and a way to reset those caches.
 */
package tv.caldelio.threeready.api.modular;

import android.util.Range;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.user.account.model.Product;

public interface ModuleDataSourceResolver extends Component {

    void invalidateCaches();

    Observable<ModuleDataSource> resolve(ModuleConfig config, Range<Integer> dataRange);

    Observable<List<? extends Product>> getProductsCached();
}
