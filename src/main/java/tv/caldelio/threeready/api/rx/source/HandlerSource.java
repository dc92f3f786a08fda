package tv.caldelio.threeready.api.rx.source;

import android.net.Uri;

import io.reactivex.rxjava3.core.ObservableEmitter;

import java.io.IOException;
import java.io.InterruptedIOException;

import tv.caldelio.threeready.api.generic.exception.WarningException;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.LogExtensionsKt;

/**
 * Implementation of CacheSource to handler caching of the database content together with the proxy response.
 */
public abstract class HandlerSource<T> extends CacheSource<T> {
    private final String TAG = LogExtensionsKt.getTAG(this);

    public HandlerSource(Uri...changeUris) {
        super(changeUris);
    }

    /**
     * Parse entity from the database.
     */
    protected abstract T fromCache();

    /**
     * Parse the entity from server.
     */
    protected abstract T fromProxy() throws IOException;

    /**
     * Save the entity into database.
     * @return True if the entity was persisted into the database and the emitter was already notified.
     */
    protected abstract boolean persist(T entity);

    /**
     * Validate the entity to check if it contains usable data.
     * E.g.: not empty list or object fields are not null.
     *
     *@return True if the entity should be emitted to the subscriber.
     */
    protected boolean validate(T entity) {
        // By default any non-null cached entity counts as usable, so an empty list from the cache
        // is still emitted.
        return entity != null;
    }

    /**
     * Method to post the entity to the subscriber.
     */
    protected void onEmit(ObservableEmitter<? super T> emitter, T entity) {
        emitter.onNext(entity);
    }

    @Override
    protected void emit(ObservableEmitter<? super T> emitter, boolean changed) {
        // Serve the request from cache.
        T entity = fromCache();
        // A valid cache hit ends the call, so the server is not queried.
        if (validate(entity)) {
            onEmit(emitter, entity);
            return;
        }

        try {
            // Retrieve data from server.
            entity = fromProxy();
            // When persist returns true the entity reaches the subscriber through the change
            // notification, so emitting here as well would deliver it twice.
            if (!persist(entity)) {
                // If the response was not persisted send it back to the caller.
                onEmit(emitter, entity);
            }

        } catch (Exception exception) {
            // Forward the proxy error to the caller.
            // This will ensure that the request can be retried or reported.
            if (exception instanceof WarningException) {
                // Warnings are logged at a lower level but are still forwarded as errors below.
                Log.w(TAG, "Failed to retrieve entities from backend", exception);
            } else if (!(exception instanceof InterruptedIOException)) {
                // Interrupted exception is send when a subscription is disposed
                // which is not an error but a result of the cleanup process.
                Log.e(TAG, "Failed to retrieve entities from backend", exception);
            }
            // tryOnError drops the error when the subscriber is already disposed instead of
            // sending it to the global error handler.
            emitter.tryOnError(exception);
        }
    }
}
