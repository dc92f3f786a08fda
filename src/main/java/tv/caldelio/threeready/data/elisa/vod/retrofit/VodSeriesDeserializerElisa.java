/*
 * Rebuilds a VOD series after default Gson parsing by moving its flat episode list into its
 * seasons. The delegate parse fills both lists; deserialize then empties the episode list, so
 * every episode ends up inside exactly one season.
 */
package tv.caldelio.threeready.data.elisa.vod.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;

import tv.caldelio.threeready.api.tv.model.Season;
import tv.caldelio.threeready.data.elisa.vod.model.CompleteVodSeriesElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodEpisodeElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodSeasonElisa;

public class VodSeriesDeserializerElisa implements JsonDeserializer<CompleteVodSeriesElisa> {

    @Override
    public CompleteVodSeriesElisa deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        CompleteVodSeriesElisa series = context.deserialize(json, CompleteVodSeriesElisa.class);

        // Seasons are visited in list order and matched episodes are removed, so an episode goes
        // to the first season that claims it; a season with a null number claims every episode
        // still left. Example: seasons [1, null] with episodes from seasons 1, 2 and 3 leave
        // season 1 with one episode and the null season with two.
        for (Season season : series.getSeasons()) {
            Iterator<VodEpisodeElisa> iterator = series.getEpisodes().iterator();
            while (iterator.hasNext()) {
                VodEpisodeElisa episode = iterator.next();
                if (season.getSeasonNumber() == null || season.getSeasonNumber().equals(episode.getSeasonNumber())) {
                    season.getEpisodes().add(episode);
                    iterator.remove();
                }
            }
        }

        // Episodes without a matching season are grouped into a new season.
        if (series.getEpisodes().size() > 0) {
            VodSeasonElisa season = new VodSeasonElisa();
            season.getEpisodes().addAll(series.getEpisodes());

            series.getSeasons().add(season);

            series.getEpisodes().clear();

        }

        return series;
    }
}
