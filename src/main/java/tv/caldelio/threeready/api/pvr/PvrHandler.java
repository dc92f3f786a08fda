package tv.caldelio.threeready.api.pvr;

import android.util.Range;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.pvr.model.RecordingQuota;
import tv.caldelio.threeready.api.tv.model.Broadcast;

/**
 * Interface used for triggering actions on recordings.
 *
 */
public interface PvrHandler extends Component {

    /**
     * Trigger a fetch and refresh to get the updated recordings.
     *
     * @return Module data fragments for the user recordings.
     */
    Observable<ModuleDataSource> getAllRecordings(ModuleDataSourceConfig config, Range<Integer> dataRange);

    /**
     * Trigger a fetch and refresh to get the updated scheduled recordings.
     *
     * @return Module data sources for the scheduled recordings.
     */
    Observable<ModuleDataSource> getScheduledRecordings(ModuleDataSourceConfig config, Range<Integer> dataRange);

    /**
     * Trigger a fetch and refresh to get the updated movie recordings.
     *
     * @return Module data sources for the movie recordings.
     */
    Observable<ModuleDataSource> getRecordedMovies(ModuleDataSourceConfig config, Range<Integer> dataRange);

    /**
     * Triggers a fetch and refresh to get the updated episode recordings.
     *
     * @return Module data sources for the episode recordings.
     */
    Observable<ModuleDataSource> getRecordedEpisodes(ModuleDataSourceConfig config, Range<Integer> dataRange);

    /**
     * Triggers a fetch and refresh to get the recording quota
     *
     * @return Module data sources for the storage quota .
     */
    Observable<ModuleDataSource> getRecordingQuota(ModuleDataSourceConfig config, Range<Integer> dataRange);

    /**
     * Get recording quota.
     *
     * @return Used recording quota info
     */
    Single<RecordingQuota> getRecordingQuota();

    /**
     * Get the recording with the given id.
     *
     * @return Recording information
     */
    Single<Recording> getRecording(String recordingId);

    /**
     * Get the recording for the given broadcast.
     * @param broadcastId The broadcast identifier.
     *
     * @return Recording object
     */
    Single<Recording> getRecordingByEvent(String broadcastId);


    /**
     * Schedule a recording for the broadcast
     *
     * @param broadcast The broadcast to record
     */
    Completable scheduleRecording(Broadcast broadcast);

    /**
     * Stops or cancels a recording.
     *
     * @param recording Recording to stop or cancel.
     */
    Completable cancelRecording(Broadcast recording);

    /**
     * Deletes a released recording.
     *
     * @param recording Recording to delete
     */
    Completable deleteRecording(Broadcast recording);

    /**
     * Deletes all released recording.
     */
    Completable deleteAllRecordings();
}
