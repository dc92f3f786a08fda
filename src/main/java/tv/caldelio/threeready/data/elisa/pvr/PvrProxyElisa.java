/*
 * Performs recording operations against a PVR backend over Retrofit. Most calls load an XML
 * request template from raw resources, fill in values with RequestBodyBuilder, and post it to a
 * URL looked up by key in the recording routes. Each request runs synchronously on the caller's
 * thread. An unsuccessful status, or a missing body or payload, becomes a BackendException
 * carrying the HTTP code. The four listing methods first pass the returned page to saveBookmarks,
 * which stores bookmark positions and schedules end-of-recording change notifications. They then
 * wrap the page with the requested range and the server's total count.
 */
package tv.caldelio.threeready.data.elisa.pvr;

import android.content.Context;
import android.util.Range;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;

import retrofit2.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.pvr.PvrProxy;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.pvr.model.RecordingQuota;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.data.elisa.R;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaBookmark;
import tv.caldelio.threeready.data.elisa.helper.RequestBodyBuilder;
import tv.caldelio.threeready.data.elisa.helper.ResourceUtils;
import tv.caldelio.threeready.data.elisa.modular.model.ModuleDataSourceElisa;
import tv.caldelio.threeready.data.elisa.pvr.model.RecordingElisa;
import tv.caldelio.threeready.data.elisa.pvr.response.RecordingQuotaResponse;
import tv.caldelio.threeready.data.elisa.pvr.response.RecordingResponse;
import tv.caldelio.threeready.data.elisa.pvr.response.RecordingsResponse;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;

/**
 * PVR proxy which handles recording requests in Elisa middleware.
 */
public class PvrProxyElisa implements PvrProxy {

    /**
     * Used only to read the raw request templates.
     */
    private Context mContext;
    private final RetrofitAdapterElisa mRetrofitAdapter;

    public PvrProxyElisa(Context context) {
        mContext = context;
        // Resolved once at construction, so every request made by this instance goes through the
        // same adapter.
        mRetrofitAdapter = Components.get(RetrofitAdapterElisa.class);
    }

    @Override
    public ModuleDataSource<Recording> getAllRecordings(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        // The paging option template and the requested range are both handed to the builder, which
        // adds the paging part to the request.
        String requestBody = RequestBodyBuilder.create(ResourceUtils.readRawTextResource(mContext, R.raw.req_recordings_all))
                .paging(range, ResourceUtils.readRawTextResource(mContext, R.raw.req_paging_option))
                .build();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(requestBody, MediaType.parse("application/xml"));
        // Every URL comes from the recording routes map by key, so a missing key yields whatever
        // that map returns for it.
        String url = Components.get(Routes.class).getRecording().get("get_all_recordings");

        // execute() blocks until the response arrives, so callers must run this off the main
        // thread.
        Response<RecordingsResponse> response = mRetrofitAdapter.getRecordingApiService()
                .getRecordingsByEvent(url, body)
                .execute();

        // A null list is an error, but an empty list is accepted and returned as an empty page.
        if (!response.isSuccessful() || response.body() == null || response.body().getRecordings() == null) {
            throw new BackendException(response.code(), response.message());
        }

        // Bookmarks are stored and end timers scheduled before the page is returned, once for
        // every page that is loaded.
        saveBookmarks(response.body().getRecordings());

        // List<RecordingElisa> cannot be cast straight to List<Recording>, so the cast goes
        // through a wildcard type. The total passed in is the server's result count, not the page
        // size, so callers can tell how many pages remain.
        return new ModuleDataSourceElisa<>((List<Recording>) (List<? extends Recording>) response.body().getRecordings(),
                range, response.body().getResultCount());
    }

    /**
     * Delete all recorded or scheduled recordings.
     */
    @Override
    public void deleteAllRecordings() throws IOException {
        // The delete-all template is sent as it is, with no variables filled in.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(
                ResourceUtils.readRawTextResource(mContext, R.raw.req_delete_all_recordings),
                MediaType.parse("application/xml"));
        // Scheduling and deleting also post to this same route and differ only in the request
        // body.
        String url = Components.get(Routes.class).getRecording().get("manage");

        Response<Void> response = mRetrofitAdapter.getRecordingApiService()
                .manageRecording(url, body)
                .execute();

