/*
 * Shows the detail page of a TV series with one of its broadcast episodes selected. The
 * getInstance factories store either a series id, a whole series, or an episode with its ids,
 * numbers and flags in the arguments, and onCreate reads them back. onCreateView builds the page
 * and calls displayPageWithDetails, which uses the passed series or loads it through TvHandler on
 * the io scheduler and delivers it on the main thread. displayPage settles the current episode,
 * calling selectEpisode when no episode id is known or the id does not match. When nothing
 * matches, it reloads once with the fallback flag; otherwise it puts the series and its presenter
 * into the modular page.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.ui.details.presenter.ProgramEpisodeDetailPresenter;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

public class ProgramEpisodeDetailFragment extends BaseSeriesDetailFragment<Broadcast> {

    /**
     * Returned by getModularPageId as the page identifier.
     */
    protected static final String SERIES_DETAIL_PAGE_ID = "SERIES_DETAIL";
    /**
     * Argument keys. Which ones are present depends on the factory used, and onCreate reads absent
     * ones as null, 0 or false.
     */
    protected static final String EXTRA_SERIES_ITEM = "EXTRA_SERIES_ITEM";
    protected static final String EXTRA_FROM_EPG = "EXTRA_FROM_EPG";
    protected static final String EXTRA_EPISODE = "EXTRA_EPISODE";
    protected static final String EXTRA_SERIES_ID = "EXTRA_SERIES_ID";
    protected static final String EXTRA_EPISODE_ID = "EXTRA_EPISODE_ID";
    protected static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    protected static final String EXTRA_SEASON_NUMBER = "EXTRA_SEASON_NUMBER";
    protected static final String EXTRA_EPISODE_NUMBER = "EXTRA_EPISODE_NUMBER";
    protected static final String EXTRA_AUTO_SELECT_EPISODE = "EXTRA_AUTO_SELECT_EPISODE";

    private final TvHandler tvHandler = Components.get(TvHandler.class);

    private CompleteTvSeries<Broadcast> seriesItem;
    private Broadcast episode;
    private String eventId;

    protected int seasonNumber;
    protected int episodeNumber;
    private boolean fromEpg;
    /**
     * When true, selectEpisode ignores the series' current episode and always runs its search.
     */
    private boolean autoSelectEpisode = false;
    /**
     * Holds the running series load so that onDestroy can dispose it; each new load replaces it.
     */
    Disposable loadSeriesInfoDisposable;

    /**
     * Set when the fallback reload starts, so displayPage reloads at most once per view build;
     * onCreateView resets it.
     */
    private boolean retriedWithFallback = false;

    /**
     * Result flag of selectNextEpisodeToLastBookmarked, which selectEpisode reads right after
     * calling it.
     */
    private boolean bookmarkedEpisodeSelected = false;

    /**
     * Only the series id is stored, so episodeId stays null and displayPage picks an episode
     * through selectEpisode.
     */
    public static ProgramEpisodeDetailFragment getInstance(String uuid) {
        ProgramEpisodeDetailFragment fragment = new ProgramEpisodeDetailFragment();
        saveExtras(fragment, uuid);
        return fragment;
    }

    public static ProgramEpisodeDetailFragment getInstance(Broadcast episode, boolean fromEpg, boolean autoSelectEpisode) {
        ProgramEpisodeDetailFragment fragment = new ProgramEpisodeDetailFragment();
        saveExtras(fragment, episode, fromEpg, autoSelectEpisode);
        return fragment;
    }

    public static ProgramEpisodeDetailFragment getInstance(CompleteTvSeries<Broadcast> item) {
        ProgramEpisodeDetailFragment fragment = new ProgramEpisodeDetailFragment();
        saveExtras(fragment, item);
        return fragment;
    }

    protected static void saveExtras(Fragment fragment, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SERIES_ID, uuid);
        fragment.setArguments(bundle);
    }

    protected static void saveExtras(Fragment fragment, Broadcast episode, boolean fromEpg, boolean autoSelectEpisode) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SERIES_ID, episode.getSeriesId());
        bundle.putString(EXTRA_EPISODE_ID, episode.getId());
        bundle.putParcelable(EXTRA_EPISODE, episode);
        bundle.putString(EXTRA_EVENT_ID, episode.getEventId());
        // Null season or episode numbers are stored as 0 because a Bundle int cannot hold null.
        bundle.putInt(EXTRA_SEASON_NUMBER, episode.getSeasonNumber() != null ? episode.getSeasonNumber() : 0);
        bundle.putInt(EXTRA_EPISODE_NUMBER, episode.getEpisodeNumber() != null ? episode.getEpisodeNumber() : 0);
        bundle.putBoolean(EXTRA_FROM_EPG, fromEpg);
        bundle.putBoolean(EXTRA_AUTO_SELECT_EPISODE, autoSelectEpisode);
        fragment.setArguments(bundle);
    }

    protected static void saveExtras(Fragment fragment, CompleteTvSeries<Broadcast> item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SERIES_ITEM, item);
        fragment.setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            seriesItem = getArguments().getParcelable(EXTRA_SERIES_ITEM);
            episodeId = getArguments().getString(EXTRA_EPISODE_ID);
            eventId = getArguments().getString(EXTRA_EVENT_ID);
            episode = getArguments().getParcelable(EXTRA_EPISODE);
            seasonNumber = getArguments().getInt(EXTRA_SEASON_NUMBER);
            episodeNumber = getArguments().getInt(EXTRA_EPISODE_NUMBER);
            fromEpg = getArguments().getBoolean(EXTRA_FROM_EPG);
            autoSelectEpisode = getArguments().getBoolean(EXTRA_AUTO_SELECT_EPISODE);

            // Prefer local series item over loading.
            if (seriesItem != null) {
                seriesId = seriesItem.getId();
            } else {
                seriesId = getArguments().getString(EXTRA_SERIES_ID);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the existing view unless it is missing or a refresh was requested; each fresh
        // build gets its own single fallback retry.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            retriedWithFallback = false;
            displayPageWithDetails(false);
        }

        return rootView;
    }

    /**
     * Without a passed series, the series is loaded, and fallback goes straight to getTvSeries. On
     * a tablet, the no-argument displayPage runs before the first load starts, but not before the
     * fallback reload. On a phone, it runs after a successful load, once the series has been
     * shown.
     */
    private void displayPageWithDetails(boolean fallback) {
        if (seriesItem == null) {
            if (!fallback && DeviceUtils.isTablet(getContext())) {
                displayPage();
            }
            tvHandler.getTvSeries(seriesId, fallback)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggedSingleConsumer<CompleteTvSeries<? extends Broadcast>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            loadSeriesInfoDisposable = d;
                        }

                        @Override
                        public void onSuccess(CompleteTvSeries<? extends Broadcast> seriesItem) {
                            displayPage(seriesItem);
                            if (DeviceUtils.isPhone(getContext())) {
                                displayPage();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On a load error only the generic error is shown; displayPage is not
                            // called.
                            Components.get(Navigator.class).showGenericError(throwable);
                        }
                    });
        } else {
            // A passed series is shown without loading. A fallback retry also lands here and shows
            // the same series again, now with retriedWithFallback set, so it does not recurse
            // again.
            displayPage(seriesItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a series load that is still running when the fragment is destroyed.
        RxUtils.disposeSafely(loadSeriesInfoDisposable);
    }

    /**
     * Example: the page is opened from the EPG with an episode id the loaded series does not
     * contain. setCurrentEpisode then leaves no episode or another episode current, and because
     * fromEpg is true, the parcelled broadcast is set as current directly instead of being
     * searched for.
     */
    void displayPage(CompleteTvSeries<? extends Broadcast> seriesItem) {
        // If no episode id is specified, select an episode.
        if (episodeId == null) {
            selectEpisode(seriesItem);
        }

        // Passes both the id and the parcelled broadcast; episode is null unless the fragment was
        // created from a Broadcast.
        seriesItem.setCurrentEpisode(episodeId, episode);

        if (seriesItem.getCurrentEpisode() == null
                || !seriesItem.getCurrentEpisode().getId().equals(episodeId)) {
            if (fromEpg) {
                seriesItem.setCurrentEpisode(episode);
            } else {
                // Not opened from the EPG: picks an episode by the search rules and tries again
                // with the new id.
                selectEpisode(seriesItem);
                seriesItem.setCurrentEpisode(episodeId, episode);
            }
        }

        // Only when the series has a title but still no episode is it reloaded with the fallback
        // flag, once; on a second miss getCurrentEpisode stays null and no event is selected.
        if (seriesItem.getCurrentEpisode() == null && seriesItem.getTitle() != null && !retriedWithFallback) {
            // No episode could be selected; reload the series once with the fallback flag.
            retriedWithFallback = true;
            displayPageWithDetails(true);
            return;
        }

        // Reached only after the episode is settled or the retry is used up; the retry path
        // returns above without counting down, so the reloaded call does the count-down.
        episodeSelected.countDown();

        // Selects, inside the current episode, the airing named by the event id from the
        // arguments.
        if (eventId != null && seriesItem.getCurrentEpisode() != null) {
            seriesItem.getCurrentEpisode().selectEvent(eventId);
        }

        // Position 0 of the page adapter holds the series, and the detail presenter is then
        // registered for TvSeries items.
        getModularPageView().getObjectAdapter().replace(0, seriesItem);
        ProgramEpisodeDetailPresenter presenter = getDetailPresenter();

        getModularPageView().getPresenterSelector().addClassPresenter(TvSeries.class, presenter);

        setupSeriesEpisodeList(presenter, seriesItem);

        actionBar.setText(seriesItem.getTitle());
        onPreloaded();
    }

    @Override
    protected String getModularPageId() {
        return SERIES_DETAIL_PAGE_ID;
    }

    /**
     * Does nothing in this class; displayPage calls it with the presenter and the series so that
     * an override can build an episode list.
     */
    protected void setupSeriesEpisodeList(ProgramEpisodeDetailPresenter presenter, CompleteTvSeries<? extends Broadcast> seriesItem) {

    };

    /**
     * Creates a new presenter on every call.
     */
    protected ProgramEpisodeDetailPresenter getDetailPresenter() {
        return new ProgramEpisodeDetailPresenter(getContext());
    }

    /**
     * Sorting with startTimeDescending puts the latest start first. For example, starts 100, 300
     * and 200 sort to 300, 200, 100, so filterEpisodes returns the broadcast starting at 300; the
     * ascending comparator would return the one starting at 100.
     */
    private final Comparator<Broadcast> startTimeAscending = Comparator.comparingLong(Broadcast::getStart);

    private final Comparator<Broadcast> startTimeDescending = (broadcast, t1) -> Long.compare(t1.getStart(), broadcast.getStart());

    /**
     * Writes its choice into episodeNumber, seasonNumber and episodeId and returns nothing;
     * callers read episodeId afterwards. Unless autoSelectEpisode is set, an existing current
     * episode of the series wins before any search.
     */
    private void selectEpisode(CompleteTvSeries<? extends Broadcast> seriesItem) {
        if (!autoSelectEpisode) {
            Broadcast activeEpisode = seriesItem.getCurrentEpisode();
            if (activeEpisode != null) {
                setEpisode(activeEpisode.getEpisodeNumber(), activeEpisode.getSeasonNumber(), activeEpisode.getId());
                return;
            }
        }

        // This call also zeroes episodeNumber and seasonNumber before it walks the bookmarks.
        selectNextEpisodeToLastBookmarked(seriesItem);
        // If a bookmarked episode was chosen it is kept; otherwise the search goes on.
        if (bookmarkedEpisodeSelected) {
            return;
        }

        // First try to use the latest events.
        Broadcast lastEpisode = filterEpisodes(seriesItem,
                episode -> !episode.isFuture() && episode.isSubscribed(), startTimeDescending);
        if (lastEpisode != null) {
            setEpisode(lastEpisode.getEpisodeNumber(), lastEpisode.getSeasonNumber(), lastEpisode.getId());
            return;
        }

        // Past broadcasts without a subscription are used only when no subscribed past broadcast
        // exists.
        lastEpisode = filterEpisodes(seriesItem,
                episode -> !episode.isFuture() && !episode.isSubscribed(), startTimeDescending);
        if (lastEpisode != null) {
            setEpisode(lastEpisode.getEpisodeNumber(), lastEpisode.getSeasonNumber(), lastEpisode.getId());
            return;
        }

        // Try to use the upcoming events.
        Broadcast upcomingEpisode = filterEpisodes(seriesItem,
                episode -> episode.isFuture() && episode.isSubscribed(), startTimeAscending);
        if (upcomingEpisode != null) {
            setEpisode(upcomingEpisode.getEpisodeNumber(), upcomingEpisode.getSeasonNumber(), upcomingEpisode.getId());
            return;
        }

        // Unsubscribed upcoming broadcasts are the last choice before the series' first episode.
        upcomingEpisode = filterEpisodes(seriesItem,
                episode -> episode.isFuture() && !episode.isSubscribed(), startTimeAscending);
        if (upcomingEpisode != null) {
            setEpisode(upcomingEpisode.getEpisodeNumber(), upcomingEpisode.getSeasonNumber(), upcomingEpisode.getId());
            return;
        }

        // If no other episode is available choose the first one.
        ContentItem firstEpisode = seriesItem.getFirstEpisode();
        if (firstEpisode != null) {
            setEpisode(firstEpisode.getEpisodeNumber(), firstEpisode.getSeasonNumber(), firstEpisode.getId());
        }
    }

    /**
     * Null numbers are stored as 0, the same default that saveExtras uses.
     */
    private void setEpisode(Integer episodeNumber, Integer seasonNumber, String episodeId) {
        this.episodeNumber = episodeNumber == null ? 0 : episodeNumber;
        this.seasonNumber = seasonNumber == null ? 0 : seasonNumber;
        this.episodeId = episodeId;
    }

    /**
     * Collects every episode of every season that passes the predicate, sorts them, and returns
     * the first one, or null when none pass. RxJava's Predicate.test may throw a checked
     * exception, so an episode that fails is logged and skipped instead of ending the search.
     */
    private Broadcast filterEpisodes(CompleteTvSeries<? extends Broadcast> series, Predicate<Broadcast> predicate, Comparator<Broadcast> comparator) {
        List<Broadcast> foundBroadcast = new ArrayList<>();

        for(Season<? extends Broadcast> season : series.getSeasons()) {
            for (Broadcast episode : season.getEpisodes()) {
                try {
                    if (predicate.test(episode)) {
                        foundBroadcast.add(episode);
                    };
                } catch (Throwable e) {
                    Log.e(TAG, "Failed to evaluate episode filter", e);
                }
            }
        }

        if (!foundBroadcast.isEmpty()) {
            foundBroadcast.sort(comparator);
            return foundBroadcast.get(0);
        }

        return null;
    }

    /**
     * Walks every episode in season order and reads each bookmark synchronously with
     * blockingFirst. Example: E1 has position > 0 but is not in progress, so lookForNext is set
     * and E2 is selected on the next iteration. If a later E3 were in progress, it would replace
     * E2, since any in-progress episode overwrites the choice. Once an in-progress episode is
     * found, further started episodes no longer set lookForNext.
     */
    private void selectNextEpisodeToLastBookmarked(CompleteTvSeries<? extends Broadcast> seriesInfo) {
        boolean lookForNext = false;
        episodeNumber = 0;
        seasonNumber = 0;
        boolean inProgressFound = false;
        bookmarkedEpisodeSelected = false;

        for (Season<? extends Broadcast> season : seriesInfo.getSeasons()) {
            for (Broadcast episode : season.getEpisodes()) {

                UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);
                Bookmark episodeBookmark = userAccountHandler.getBroadcastBookmark(episode, null)
                        .blockingFirst();

                // Runs before this episode's own bookmark check, so the episode after a started
                // one is selected even when it has a bookmark itself. If that bookmark also has
                // position > 0, the search moves on again.
                if (lookForNext) {
                    episodeNumber = episode.getEpisodeNumber() == null ? 0 : episode.getEpisodeNumber();
                    seasonNumber = season.getSeasonNumber() == null ? 0 : season.getSeasonNumber();
                    episodeId = episode.getId();
                    bookmarkedEpisodeSelected = true;
                    lookForNext = false;
                }

                if (episodeBookmark.isInProgress()) {
                    episodeNumber = episode.getEpisodeNumber() == null ? 0 : episode.getEpisodeNumber();
                    seasonNumber = season.getSeasonNumber() == null ? 0 : season.getSeasonNumber();
                    episodeId = episode.getId();
                    inProgressFound = true;
                    bookmarkedEpisodeSelected = true;
                } else if (episodeBookmark.getPosition() > 0 && !inProgressFound) {
                    lookForNext = true;
                }
            }
        }

        // The last started episode in the walk has no successor, so the flag and numbers are
        // cleared and selectEpisode goes on to the broadcast searches.
        if (lookForNext) {
            bookmarkedEpisodeSelected = false;
            episodeNumber = 0;
            seasonNumber = 0;
        }
    }
}
