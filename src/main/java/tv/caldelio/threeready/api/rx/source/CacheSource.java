package tv.caldelio.threeready.api.rx.source;

import android.net.Uri;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.LogExtensionsKt;
import tv.caldelio.threeready.api.notification.ChangeNotifier;

/**
 * Observable source for cache data.
 */
public abstract class CacheSource<T> implements ObservableOnSubscribe<T> {
    /**
     * Holds one subscription per change Uri, and clearing it on dispose stops all of them
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Uri[] changeUris;
    private ObservableEmitter<T> emitter;
    private final String TAG = LogExtensionsKt.getTAG(this);

    public CacheSource(Uri...changeUris) {
        this.changeUris = changeUris;
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) {
        // Observers are registered before the first emit, so a change that arrives during the
        // initial load still triggers a re-emit.
        registerObserver();

        // The flag makes dispose idempotent, so observers are unregistered at most once even if
        // dispose is called repeatedly.
        emitter.setDisposable(new Disposable() {
            boolean disposed = false;

            @Override
            public void dispose() {
                if (!disposed) {
                    onDispose();
                    disposed = true;
                }
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        });

        // Change callbacks arrive on io threads while the initial emit runs on the subscribing
        // thread, and serializing keeps their onNext calls from overlapping.
        this.emitter = emitter.serialize();
        emit(this.emitter, false);
    }

    protected void emitChange() {
        emit(emitter, true);
    }

    protected boolean isDisposed() {
        // Only valid after subscribe has run; before that the emitter field is null.
        return emitter.isDisposed();
    }

    protected void onDispose() {
        unregisterObserver();
    }

    /**
     * Parse the content from the cache.
     *
     * @param emitter The observable emitter for providing entities.
     * @param changed True if the data is already in the cache and the registered content provider changed, false if the initial data needs to be loaded.
     */
    protected abstract void emit(ObservableEmitter<? super T> emitter, boolean changed);

    /**
     * Register an observer to the content provider uri.
     */
    private void registerObserver() {
        for (Uri uri : changeUris) {
            disposables.add(ChangeNotifier.observe(uri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(integer -> {
                        Log.d(TAG, "Changes [" + integer + "] received from [" + uri + "]");
                        // A count of zero means nothing changed, so no reload is done.
                        if (integer > 0) {
                            emitChange();
                        }
                    }, e -> Log.e(TAG, "Error while receiving changes", e)));
        }
    }

    /**
     * Unregister the current observer from the content provider.
     */
    private void unregisterObserver() {
        disposables.clear();
    }
}
