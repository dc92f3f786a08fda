package tv.caldelio.threeready.data.elisa.config.controlcenter.resolver;

/**
 * Resolve a value from a parameter expression.
 */
public interface ValueResolver<T> {
    /**
     * To get latest updated values.
     */
    T resolve();
}