        // The response has no body, so only the HTTP status decides success.
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
    }

    /**
     * Schedule a broadcast for recording.
     */
    @Override
    public void scheduleRecording(Broadcast broadcast) throws IOException {
        // Only the broadcast's event id is substituted into the record template.
        String requestBody = RequestBodyBuilder.create(ResourceUtils.readRawTextResource(mContext, R.raw.req_record_event))
                .set(RequestBodyBuilder.Variable.BroadcastId, broadcast.getEventId())
                .build();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(requestBody, MediaType.parse("application/xml"));
        String url = Components.get(Routes.class).getRecording().get("manage");

        Response<Void> response = mRetrofitAdapter.getRecordingApiService()
                .manageRecording(url, body)
                .execute();

        if (!response.isSuccessful()) {
            // Unlike the other methods, the server's error body is used as the message when
            // present. Reading it with string() consumes the body and may itself throw
            // IOException.
            throw new BackendException(response.code(), response.errorBody() != null ? response.errorBody().string() : response.message());
        }
    }

    /**
     * Delete a scheduled recording.
     */
    @Override
    public void cancelRecording(Broadcast recording) throws IOException {
        // Cancelling a scheduled recording sends the same delete request as removing a finished
        // one.
        deleteRecording(recording);
    }

    /**
     * Delete a recording.
     */
    @Override
    public void deleteRecording(Broadcast broadcast) throws IOException {
        String requestBody = ResourceUtils.readRawTextResource(mContext, R.raw.req_delete_recording);
        // A Recording already carries its id. Any other Broadcast costs an extra lookup by event
        // id, which throws BackendException when nothing matches, so the delete is then never
        // sent.
        String recordingId = broadcast instanceof Recording
                ? ((Recording) broadcast).getRecordingId()
                : getRecordingByEvent(broadcast.getEventId()).getRecordingId();

        String body = RequestBodyBuilder.create(requestBody)
                .set(RequestBodyBuilder.Variable.RecordingId, recordingId)
                .build();

        okhttp3.RequestBody requestBody1 = okhttp3.RequestBody.create(body, MediaType.parse("application/xml"));

        String url = Components.get(Routes.class).getRecording().get("manage");

        Response<Void> response = mRetrofitAdapter.getRecordingApiService()
                .manageRecording(url, requestBody1)
                .execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
    }

    @Override
    public Recording getRecordingByEvent(String eventId) throws IOException {
        // The npvr_prefix product setting is cast to String, so a non-string value there fails
        // with ClassCastException.
        String requestBody = RequestBodyBuilder.create(ResourceUtils.readRawTextResource(mContext, R.raw.req_recording_by_event))
                .set(RequestBodyBuilder.Variable.BroadcastId, eventId)
                .set(RequestBodyBuilder.Variable.NpvrPrefix, (String) Components.get(AppConfig.class).getProductSettings().get("npvr_prefix"))
                .build();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(requestBody, MediaType.parse("application/xml"));
        // Returns the whole matching list, of which only the first entry is used.
        String url = Components.get(Routes.class).getRecording().get("get_by_event");

        Response<RecordingsResponse> response = mRetrofitAdapter.getRecordingApiService()
                .getRecordingsByEvent(url, body)
                .execute();

        if (!response.isSuccessful() || response.body() == null || response.body().getRecordings() == null
                || response.body().getRecordings().isEmpty()) {
            throw new BackendException(response.code(), response.message());
        }

        // The first recording in the list is taken; a null or empty list is reported above as a
        // BackendException.
        return response.body().getRecordings().get(0);
    }

    @Override
    public Recording getRecording(String recordingId) throws IOException {
        String requestBody = RequestBodyBuilder.create(ResourceUtils.readRawTextResource(mContext, R.raw.req_recording))
                .set(RequestBodyBuilder.Variable.RecordingId, recordingId)
                .set(RequestBodyBuilder.Variable.NpvrPrefix, (String) Components.get(AppConfig.class).getProductSettings().get("npvr_prefix"))
                .build();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(requestBody, MediaType.parse("application/xml"));
        // Uses the same route key as getRecordingByEvent, but with a different template and a
        // single-recording response type.
        String url = Components.get(Routes.class).getRecording().get("get_by_event");

        Response<RecordingResponse> response = mRetrofitAdapter.getRecordingApiService()
                .getRecording(url, body)
                .execute();

        if (!response.isSuccessful() || response.body() == null || response.body().getRecording() == null) {
            throw new BackendException(response.code(), response.message());
        }

        return response.body().getRecording();
    }

    @Override
    public RecordingQuota getRecordingQuota() throws IOException {
        // The quota request has no body and is made with the URL alone.
        String url = Components.get(Routes.class).getRecording().get("get_quota");

        Response<RecordingQuotaResponse> response = mRetrofitAdapter.getRecordingApiService()
                .getRecordingQuota(url)
                .execute();

        if (!response.isSuccessful() || response.body() == null || response.body().getQuota() == null) {
            throw new BackendException(response.code(), response.message());
        }

        return response.body().getQuota();
    }

    @Override
    public ModuleDataSource<RecordingQuota> getRecordingQuota(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        // The single quota is wrapped in a one-element list so it can be served as a module data
        // source.
        List<RecordingQuota> recordingQuotas = new ArrayList<>(1);
        recordingQuotas.add(getRecordingQuota());

        // The total is always 1, and the range is passed through without being used to select
        // items.
        return new ModuleDataSourceElisa<>(recordingQuotas, range, recordingQuotas.size());
    }

    @Override
    public ModuleDataSource<Recording> getRecordedMovies(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        String requestBody = RequestBodyBuilder.create(ResourceUtils.readRawTextResource(mContext, R.raw.req_recorded_movies))
                .paging(range, ResourceUtils.readRawTextResource(mContext, R.raw.req_paging_option))
                .build();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(requestBody, MediaType.parse("application/xml"));
        // Movies, episodes and scheduled listings follow getAllRecordings step by step. Only the
        // template and route key differ.
        String url = Components.get(Routes.class).getRecording().get("get_movies");

        Response<RecordingsResponse> response = mRetrofitAdapter.getRecordingApiService()
                .getRecordingsByEvent(url, body)
                .execute();

        if (!response.isSuccessful() || response.body() == null || response.body().getRecordings() == null) {
            throw new BackendException(response.code(), response.message());
        }

        // Recorded movies get the same bookmark saving and end timers as the full listing.
        saveBookmarks(response.body().getRecordings());

        return new ModuleDataSourceElisa<>((List<Recording>) (List<? extends Recording>) response.body().getRecordings(),
                range, response.body().getResultCount());
    }

    @Override
    public ModuleDataSource<Recording> getRecordedEpisodes(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        String requestBody = RequestBodyBuilder.create(ResourceUtils.readRawTextResource(mContext, R.raw.req_recorded_episodes))
                .paging(range, ResourceUtils.readRawTextResource(mContext, R.raw.req_paging_option))
                .build();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(requestBody, MediaType.parse("application/xml"));
        // Episodes are fetched from their own route with their own template.
        String url = Components.get(Routes.class).getRecording().get("get_episodes");

        Response<RecordingsResponse> response = mRetrofitAdapter.getRecordingApiService()
                .getRecordingsByEvent(url, body)
                .execute();

        if (!response.isSuccessful() || response.body() == null || response.body().getRecordings() == null) {
            throw new BackendException(response.code(), response.message());
        }

        // Episodes are processed the same way.
        saveBookmarks(response.body().getRecordings());

        return new ModuleDataSourceElisa<>((List<Recording>) (List<? extends Recording>) response.body().getRecordings(),
                range, response.body().getResultCount());
    }

    @Override
    public ModuleDataSource<Recording> getScheduledRecordings(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        String requestBody = RequestBodyBuilder.create(ResourceUtils.readRawTextResource(mContext, R.raw.req_scheduled_recordings))
                .paging(range, ResourceUtils.readRawTextResource(mContext, R.raw.req_paging_option))
                .build();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(requestBody, MediaType.parse("application/xml"));
        // Scheduled recordings are usually not finished yet, so this listing is the one most
        // likely to schedule end timers.
        String url = Components.get(Routes.class).getRecording().get("get_scheduled");

        Response<RecordingsResponse> response = mRetrofitAdapter.getRecordingApiService()
                .getRecordingsByEvent(url, body)
                .execute();

        if (!response.isSuccessful() || response.body() == null || response.body().getRecordings() == null) {
            throw new BackendException(response.code(), response.message());
        }

        // Scheduled recordings are processed the same way.
        saveBookmarks(response.body().getRecordings());

        return new ModuleDataSourceElisa<>((List<Recording>) (List<? extends Recording>) response.body().getRecordings(),
                range, response.body().getResultCount());
    }

    /**
     * Runs once for each recording in a loaded page. Its side effects are fire-and-forget: nothing
     * here is awaited, and nothing is returned to the caller.
     */
    private void saveBookmarks(List<RecordingElisa> recordings) {
        for (RecordingElisa recording : recordings) {
            long position = recording.getBookmarkPosition();

            // Zero or negative positions are skipped, so only recordings with real progress get a
            // bookmark.
            if (position > 0) {
                // When the reported duration is 0, the span between end and start is used instead.
                // For example, start 1000 and end 61000 give a duration of 60000.
                long duration = recording.getDuration() == 0
                        ? recording.getEnd() - recording.getStart() : recording.getDuration();
                // Failures of the persist call are dropped, so they do not stop the loop or the
                // listing that called this method.
                Components.get(UserAccountHandler.class)
                        .persistBookmark(new ElisaBookmark(recording.getId(), duration, position, PlaybackType.ReplayTv))
                        .onErrorComplete()
                        .subscribe();
            }

            // Notify observers when the recording ends.
            if (!recording.isPast()) {
                // The delay is the time left until the recording's end in milliseconds. An end
                // 600000 ms after now fires after ten minutes and notifies the recording's URI
                // with 1. Every listing call schedules its own timer, so loading the same
                // unfinished recording twice schedules two notifications.
                Single.timer(recording.getEnd() - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe((LoggedSingleConsumer<Long>) time -> ChangeNotifier.notify(ChangeNotifier.recordingUri(recording.getRecordingId()), 1));
            }
        }
    }
}
