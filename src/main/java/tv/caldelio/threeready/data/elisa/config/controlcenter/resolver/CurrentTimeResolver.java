/*
 * Resolves the ":now" filter parameter to the current time in whole Unix seconds, truncating
 * milliseconds.
 */
package tv.caldelio.threeready.data.elisa.config.controlcenter.resolver;

import java.util.concurrent.TimeUnit;

/**
 * Resolver for current unix time.
 */
public class CurrentTimeResolver implements ValueResolver<Long> {

    @Override
    public Long resolve() {
        return TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
}
