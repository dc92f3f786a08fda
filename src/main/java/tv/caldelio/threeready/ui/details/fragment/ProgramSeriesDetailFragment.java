package tv.caldelio.threeready.ui.details.fragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.playback.generic.options.BroadcastPlayOption;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.ui.details.model.SeasonEpisodeRow;
import tv.caldelio.threeready.ui.details.presenter.ProgramEpisodeDetailPresenter;
import tv.caldelio.threeready.ui.details.presenter.ProgramSeriesDetailPresenter;
import tv.caldelio.threeready.ui.details.presenter.SeriesEpisodesRowPhonePresenter;
import tv.caldelio.threeready.ui.details.presenter.SeriesEpisodesRowPresenter;
import tv.caldelio.threeready.ui.details.presenter.SeriesEpisodesRowTabletPresenter;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.playoptions.PlayOptionsManager;

/**
 * Fragment to display the series details of a series broadcast
 */
public class ProgramSeriesDetailFragment extends ProgramEpisodeDetailFragment {

    /**
     * Product settings key whose value is parsed as a whole number of days; when the key is
     * absent, the replay-window check in the click handler is skipped entirely.
     */
    public static final String TIME_MACHINE_PLUS = "replay_window_time_machine_plus";

    /**
     * Create the fragment only based on the series id
     * The actual broadcast will be loaded once the fragment starts
     *
     * @param seriesId id of the series broadcast to load
     * @return fragment prepared with the arguments
     */
    public static ProgramSeriesDetailFragment getInstance(String seriesId) {
        ProgramSeriesDetailFragment fragment = new ProgramSeriesDetailFragment();
        saveExtras(fragment, seriesId);

        return fragment;
    }

    /**
     * Create the fragment based on the passed parameter
     *
     * @param broadcast         broadcast to be shown on the detail page
     * @param isLive            flag indicates if the broadcast is the actual live one
     * @param autoSelectVisible flag indicate if the broadcast has to be auto selected for the series
     * @return fragment prepared with the arguments
     */
    public static ProgramEpisodeDetailFragment getInstance(Broadcast broadcast, boolean isLive, boolean autoSelectVisible) {
        ProgramSeriesDetailFragment fragment = new ProgramSeriesDetailFragment();
        saveExtras(fragment, broadcast, isLive, autoSelectVisible);

        return fragment;
    }

    /**
     * Create the fragment based on the passed parameter
     *
     * @param series series broadcast to be shown on the detail page
     * @return fragment prepared with the arguments
     */
    public static ProgramEpisodeDetailFragment getInstance(CompleteTvSeries<Broadcast> series) {
        ProgramSeriesDetailFragment fragment = new ProgramSeriesDetailFragment();
        saveExtras(fragment, series);

        return fragment;
    }

    @Override
    protected ProgramEpisodeDetailPresenter getDetailPresenter() {
        return new ProgramSeriesDetailPresenter(getContext());
    }

    @Override
    protected void setupSeriesEpisodeList(ProgramEpisodeDetailPresenter detailPresenter, CompleteTvSeries<? extends Broadcast> seriesEpisode) {
        // The row is inserted at adapter index 1, so it sits directly below the item at index 0;
        // this assumes the adapter already holds at least one row, otherwise add(1, ...) throws.
        SeasonEpisodeRow seasonEpisodeRow = new SeasonEpisodeRow(seriesEpisode.getSeasons());
        // Add season episode row to the modular page.
        getModularPageView().getObjectAdapter().add(1, seasonEpisodeRow);

        // Create and set the presenter for the season episode row.
        SeriesEpisodesRowPresenter episodeRowPresenter;
        if (DeviceUtils.isTablet(getContext())) {
            // Both presenters get the same season and episode, so the row opens on that episode
            // whichever layout is used.
            episodeRowPresenter = new SeriesEpisodesRowTabletPresenter(getContext(), detailPresenter, seasonNumber, episodeId);
        } else {
            episodeRowPresenter = new SeriesEpisodesRowPhonePresenter(getContext(), detailPresenter, seasonNumber, episodeId);
        }
        // The order of checks decides where a click goes: future episodes open details, then
        // unsubscribed episodes may open service selection, and only then are the play options
        // considered.
        episodeRowPresenter.setOnItemClickListener((view, object) -> {
            if (object instanceof Broadcast) {
                Broadcast b = (Broadcast) object;
                if (b.isFuture()) {
                    // Open tv episode in detail view
                    Components.get(Navigator.class).showTvEpisodeDetailPage(b);
                    return;
                }

                if (!b.isSubscribed()) {
                    // The setting is cast to String, so a non-string value in the product settings
                    // throws ClassCastException on click.
                    String timeMachinePlus = (String) Components.get(AppConfig.class).getProductSettings().get(ProgramSeriesDetailFragment.TIME_MACHINE_PLUS);

                    if (timeMachinePlus != null) {
                        // Read here but not used by the checks below.
                        String timeMachinePlusProductCode = (String) Components.get(AppConfig.class).getProductSettings().get("product_code_time_machine_plus");
                        // Parsing throws NumberFormatException when the setting is not an integer,
                        // for example "7 days".
                        int timeMachinePlusDays = Integer.parseInt(timeMachinePlus);

                        // Past broadcast outside of the replay window, while the replay window differs from the time machine plus one.
                        if (b.isPast()
                                && b.isOutsideOfReplayWindow()
                                && TimeUnit.MILLISECONDS.toDays(Components.get(ReplayWindowInfo.class).getReplayWindow()) != timeMachinePlusDays) {

                            // The true flag marks that this page was opened for an episode outside
                            // the replay window.
                            Components.get(Navigator.class).showServiceSelectionPage(b, true);
                            return;
                        }
                    }

                    // An unsubscribed episode that is live, or past with replay, leads to service
                    // selection instead of playback.
                    if ((b.getHasReplay() && b.isPast()) || b.isNow()) {
                        Components.get(Navigator.class).showServiceSelectionPage(b, false);
                        return;
                    }
                }

                // More than one event means the choice is left to the user.
                if (PlayOptionsManager.getEvents(b).size() > 1) {
                    // If multiple events are available, show the play option selection.
                    Components.get(Navigator.class).showPlayOptionScreen(b);
                } else {
                    // Otherwise try to start playing the required episode.
                    List<PlayOption> playOptions = BroadcastPlayOption.generatePlayOptions(b, null, null);
                    // With nothing playable, fall back to the episode detail page so the click
                    // still does something.
                    if (playOptions.isEmpty()) {
                        // Open tv episode in detail view
                        Components.get(Navigator.class).showTvEpisodeDetailPage(b);
                    } else {
                        PlayOption option = playOptions.get(0);
                        if (option != null) {
                            Components.get(Navigator.class).showPlayer(option);
                        }
                    }
                }
            }
        });
        // Registering the presenter for SeasonEpisodeRow is what makes the row added above render
        // with the tablet or phone layout.
        getModularPageView().getPresenterSelector().addClassPresenter(SeasonEpisodeRow.class, episodeRowPresenter);
    }
}
