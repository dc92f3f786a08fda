package tv.caldelio.threeready.ui.details.fragment;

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
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteBroadcast;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.ui.details.presenter.ProgramSingleDetailPresenter;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

/**
 * Fragment to display the detail page of a TV broadcast.
 */

public class ProgramSingleDetailFragment extends BaseSingleDetailFragment<Broadcast> {

    private static final String PROGRAM_DETAIL_PAGE_ID = "PROGRAM_DETAIL";
    private static final String EXTRA_BROADCAST_ID = "EXTRA_BROADCAST_ID";
    private static final String EXTRA_BROADCAST = "EXTRA_BROADCAST";
    private static final String EXTRA_AUTO_SELECT_EVENT = "EXTRA_AUTO_SELECT_EVENT";
    private final TvHandler tvHandler = Components.get(TvHandler.class);
    private Disposable loadBroadcastDisposable;
    private CountDownLatch itemRetrieved;
    /**
     * Only true when it was set through the Broadcast factory; after an id-only start it stays
     * false.
     */
    private boolean autoSelectPlayableEvent = false;


    /**
     * Retrieve a new instance of the detail page.
     *
     * @param broadcastId The unique identifier of the broadcast to display.
     * @return The created fragment.
     */
    public static ProgramSingleDetailFragment newInstance(String broadcastId) {
        ProgramSingleDetailFragment fragment = new ProgramSingleDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_BROADCAST_ID, broadcastId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Retrieve a new instance if the broadcast detail page.
     *
     * @param broadcast               The broadcast item to display.
     * @param autoSelectPlayableEvent true if a playable event of the broadcast should be selected automatically.
     * @return The created fragment.
     */
    public static ProgramSingleDetailFragment newInstance(Broadcast broadcast, boolean autoSelectPlayableEvent) {
        ProgramSingleDetailFragment fragment = new ProgramSingleDetailFragment();
        Bundle args = new Bundle();
        // The id is stored as well as the parcelable, so either one can be used in onCreate.
        args.putString(EXTRA_BROADCAST_ID, broadcast.getId());
        args.putParcelable(EXTRA_BROADCAST, broadcast);
        args.putBoolean(EXTRA_AUTO_SELECT_EVENT, autoSelectPlayableEvent);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            autoSelectPlayableEvent = getArguments().getBoolean(EXTRA_AUTO_SELECT_EVENT);
            item = getArguments().getParcelable(EXTRA_BROADCAST);

            // Check if the broadcast was passed via intent extras.
            // If it is present use it otherwise load it from the TV service.
            if (item != null) {
                if (autoSelectPlayableEvent) {
                    // This selects on the passed broadcast before any load. It runs again in
                    // onSuccess on the loaded details, because that load replaces item.
                    selectPlayableEvent();
                }
                // A passed broadcast is keyed by its event id, while the id-only path uses the
                // broadcast id; both are then handed to getBroadcastDetails.
                itemId = item.getEventId();
            } else {
                itemId = getArguments().getString(EXTRA_BROADCAST_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getAndSet clears the flag, so one refresh request rebuilds the view only once.
        boolean shouldRefresh = this.shouldRefresh.getAndSet(false);
        // A retained rootView is reused when the fragment view is recreated, so the page is not
        // loaded twice.
        if (rootView == null || shouldRefresh) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            if (shouldRefresh) {
                // Reset the complete item. Will load again.
                completeItem = null;
            }

            // A new latch is made on every rebuild, so getItem blocks until this round's item has
            // been loaded.
            itemRetrieved = new CountDownLatch(1);
            // Check if complete item was provided.
            if (completeItem == null) {

                // On tablets display the page right away, phones wait until the details are loaded.
                if (DeviceUtils.isTablet(getContext())) {
                    // Tablets show the page skeleton at once; phones call displayPage only after
                    // the details arrive, in onSuccess.
                    displayPage();
                }

                tvHandler.getBroadcastDetails(itemId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoggedSingleConsumer<CompleteBroadcast>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                // The handle is kept so onDestroy can cancel a load that is still
                                // running.
                                loadBroadcastDisposable = d;
                            }

                            @Override
                            public void onSuccess(CompleteBroadcast completeBroadcast) {
                                completeItem = completeBroadcast;
                                item = completeItem;
                                // Releasing the latch before the UI is updated lets getItem
                                // callers go on with the loaded item.
                                itemRetrieved.countDown();
                                if (autoSelectPlayableEvent) {
                                    selectPlayableEvent();
                                }

                                displayPage(completeBroadcast);
                                if (DeviceUtils.isPhone(getContext())) {
                                    displayPage();
                                }

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // On error the latch is released as well, so a later getItem
                                // call returns without a loaded item.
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

    protected void displayPage(Broadcast broadcast) {
        // Replace program title row
        getModularPageView().getObjectAdapter().replace(0, broadcast);
        // The presenter is created with the event id of the item that is current now, so it
        // follows the selected event.
        getModularPageView().getPresenterSelector().addClassPresenter(Broadcast.class, new ProgramSingleDetailPresenter(getModularPageView().getContext(), item.getEventId()));
        if (getModularPageView().getAdapter() != null) {
            getModularPageView().getAdapter().notifyDataSetChanged();
        }
        // reset the scroll position to the top position
        getModularPageView().scrollToPosition(0);

        // Set the title to the action bar.
        Translator translator = Components.get(Translator.class);
        // Series items show season and episode in the title; single programs show only the title.
        String title = broadcast.getSeriesId() != null ? broadcast.getTitleWithSeasonEpisode(translator, broadcast.getTitle(), " ") : broadcast.getTitle();
        actionBar.setText(title);
        onPreloaded();

    }

    @Override
    protected String getModularPageId() {
        return PROGRAM_DETAIL_PAGE_ID;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispose broadcast loading.
        RxUtils.disposeSafely(loadBroadcastDisposable);
    }

    @Override
    protected Broadcast getItem() {
        try {
            // Blocks the calling thread until the item has been retrieved; calling this on the
            // main thread before a load finishes freezes the UI.
            itemRetrieved.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "Failure while waiting for item retrieved", e);
        }
        // When the wait is interrupted, this may return null.
        return completeItem;
    }

    /**
     * Auto select an event of the broadcast in the following order:
     * 1. the entitled live event
     * 2. the latest entitled past event in the replay window
     * 3. the latest not entitled past event in the replay window
     * 4. the earliest entitled future event in the replay window
     * 5. the earliest not entitled future event in the replay window
     */
    private void selectPlayableEvent() {
        TvEvent liveEvent = null;
        TvEvent lastReplayEvent = null;
        TvEvent lastEvent = null;
        TvEvent firstRemindEvent = null;
        TvEvent firstEvent = null;

        for (TvEvent event : item.getEvents()) {
            // Only an entitled live event stops the loop at once; every other event is placed in a
            // bucket by entitlement and time.
            if (!event.isEntitled() || !event.isNow()) {
                // isEventInReplayWindow also requires the event to have ended, so future events
                // never pass this test and the two future buckets stay empty.
                if (isEventInReplayWindow(item, event)) {
                    if (event.isEntitled()) {
                        if (event.isPast()) {
                            if (lastReplayEvent == null || event.getStart() > lastReplayEvent.getStart()) {
                                lastReplayEvent = event;
                            }
                        } else if (event.isFuture()) {
                            if (firstRemindEvent == null || event.getStart() < firstRemindEvent.getStart()) {
                                firstRemindEvent = event;
                            }
                        }
                    } else {
                        if (event.isPast()) {
                            if (lastEvent == null || event.getStart() > lastEvent.getStart()) {
                                lastEvent = event;
                            }
                        } else if (event.isFuture()) {
                            if (firstEvent == null || event.getStart() < firstEvent.getStart()) {
                                firstEvent = event;
                            }
                        }
                    }
                }
            } else {
                liveEvent = event;
                break;
            }
        }

        if (liveEvent != null) {
            item.selectEvent(liveEvent.getId());
        } else if (lastReplayEvent != null) {
            item.selectEvent(lastReplayEvent.getId());
        } else if (lastEvent != null) {
            item.selectEvent(lastEvent.getId());
        } else if (firstRemindEvent != null) {
            item.selectEvent(firstRemindEvent.getId());
        } else if (firstEvent != null) {
            item.selectEvent(firstEvent.getId());
        }
    }

    // Checks if the broadcast event is in the replay window.
    private static boolean isEventInReplayWindow(Broadcast model, TvEvent event) {
        // The event must start no earlier than now minus the replay window and must have ended.
        // For example, with a 7-day window, an event that ended yesterday qualifies and one that
        // started 8 days ago does not.
        return event.getStart() >= System.currentTimeMillis() - model.getReplayWindow() && isEventPast(event);
    }

    // Checks if the event has ended.
    private static boolean isEventPast(TvEvent event) {
        // An event ending exactly at the current millisecond counts as past.
        return (event.getEnd() <= System.currentTimeMillis());
    }
}
