package tv.caldelio.threeready.ui.details.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.CountDownLatch;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.pvr.PvrHandler;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.details.presenter.RecordingEpisodeDetailPresenter;
import tv.caldelio.threeready.ui.details.presenter.RecordingSingleDetailPresenter;
import tv.caldelio.threeready.ui.generic.Navigator;

/**
 * Fragment to display the detail view for a single recorded recording.
 */

public class RecordingSingleDetailFragment extends BaseSingleDetailFragment<Recording> {
    private static final String RECORDING_DETAIL_PAGE_ID = "RECORDING_DETAIL";
    private static final String EXTRA_RECORDING_ID = "EXTRA_RECORDING_ID";
    private static final String EXTRA_RECORDING = "EXTRA_RECORDING";

    private final PvrHandler pvrHandler = Components.get(PvrHandler.class);
    /**
     * Package-private handle so onDestroy can cancel the load while it is still running.
     */
    Disposable loadRecordingDisposable;
    CountDownLatch itemRetrieved;

    /**
     * Retrieve a new instance of the detail page.
     *
     * @param recordingId The unique identifier of the recording to display.
     * @return The created fragment.
     */
    public static RecordingSingleDetailFragment newInstance(String recordingId) {
        RecordingSingleDetailFragment fragment = new RecordingSingleDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_RECORDING_ID, recordingId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Retrieve a new instance if the recording detail page.
     *
     * @param recording The recording item to display.
     * @return The created fragment.
     */
    public static RecordingSingleDetailFragment newInstance(Recording recording) {
        RecordingSingleDetailFragment fragment = new RecordingSingleDetailFragment();
        Bundle args = new Bundle();
        // No id is stored here; onCreate reads it from the recording itself.
        args.putParcelable(EXTRA_RECORDING, recording);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = getArguments().getParcelable(EXTRA_RECORDING);

            // Check if the recording was passed via intent extras.
            // If it is present use it otherwise load it from the PVR service.
            if (item != null) {
                // Passed recordings are keyed by recording id, which is what getRecording is
                // called with.
                itemId = item.getRecordingId();
            } else {
                itemId = getArguments().getString(EXTRA_RECORDING_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean shouldRefresh = this.shouldRefresh.getAndSet(false);
        if (rootView == null || shouldRefresh) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            if (shouldRefresh) {
                // Reset the complete item. Will load again.
                completeItem = null;
            }
            itemRetrieved = new CountDownLatch(1);

            // Check if complete item was provided.
            // If not it's loaded.
            if (completeItem == null) {
                pvrHandler.getRecording(itemId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoggedSingleConsumer<Recording>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                loadRecordingDisposable = d;
                            }

                            @Override
                            public void onSuccess(Recording recording) {
                                completeItem = recording;
                                item = recording;
                                // Releasing the latch first lets getItem callers go on before the
                                // page is rendered.
                                itemRetrieved.countDown();
                                displayPage(recording);
                                displayPage();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // On error the latch is released so getItem does not block; it returns no item.
                                itemRetrieved.countDown();
                                Components.get(Navigator.class).showGenericError(throwable);
                            }
                        });
            } else {
                // Display the view if item is already loaded.
                itemRetrieved.countDown();
                displayPage(completeItem);
                displayPage();
            }
        }

        return rootView;
    }

    protected void displayPage(Recording recording){
        Context context = actionBar.getContext();
        getModularPageView().getObjectAdapter().replace(0, recording);
        // Episodes get the episode presenter, which is assigned to a
        // RecordingSingleDetailPresenter variable, so it must be a subtype of it.
        RecordingSingleDetailPresenter recordingEpisodeDetailPresenter = recording.isEpisode() ?
                new RecordingEpisodeDetailPresenter(context, item.getEventId())
                : new RecordingSingleDetailPresenter(context, item.getEventId());
        getModularPageView().getPresenterSelector().addClassPresenter(Recording.class, recordingEpisodeDetailPresenter);

        if (getModularPageView().getAdapter() != null) {
            getModularPageView().getAdapter().notifyDataSetChanged();
        }

        // reset the scroll position to the top position
        getModularPageView().scrollToPosition(0);

        // Set the title to the action bar.
        Translator translator = Components.get(Translator.class);
        String title = recording.getSeriesId() != null ? recording.getTitleWithSeasonEpisode(translator, recording.getTitle(), " ") : recording.getTitle();
        actionBar.setText(title);
        onPreloaded();
    }

    @Override
    protected String getModularPageId() {
        return RECORDING_DETAIL_PAGE_ID;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel the loading of the recording.
        RxUtils.disposeSafely(loadRecordingDisposable);
    }

    @Override
    protected Recording getItem() {
        try {
            // Blocks until the recording has loaded; calling this on the main thread during a load
            // freezes the UI.
            itemRetrieved.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "Failure while waiting for item retrieved", e);
        }
        return completeItem;
    }
}
