/*
 * Maps the backend method name that a module uses to fetch its content onto a
 * ModuleDataSourceMethod. Matching ignores case, and Category is the fallback. Many config names
 * differ from the enum names they select, so this switch is the one place that ties them together.
 * The adapter only reads, because write throws.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceMethod;

/**
 * Gson converter for {@link ModuleDataSourceMethod}
 */
public class ModuleDataSourceMethodTypeAdapter extends TypeAdapter<ModuleDataSourceMethod> {

    @Override
    public void write(JsonWriter out, ModuleDataSourceMethod value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleDataSourceMethod read(JsonReader in) throws IOException {
        String dataSourceMethod = in.nextString();
        if (dataSourceMethod == null) {
            return ModuleDataSourceMethod.Category;
        }

        // The keys are inline literals and are compared after lower-casing, so "GET_SIMILAR" gives
        // RelatedVodMovie. Some pairs are easy to mix up: "get_categories" gives
        // FavoriteCategories but "get_category" gives Category, "get_cast_crew" gives Persons,
        // "get_related" gives RelatedBroadcast, and "get_scheduled" gives ScheduledRecordings. A
        // new backend method needs a case here, or it quietly becomes Category.
        switch (dataSourceMethod.toLowerCase()) {
            case "get_category":
                return ModuleDataSourceMethod.Category;
            case "get_series_category":
                return ModuleDataSourceMethod.SeriesCategory;
            case "get_scheduled":
                return ModuleDataSourceMethod.ScheduledRecordings;
            case "get_movies":
                return ModuleDataSourceMethod.RecordedMovies;
            case "get_episodes":
                return ModuleDataSourceMethod.RecordedEpisodes;
            case "get_tv_channels_by_category":
                return ModuleDataSourceMethod.ChannelByCategory;
            case "get_now_next":
                return ModuleDataSourceMethod.NowNext;
            case "get_cast_crew":
                return ModuleDataSourceMethod.Persons;
            case "get_channels":
                return ModuleDataSourceMethod.Channel;
            case "get_related":
                return ModuleDataSourceMethod.RelatedBroadcast;
            case "get_similar":
                return ModuleDataSourceMethod.RelatedVodMovie;
            case "search_movies":
                return ModuleDataSourceMethod.SearchMovies;
            case "search_series":
                return ModuleDataSourceMethod.SearchSeries;
            case "get_categories":
                return ModuleDataSourceMethod.FavoriteCategories;
            case "category_content":
                return ModuleDataSourceMethod.CategoryContent;
            case "dynamic_movies":
                return ModuleDataSourceMethod.DynamicMovies;
            case "dynamic_series":
                return ModuleDataSourceMethod.DynamicSeries;
            case "purchased_titles":
                return ModuleDataSourceMethod.PurchasedTitles;
            case "recommendation_movie":
                return ModuleDataSourceMethod.RecommendedMovieCategory;
            case "recommendation_series":
                return ModuleDataSourceMethod.RecommendedSeriesCategory;
            case "get_all_recordings":
                return ModuleDataSourceMethod.AllRecordings;
        }

        // An unknown method name gives Category, the same result as "get_category", so a typo in
        // the config cannot be told apart from a real category module.
        return ModuleDataSourceMethod.Category;
    }
}
