package tv.caldelio.threeready.api.pvr;

import android.util.Range;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.pvr.model.RecordingQuota;
import tv.caldelio.threeready.api.tv.model.Broadcast;

/**
 * Interface responsible for accessing the backend recording api without any caching.
 *
 */
public interface PvrProxy {

    /**
     * @return The all recorded and scheduled recordings with custom order applied.
     */
    ModuleDataSource getAllRecordings(ModuleDataSourceConfig config, Range<Integer> dataRange) throws IOException;

    /**
     * @return The scheduled recordings.
     */
    ModuleDataSource getScheduledRecordings(ModuleDataSourceConfig config, Range<Integer> dataRange) throws IOException;

    /**
     * @return Released recordings for movies only.
     */
    ModuleDataSource getRecordedMovies(ModuleDataSourceConfig config, Range<Integer> dataRange) throws IOException;

    /**
     * @return Released recordings for episodes only.
     */
    ModuleDataSource getRecordedEpisodes(ModuleDataSourceConfig config, Range<Integer> dataRange) throws IOException;

    /**
     * @return Used quota for recordings.
     */
    ModuleDataSource getRecordingQuota(ModuleDataSourceConfig config, Range<Integer> dataRange) throws IOException;

    /**
     * Get recording quota.
     *
     * @return Used recording quota info
     */
    RecordingQuota getRecordingQuota() throws IOException;

    /**
     * Get the recording with the given id.
     *
     * @return Recording information
     */
    Recording getRecording(String recordingId) throws IOException;

    /**
     * Get the recording for the given broadcast.
     *
     * @param broadcastId The broadcast identifier.
     * @return Recording object
     */
    Recording getRecordingByEvent(String broadcastId) throws IOException;

    /**
     * Schedule a recording for the broadcast
     *
     * @param broadcast The broadcast to record
     */
    void scheduleRecording(Broadcast broadcast) throws IOException;

    /**
     * Stops or cancels a recording.
     *
     * @param recording Recording to stop or cancel.
     */
    void cancelRecording(Broadcast recording) throws IOException;

    /**
     * Deletes a released recording.
     *
     * @param recording Recording to delete
     */
    void deleteRecording(Broadcast recording) throws IOException;

    /**
     * Deletes all released recording.
     */
    void deleteAllRecordings() throws IOException;
}
