package tv.caldelio.threeready.data.elisa.config.controlcenter;

import tv.caldelio.threeready.data.elisa.config.controlcenter.resolver.CurrentTimeResolver;
import tv.caldelio.threeready.data.elisa.config.controlcenter.resolver.ValueResolver;
import tv.caldelio.threeready.data.elisa.config.controlcenter.resolver.WatchListResolver;

/**
 * Parameter which can be used in filters of control center and will be replaced on run time.
 * Should be used in the following format: :[VALUE]
 */
public enum  ControlCenterParams {
    // Supported values.
    NOW(new CurrentTimeResolver()),
    /**
     * Constant names are matched against the upper-cased text after ":", so ":watchlist_ids"
     * selects WATCHLIST_IDS.
     */
    WATCHLIST_IDS(new WatchListResolver());

    // Resolver for the given value.
    public final ValueResolver<?> valueResolver;

    /**
     * Each constant keeps one resolver instance for its whole lifetime, and resolve() is called
     * again on every serialization.
     */
    ControlCenterParams(ValueResolver<?> resolver) {
        valueResolver = resolver;
    }
}
