package tv.caldelio.threeready.api.generic.exception;

/**
 * Exception thrown when the rent limit was reached.
 *
 */
public class RentLimitException extends BackendException {

    /**
     * Keeps no details; the code and message go to BackendException.
     */
    public RentLimitException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
