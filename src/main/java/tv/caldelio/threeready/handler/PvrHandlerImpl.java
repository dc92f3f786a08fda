/*
 * Adapts the blocking recording proxy to RxJava: each method wraps one proxy call in a deferred
 * Completable, Single or Observable, so nothing reaches the proxy until subscription and any
 * thrown exception, such as an IOException, arrives as an error signal. The page-module getters
 * receive a data source config and an item range and pass both through unchanged. Only
 * getAllRecordings builds its stream from a HandlerSource tied to the recording change URI instead
 * of a one-shot callable.
 */
package tv.caldelio.threeready.handler;

import android.util.Range;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.pvr.PvrHandler;
import tv.caldelio.threeready.api.pvr.PvrProxy;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.pvr.model.RecordingQuota;
import tv.caldelio.threeready.api.rx.source.HandlerSource;
import tv.caldelio.threeready.api.tv.model.Broadcast;

/**
 * Implementation of the {@link PvrHandler} interface.
 */
public class PvrHandlerImpl implements PvrHandler {

    protected final PvrProxy proxy;

    public PvrHandlerImpl(PvrProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Completable scheduleRecording(Broadcast broadcast) {
        // fromAction runs the proxy call afresh on every subscription, so subscribing twice
        // schedules twice.
        return Completable.fromAction(() -> proxy.scheduleRecording(broadcast));
    }

    @Override
    public Completable cancelRecording(Broadcast broadcast) {
        return Completable.fromAction(() -> proxy.cancelRecording(broadcast));
    }

    @Override
    public Completable deleteRecording(Broadcast broadcast) {
        return Completable.fromAction(() -> proxy.deleteRecording(broadcast));
    }

    @Override
    public Completable deleteAllRecordings() {
        return Completable.fromAction(() -> proxy.deleteAllRecordings());
    }

    @Override
    public Single<Recording> getRecordingByEvent(String eventId) {
        return Single.fromCallable(() -> proxy.getRecordingByEvent(eventId));
    }
    
    @Override
    public Single<Recording> getRecording(String recordingId) {
        return Single.fromCallable(() -> proxy.getRecording(recordingId));
    }

    @Override
    public Observable<ModuleDataSource> getRecordedMovies(ModuleDataSourceConfig config, Range<Integer> range) {
        // Converting the Single with toObservable gives a stream of exactly one item or one error,
        // which fits the Observable-based interface.
        return Single.fromCallable(() -> proxy.getRecordedMovies(config, range)).toObservable();
    }

    @Override
    public Observable<ModuleDataSource> getRecordedEpisodes(ModuleDataSourceConfig config, Range<Integer> range) {
        return Single.fromCallable(() -> proxy.getRecordedEpisodes(config, range)).toObservable();
    }

    @Override
    public Observable<ModuleDataSource> getScheduledRecordings(ModuleDataSourceConfig config, Range<Integer> range) {
        return Single.fromCallable(() -> proxy.getScheduledRecordings(config, range)).toObservable();
    }

    @Override
    public Observable<ModuleDataSource> getAllRecordings(ModuleDataSourceConfig dataSourceConfig, Range<Integer> requestRange) {
        // The source is keyed on ChangeNotifier.recordingUri(); of the three overrides only
        // fromProxy produces data, since fromCache gives null and persist reports false.
        return Observable.create(new HandlerSource<ModuleDataSource>(ChangeNotifier.recordingUri()) {
            @Override
            protected ModuleDataSource fromProxy() throws IOException {
                return proxy.getAllRecordings(dataSourceConfig, requestRange);
            }

            @Override
            protected ModuleDataSource fromCache() {
                return null;
            }

            @Override
            protected boolean persist(ModuleDataSource data) {
                return false;
            }
        });
    }

    /**
     * This overload shapes the quota as a page-module data source; the parameterless overload
     * below returns the raw RecordingQuota.
     */
    @Override
    public Observable<ModuleDataSource> getRecordingQuota(ModuleDataSourceConfig config, Range<Integer> range) {
        return Single.fromCallable(() -> proxy.getRecordingQuota(config, range)).toObservable();
    }

    @Override
    public Single<RecordingQuota> getRecordingQuota() {
        return Single.fromCallable(proxy::getRecordingQuota);
    }
}
