package tv.caldelio.threeready.api.generic.helper;

/**
 * Interface that should be implemented by classes which can supply a string.
 *
 */
public interface StringSupplier {
    /**
     * Returns the supplied string.
     */
    String getString();
}
