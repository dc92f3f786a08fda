/*
 * Renders a series detail page on top of the episode presenter. The description comes from the
 * series as a whole, and the info row shows countries and release year, genres and the season
 * count. Its hooks enable the favorite icon action and disable the more-episodes action.
 */
package tv.caldelio.threeready.ui.details.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

/**
 * Presenter class for the series details page.
 * Holds the rendering of the series fields.
 *
 */
public class ProgramSeriesDetailPresenter extends ProgramEpisodeDetailPresenter {

    public ProgramSeriesDetailPresenter(Context context) {
        super(context);
    }

    @Override
    protected void updateDescription(ViewHolder holder, CompleteTvSeries<Broadcast> tvSeries, Broadcast episode) {
        // The episode is ignored; the series supplies the description.
        updateSeriesDescription(holder, tvSeries);
    }

    @Override
    protected void updateSeriesDescription(ViewHolder holder, CompleteTvSeries<Broadcast> tvSeries) {
        bindDescriptionView(holder, tvSeries);
    }

    @Override
    protected void updateInfoRow(ViewHolder holder, CompleteTvSeries<Broadcast> nextEpisodeSeries, Broadcast nextEpisode) {
        // Without a next episode none of the row's views are touched, so they keep whatever they
        // showed before.
        if (nextEpisode == null) return;

        String country = null;
        List<String> genres = new ArrayList<>();
        List<String> countries = new ArrayList<>();

        if(nextEpisode.getProductionCountries() != null) {
            // At most two countries are kept, for example "A", "B", "C" gives "A, B". An empty
            // list joins to an empty string, which still counts as non-null below.
            for (int i = 0; i < nextEpisode.getProductionCountries().size() && i < 2; i++) {
                countries.add(nextEpisode.getProductionCountries().get(i));
            }
            country = TextUtils.join(", ", countries);
        }

        // Both values give "A, B 2019", only a country gives "A, B", and only a year gives "2019".
        // With neither, the view is left unchanged.
        if (nextEpisode.getReleaseYear() != null && country != null) {
            String year = country + " " + nextEpisode.getReleaseYear();
            holder.getCountryOfOrigin().setText(year);
            holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
        } else if(nextEpisode.getReleaseYear() == null && country != null) {
            holder.getCountryOfOrigin().setText(country);
            holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
        } else if (nextEpisode.getReleaseYear() != null) {
            holder.getCountryOfOrigin().setText(nextEpisode.getReleaseYear());
            holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
        }


        if(nextEpisode.getGenres() != null) {
            // Phones get one genre slot and other devices two. Empty genres use up a slot without
            // being added, so fewer may show.
            int genresSize = (DeviceUtils.isPhone(context)) ? 1 : 2;

            for (int i = 0; i < nextEpisode.getGenres().size() && i < genresSize; i++) {
                String genre = nextEpisode.getGenres().get(i);
                if (!TextUtils.isEmpty(genre)) genres.add(genre);
            }

            if (!genres.isEmpty()) {
                holder.getGenres().setText(TextUtils.join(", ", genres));
                holder.getGenres().setVisibility(View.VISIBLE);
            }
        }

        if(nextEpisodeSeries != null) {
            if(nextEpisodeSeries.getSeasons() != null) {
                // One season gives "1 " plus the singular translation and three give "3 " plus the
                // plural. Zero leaves the text empty, but the view is still made visible.
                int seasonsCount = nextEpisodeSeries.getSeasons().size();
                String seasonCount = "";
                if (seasonsCount == 1) {
                    seasonCount = seasonsCount + " " + translator.get("NUMBER_SEASON");
                } else if (seasonsCount > 1) {
                    seasonCount = seasonsCount + " " + translator.get("NUMBER_SEASONS");
                }
                holder.getDateTime().setText(seasonCount);
                holder.getDateTime().setVisibility(View.VISIBLE);
            }
        }

        // Re-run after the visibility changes above, because the margin follows the first bottom
        // view that isn't GONE.
        updateBottomMargin(holder);
    }

    @Override
    protected boolean showFavoriteIconAction() {
        return true;
    }

    @Override
    protected boolean showMoreEpisodesAction() {
        return false;
    }
}
