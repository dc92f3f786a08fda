/*
 * Builds the tablet episode row: a horizontal list of season numbers above the episode strip. The
 * first bind of a holder turns the row's seasons into labels, builds the season list with
 * SeasonNumberPresenter and an OnSeasonClickListener, selects the requested season and loads its
 * episodes. Later binds of that holder only make sure the episode adapter exists. A season click
 * arrives from SeasonNumberPresenter with the clicked view and its label, while onSeasonSelect
 * sends a number as a label with no view. Both go through the same listener, which moves the
 * selection mark and swaps the episodes.
 */
package tv.caldelio.threeready.ui.details.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.model.SeasonEpisodeRow;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;

/**
 * Presenter used to show the episode strip of a series.
 *
 */
public class SeriesEpisodesRowTabletPresenter extends SeriesEpisodesRowPresenter<SeriesEpisodesRowTabletPresenter.ViewHolder> {

    /**
     * Replaced on each first bind of a holder, so onSeasonSelect acts on the holder that was set
     * up most recently.
     */
    private OnSeasonClickListener onSeasonClickListener;

    public SeriesEpisodesRowTabletPresenter(Context context, BaseSeriesDetailPresenter seriesDetailPresenter, int selectedSeason, String selectedEpisodeId) {
        super(context, seriesDetailPresenter, selectedSeason, selectedEpisodeId);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.series_episodes_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindHolder(ViewHolder holder, SeasonEpisodeRow seasonEpisodeRow) {
        // Initialize episode adapter (if it's not done already).
        if (holder.episodeAdapter == null) {
            holder.episodeAdapter = new ArrayObjectAdapter();
            ItemBridgeAdapter episodeBridgeAdapter = new ItemBridgeAdapter(holder.episodeAdapter, episodePresenterSelector);
            holder.episodeList.setAdapter(episodeBridgeAdapter);
        }

        // Skip season selector update if it was done already.
        if (holder.selectorInitialized) {
            // selectorInitialized is per holder and never reset here, so a holder bound again to
            // another row keeps the seasons and episodes of its first row.
            return;
        }
        List<String> seasonNames = new ArrayList<>();
        int selectedPosition = 0;
        // Local to this bind; it is used only to find the label of the initially selected season.
        Map<Integer, String> seasonNamesMap = new HashMap<>();
        // Rows without seasons are hidden before selectorInitialized is set, so a later bind of
        // the same holder checks again.
        if (seasonEpisodeRow.getSeasons() == null || seasonEpisodeRow.getSeasons().isEmpty()) {
            holder.view.setVisibility(View.GONE);
            return;
        }
        // Two or more seasons use the plural title key, a single season the singular one.
        if (seasonEpisodeRow.getSeasons().size() > 1) {
            holder.selectorTitleView.setText(translator.get("NUMBER_SEASONS"));
        } else {
            holder.selectorTitleView.setText(translator.get("NUMBER_SEASON"));
        }
        for (Season season : seasonEpisodeRow.getSeasons()) {
            // Set the other episodes tab.
            String tabName;
            if (season.getSeasonNumber() == null || season.getSeasonNumber() == 0) {
                tabName = translator.get("SEASON_SELECTOR_OTHER_EPISODES");
                seasonNamesMap.put(0, tabName);
            } else if (season.getSeasonType() == Season.SeasonType.TRAILER) {
                tabName = translator.get("SEASON_TRAILERS_AND_MORE");
                seasonNamesMap.put(season.getSeasonNumber(), tabName);
            } else {
                // Regular seasons show only their number, e.g. season 3 gives "3". onSeasonSelect
                // relies on this, because it looks up labels by String.valueOf of a number.
                tabName = String.valueOf(season.getSeasonNumber());
                seasonNamesMap.put(season.getSeasonNumber(), tabName);
            }
            seasonNames.add(tabName);
        }

        // Labels are in getSeasons() order, so a position in this adapter is also an index into
        // the season list.
        holder.selectorAdapter = new ArrayObjectAdapter(seasonNames);

        // Set the series episodes.
        onSeasonClickListener = new OnSeasonClickListener(holder, seasonEpisodeRow);
        ItemBridgeAdapter seasonBridgeAdapter = new ItemBridgeAdapter(holder.selectorAdapter, new SeasonNumberPresenter(
                context,
                onSeasonClickListener
        ));
        // Select initial position for episodes.
        selectedPosition = getSeasonPosition(seasonBridgeAdapter, seasonNamesMap.get(seasonNumber));

        holder.selectorView.setAdapter(seasonBridgeAdapter);
        final int selectedSeasonPosition = selectedPosition;
        // Stored on the bridge adapter so that OnSeasonClickListener can later read which position
        // to unmark.
        seasonBridgeAdapter.setSelectedPosition(selectedSeasonPosition);
        // Uses the episode adapter created above.
        holder.episodeAdapter.replaceAll(seasonEpisodeRow.getSeasons().get(selectedSeasonPosition).getEpisodes());
        // Must follow replaceAll, because getEpisodePosition searches the items that were just
        // loaded.
        scrollToEpisode(holder);
        holder.selectorView.scrollToPosition(selectedSeasonPosition);
        holder.selectorInitialized = true;

    }

    /**
     * Returns the index of the first adapter item equal to the label; a null label or no match
     * gives 0. The parameter holds a label string, not a number.
     */
    protected int getSeasonPosition(ItemBridgeAdapter seasonBridgeAdapter, String seasonNumber) {
        if (seasonNumber == null) {
            return 0;
        }

        int index = -1;
        for (Object season : seasonBridgeAdapter.getAdapter().getItems()) {
            index++;
            if (seasonNumber.equals((String) season))
                return index;
        }
        return 0;

    }

    @Override
    public void onSeasonSelect(int seasonNumber) {
        if (onSeasonClickListener != null) {
            // The number becomes the label text, so only regular seasons are found. 0 turns into
            // "0", which is not the other-episodes label, and trailer seasons carry a translated
            // label, so indexOf rejects those calls.
            onSeasonClickListener.onItemClick(null, String.valueOf(seasonNumber));
        }
    }

    /**
     * A ViewHolder containing the season selector and the episode strip.
     */
    public class ViewHolder extends SeriesEpisodesRowPresenter.ViewHolder {
        final RecyclerView selectorView;
        final TextView selectorTitleView;
        final RecyclerView episodeList;
        /**
         * Set after the first complete season setup; it stops onBindHolder from rebuilding the
         * selector.
         */
        boolean selectorInitialized;
        ArrayObjectAdapter selectorAdapter;
        ArrayObjectAdapter episodeAdapter;

        public ViewHolder(View view) {
            super(view);
            selectorView = view.findViewById(R.id.series_episode_row_seasons_list);
            selectorTitleView = view.findViewById(R.id.series_episode_row_seasons_title);
            episodeList = view.findViewById(R.id.series_episode_row_episode_list);
        }

        @Override
        public RecyclerView getEpisodeListView() {
            return episodeList;
        }
    }

    /**
     * Listener called when a season is selected.
     */
    private class OnSeasonClickListener implements OnItemClickListener<String> {
        /**
         * Holder and row are captured at bind time, so clicks switch only among this row's
         * seasons.
         */
        private ViewHolder holder;
        private SeasonEpisodeRow seasonEpisodeRow;

        public OnSeasonClickListener(ViewHolder holder, SeasonEpisodeRow seasonEpisodeRow) {
            this.holder = holder;
            this.seasonEpisodeRow = seasonEpisodeRow;
        }

        @Override
        public void onItemClick(View itemView, String item) {
            // indexOf returns -1 for an unknown label, in which case the selection is left as is.
            int newSelectedPosition = holder.selectorAdapter.indexOf(item);
            if (newSelectedPosition < 0) {
                return;
            }
            ItemBridgeAdapter seasonBridgeAdapter = (ItemBridgeAdapter)holder.selectorView.getAdapter();
            // The same position means nothing to do: no reselection and no episode reload.
            int oldSelectedPosition = seasonBridgeAdapter.getSelectedPosition();
            // Update adapter if the selection changed.
            if (oldSelectedPosition != newSelectedPosition) {
                // Remove the selection from the old view.
                RecyclerView.ViewHolder seasonOldHolder = holder.selectorView.findViewHolderForAdapterPosition(oldSelectedPosition);
                if(seasonOldHolder != null) {
                    // Selection changes are posted so that they apply after any pending layout
                    // pass.
                    seasonOldHolder.itemView.post(() -> seasonOldHolder.itemView.setSelected(false));
                }
                holder.selectorView.post(() -> holder.selectorView.getAdapter().notifyItemChanged(oldSelectedPosition));
                // A null itemView comes from onSeasonSelect; the new view is then looked up by
                // position and is marked only if it is laid out.
                if (itemView == null) {
                    // Select the new view.
                    RecyclerView.ViewHolder seasonNewHolder = holder.selectorView.findViewHolderForAdapterPosition(newSelectedPosition);
                    if (seasonNewHolder != null) {
                        seasonNewHolder.itemView.post(() -> seasonNewHolder.itemView.setSelected(true));
                    }
                } else {
                    // Select the new view.
                    itemView.post(() -> itemView.setSelected(true));
                }


                // Remember new selection.
                seasonBridgeAdapter.setSelectedPosition(newSelectedPosition);

                // Update episodes.
                holder.episodeAdapter.replaceAll(seasonEpisodeRow.getSeasons().get(newSelectedPosition).getEpisodes());
                // The episodes come from the season at the new position, the same index as the
                // clicked label in the selector adapter.
                scrollToEpisode(holder);

            }
        }
    }
}
