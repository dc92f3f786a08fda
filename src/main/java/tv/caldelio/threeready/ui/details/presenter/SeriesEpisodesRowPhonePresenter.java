/*
 * Builds the phone episode row of a series detail screen: a dropdown selector of season labels
 * above a horizontal strip of episode cards. Binding turns the row's seasons into labels and keeps
 * them twice: as a list in season order and in a map from season number to label. Choosing a
 * dropdown entry loads that season's episodes into the strip through the base presenter's adapter
 * and scroll logic. The selector view and the number-to-label map live on the presenter. They are
 * written by the holder constructor and by each bind, and read later by onSeasonSelect, so they
 * refer to the most recently created holder and to rows bound so far.
 */
package tv.caldelio.threeready.ui.details.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.model.SeasonEpisodeRow;
import tv.caldelio.threeready.ui.epg.view.SelectorView;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.BottomDropDownMenu;

/**
 * Presenter used to show the episode strip of a series.(for phone)
 */
public class SeriesEpisodesRowPhonePresenter extends SeriesEpisodesRowPresenter<SeriesEpisodesRowPhonePresenter.ViewHolder> {

    /**
     * Assigned in the ViewHolder constructor, so it points at the selector of the last holder this
     * presenter created.
     */
    private SelectorView<String> selectorView;
    /**
     * Maps season number to label, with a null or 0 season number stored under key 0. It is filled
     * during bind and read by the initial selection and by onSeasonSelect.
     */
    private final Map<Integer, String> seasonNamesMap = new HashMap<>();



    public SeriesEpisodesRowPhonePresenter(Context context, BaseSeriesDetailPresenter seriesDetailPresenter, int selectedSeason, String selectedEpisodeId) {
        super(context, seriesDetailPresenter, selectedSeason, selectedEpisodeId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.series_episodes_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder) {
        super.onViewHolderCreated(holder);

        // Create background selector
        int[] statesSelected = {android.R.attr.state_pressed};
        // An empty state set matches every state, so it must be added after the pressed entry,
        // which would otherwise never be reached.
        int[] stateDefault = {};
        StateListDrawable stateListDrawable = new StateListDrawable();
        float cornerRadius = context.getResources().getDimension(R.dimen.rounded_button_radius_elisa);
        // Pressed look: the same transparent, white-edged shape as the default, with a black shape
        // (factor 0.3) on top, since LayerDrawable draws in array order.
        stateListDrawable.addState(statesSelected, new LayerDrawable(new Drawable[]{
                ViewUtils.roundedCornerDrawable(context, Color.TRANSPARENT,
                        ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.3f), cornerRadius),
                ViewUtils.roundedCornerDrawable(context,
                        ColorUtils.applyTransparencyToColor(layoutConfig.getBlackColor(), 0.3f), cornerRadius)}
        ));

        stateListDrawable.addState(stateDefault, ViewUtils.roundedCornerDrawable(context, Color.TRANSPARENT,
                ColorUtils.applyTransparencyToColor(layoutConfig.getWhiteColor(), 0.3f), cornerRadius));
        // Sets the background on the presenter-level selector, which the holder constructor has
        // just assigned for this holder.
        selectorView.setBackground(stateListDrawable);
    }

