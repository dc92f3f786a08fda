package tv.caldelio.threeready.api.vod;

import android.util.Range;

import java.io.IOException;
import java.util.List;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.Person;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VodItem;

/**
 * Blocking counterpart of the VOD handler; every call may throw IOException and returns plain
 * values rather than reactive streams.
 */
public interface VodProxy {

    /**
     * Get the recommended movie category for the video club.
     */
    ModuleDataSource getRecommendedMovieCategory(ModuleDataSourceConfig config, Range<Integer> pageSize) throws IOException;

    /**
     * Get the recommended series category for the video club.
     */
    ModuleDataSource getRecommendedSeriesCategory(ModuleDataSourceConfig config, Range<Integer> pageSize) throws IOException;

    /**
     * Get my pvr right based movies
     */
    ModuleDataSource getVodMovies(ModuleDataSourceConfig config, Range<Integer> pageSize) throws IOException;

    /**
     * Get my pvr right based series
     */
    ModuleDataSource getSeriesCategory(ModuleDataSourceConfig config, Range<Integer> pageSize) throws IOException;

    /**
     * Get the current users purchased vod titles.
     */
    ModuleDataSource getPurchasedTitles(ModuleDataSourceConfig config, Range<Integer> pageSize) throws IOException;

    /**
     * Get a module datasource containing related vod movies.
     */
    ModuleDataSource getRelatedVodMovies(ModuleDataSourceConfig config, Range<Integer> pageSize) throws IOException;

    /**
     * Get series by ids
     *
     * @param config Config for the request.
     * @param pageSize Paging information.
     * @return Module data source result.
     */
    ModuleDataSource getSeriesByIds(ModuleDataSourceConfig config, Range<Integer> pageSize) throws IOException;

    /**
     * Finds a single movie by its id.
     *
     * @param movieId The identifier of the movie.
     *
     * @return The purchased vod movie which matches the identifier.
     */
    VodItem getVodMovie(String movieId) throws IOException;

    /**
     * Loads a single series item by its uuid.
     *
     * @param seriesId The identifier of the series.
     *
     * @return The complete series object for which all episodes has been fetched.
     */
    CompleteVodSeries<? extends VodItem> getVodSeries(String seriesId) throws IOException;

    /**
     * Initiates the rental/buying of a movie.
     *
     * @param rentOffer The rent offer to purchase
     */
    void rentVodItem(RentOffer rentOffer) throws IOException;

    /**
     * Gets persons data
     *
     * @param config The applied module config.
     * @param pageSize The wanted size of every parts of the response.
     *
     * @return The loaded module data source.
     */
    ModuleDataSource getPersons(ModuleDataSourceConfig config, Range<Integer> pageSize) throws IOException;

    /**
     * Get movie actors and directors
     * @param movieId ID of movie
     * @return actors and directors
     */
    List<Person> getActorsAndDirectors(String movieId) throws IOException;

    /**
     * Get rating of movie
     * @param movieId ID of movie
     * @return rating of movie
     */
    double getRating(String movieId) throws IOException;
}
