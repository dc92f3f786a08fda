/*
 * Holds one series row's seasons and the selected season, and forwards selection changes to a
 * listener. The constructor drops duplicate season numbers and assigns a unique id. The listener
 * must be registered before setSelectedSeason is called.
 */
package tv.caldelio.threeready.ui.details.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tv.caldelio.threeready.api.tv.model.Season;

public class SeasonEpisodeRow {

    /**
     * Shared by every row, so ids are unique within the process and start at SER-1.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

    private String id;

    private List<Season> seasons;

    private Season selectedSeason;

    private SeasonItemSelectedListener seasonItemSelectedListener;

    public SeasonEpisodeRow(List<Season> seasons) {
        this.seasons = seasons;

        if (seasons != null && seasons.size() > 0) {
            // Taken from the list as passed in, before duplicates are removed.
            selectedSeason = seasons.get(0);

            // Remove duplicate seasons from the list.
            LinkedHashMap<Integer, Season> seasonMap = new LinkedHashMap<>();
            for (Season season : seasons) {
                // A later season with the same number replaces the stored value but keeps the
                // first position. For example, numbers 1, 2, 1 give two entries ordered 1, 2, and
                // entry 1 holds the third season.
                seasonMap.put(season.getSeasonNumber(), season);
            }

            this.seasons = new ArrayList<>(seasonMap.values());

            // Set a unique id for the series
            id = "SER-" + ID_GENERATOR.incrementAndGet();
        }
    }

    public String getId() {
        return id;
    }

    public List<Season> getSeasons() {
        return seasons;
    }

    /**
     * Set the selected season and notify the external listener about the changes.
     */
    public void setSelectedSeason(int pos) {
        // Out-of-range positions fall back to the first season. With an empty list, the get below
        // throws IndexOutOfBoundsException.
        if (pos < 0 || pos >= seasons.size()) {
            pos = 0;
        }

        selectedSeason = seasons.get(pos);

        seasonItemSelectedListener.onSeasonItemSelected(selectedSeason);
    }

    public Season getSelectedSeason() {
        return selectedSeason;
    }

    public void setSeasonItemSelectedListener(SeasonItemSelectedListener seasonItemSelectedListener) {
        this.seasonItemSelectedListener = seasonItemSelectedListener;
    }

    /**
     * Listener notified when a season gets selected.
     */
    public interface SeasonItemSelectedListener {
        void onSeasonItemSelected(Season season);
    }

}