    @Override
    public void onBindHolder(ViewHolder holder, SeasonEpisodeRow seasonEpisodeRow) {
        // Initialize episode adapter (if it's not done already).
        if (holder.episodeAdapter == null && seasonEpisodeRow.getSelectedSeason() != null &&
                seasonEpisodeRow.getSelectedSeason().getEpisodes() != null) {
            // When the selected season has no episode list, creation is left to the selection
            // callback below, which builds the same adapter on demand.
            holder.episodeAdapter = new ArrayObjectAdapter();
            ItemBridgeAdapter episodeBridgeAdapter = new ItemBridgeAdapter(holder.episodeAdapter, episodePresenterSelector);
            holder.episodeList.setAdapter(episodeBridgeAdapter);
        }

        // Handle the series episodes.
        Integer selectedPosition = 0;
        // seasonNames keeps the order of getSeasons(), so a dropdown position is also an index
        // into the season list, and the selection callback relies on this.
        List<String> seasonNames = new ArrayList<>();

        // If is not series cannot set season
        if(seasonEpisodeRow.getSeasons() == null || seasonEpisodeRow.getSeasons().isEmpty()){
            // Hidden rows return before any selector setup; an episode adapter created just above
            // stays attached.
            holder.view.setVisibility(View.GONE);
            return;
        }

        // Create seasons index and names
        for (Season season : seasonEpisodeRow.getSeasons()) {
            // Set the other episodes tab.
            String tabName;
            // Examples: a null or 0 number gives the other-episodes label under key 0; a trailer
            // season numbered 5 gives the trailers label under 5; regular season 3 gives the
            // NUMBER_SEASON text, a space and 3 under key 3. A repeated number keeps the last
            // label in the map, while the list holds both.
            if (season.getSeasonNumber() == null || season.getSeasonNumber() == 0) {
                tabName = translator.get("SEASON_SELECTOR_OTHER_EPISODES");
                seasonNamesMap.put(0, tabName);
            } else if (season.getSeasonType() == Season.SeasonType.TRAILER) {
                tabName = translator.get("SEASON_TRAILERS_AND_MORE");
                seasonNamesMap.put(season.getSeasonNumber(), tabName);
            } else {
                tabName = translator.get("NUMBER_SEASON") + " " + season.getSeasonNumber();
                seasonNamesMap.put(season.getSeasonNumber(), tabName);
            }
            seasonNames.add(tabName);
        }


        selectorView.setText(translator.get("SCREEN_DETAIL_SEASON_TAB_SELECTOR"));
        BottomDropDownMenu<String> itemDropDownList = new BottomDropDownMenu<>(context, translator.get("SEASON_SELECTOR_TITLE"));
        selectorView.setList(itemDropDownList, seasonNames);

        // position indexes both the label list and getSeasons(), so the episodes shown belong to
        // the chosen entry; only calls with fromUser true are logged.
        selectorView.setOnItemSelected((position, value, fromUser) -> {

            if (holder.episodeAdapter == null) {
                holder.episodeAdapter = new ArrayObjectAdapter();
                holder.episodeList.setAdapter(new ItemBridgeAdapter(holder.episodeAdapter, episodePresenterSelector));
            }
            holder.episodeAdapter.replaceAll(seasonEpisodeRow.getSeasons().get(position).getEpisodes());
            // scrollToEpisode uses the requested episode id once and then clears it, so later
            // season changes start at the first episode.
            scrollToEpisode(holder);

            if (fromUser) {
                Event seasonSelectorLog = new Event<>(ApplicationEvent.ButtonClick);
                seasonSelectorLog.addDetail(ApplicationDetail.TrackId, "dropdown_season_selector_" +
                        StringUtils.camelCaseToSnakeCase(value).replace(' ', '_'));
                Log.event(seasonSelectorLog);
            }
        });


        ImageView arrowImageView = new ImageView(context);
        // The arrow vector is loaded into a throwaway ImageView so that its path named icon can be
        // recoloured; that ImageView's drawable then becomes the selector's end drawable.
        VectorChildFinder pauseIcon = new VectorChildFinder(context, R.drawable.ico_arrow_down_small, arrowImageView);
        VectorDrawableCompat.VFullPath pathChild = pauseIcon.findPathByName("icon");
        ViewUtils.changeDrawableFillColor(pathChild, layoutConfig.getIconColor());
        selectorView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowImageView.getDrawable(), null);
        // Select season
        selectorView.post(() -> selectorView.select(seasonNamesMap.get(seasonNumber) == null ? seasonNames.get(selectedPosition) : seasonNamesMap.get(seasonNumber), false));
    }

    @Override
    public void onSeasonSelect(int seasonNumber) {
        selectorView.post(() -> {

            // A number with no label, for example one not among the bound seasons, is ignored.
            if (seasonNamesMap.containsKey(seasonNumber)) {
                selectorView.select(seasonNamesMap.get(seasonNumber), false);
            }
        });
    }

    /**
     * The viewholder containing the season selector and the episode strip.
     */
    public class ViewHolder extends SeriesEpisodesRowPresenter.ViewHolder {
        private final RecyclerView episodeList;
        /**
         * Null until the first bind with episodes or the first selection; either path creates it
         * and attaches it to episodeList.
         */
        private ArrayObjectAdapter episodeAdapter;

        public ViewHolder(View view) {
            super(view);
            // Writes the presenter-level selectorView field, which this inner class can reach;
            // onViewHolderCreated and onBindHolder use that field, not a holder member.
            selectorView = view.findViewById(R.id.series_episode_row_selector);
            selectorView.setTrackId("dropdown_season_selector");
            episodeList = view.findViewById(R.id.series_episode_row_episode_list);
        }

        @Override
        public RecyclerView getEpisodeListView() {
            return episodeList;
        }
    }
}
