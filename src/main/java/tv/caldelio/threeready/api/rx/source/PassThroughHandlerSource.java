package tv.caldelio.threeready.api.rx.source;

/**
 *
 * Implementation of {@link HandlerSource} which will pass through all
 * Requests to the backend.
 */

public abstract class PassThroughHandlerSource<T> extends HandlerSource<T> {

    /**
     * Always false, so every emit goes to the server and nothing is stored.
     */
    @Override
    protected boolean validate(T entity) {
        return false;
    }

    @Override
    protected T fromCache() {
        return null;
    }

    @Override
    protected boolean persist(T entity) {
        return false;
    }
}
