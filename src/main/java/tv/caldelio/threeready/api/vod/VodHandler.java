package tv.caldelio.threeready.api.vod;

import android.util.Range;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.generic.model.BingeWatchingInformation;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.Person;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * Reactive face of the VOD layer; data-source methods take a config and an item range and emit
 * module data sources for pages.
 */
public interface VodHandler extends Component {

    /**
     * Return a module datasource containing recommended movies for a video club page.
     */
    Observable<ModuleDataSource> getRecommendedMovieCategory(ModuleDataSourceConfig config, Range<Integer> itemsRange);

    /**
     * Return a module datasource containing recommended series for a video club page.
     */
    Observable<ModuleDataSource> getRecommendedSeriesCategory(ModuleDataSourceConfig config, Range<Integer> itemsRange);

    /**
     * Return a module datasource containing all PVR rights based movies for a video club page.
     */
    Observable<ModuleDataSource> getVodMovies(ModuleDataSourceConfig config, Range<Integer> itemsRange);

    /**
     * Return a module datasource containing all PVR rights based series for a video club page.
     */
    Observable<ModuleDataSource> getSeriesCategory(ModuleDataSourceConfig config, Range<Integer> itemsRange);

    /**
     * Return a module datasource containing all purchased titles for a video club page.
     */
    Observable<ModuleDataSource> getPurchasedTitles(ModuleDataSourceConfig config, Range<Integer> itemsRange);

    /**
     * Return a module datasource containing all related videos for a video detail page.
     */
    Observable<ModuleDataSource> getRelatedVods(ModuleDataSourceConfig config, Range<Integer> itemsRange);

    /**
     * Finds a single movie by its id.
     *
     * @param movieId      The identifier of the movie.
     *
     * @return The purchased vod movie which matches the identifier.
     */
    Single<VodItem> getVodMovie(String movieId);

    /**
     * Returns the next episode for the given series or {@code null} if it was not possible
     * to get the next episode.
     *
     * @param vodItem The current watched episode.
     *
     * @return The current season episode or {@code null}.
     */
    Single<BingeWatchingInformation> getNextEpisode(VodItem vodItem);

    /**
     * Loads a single series item by its uuid.
     *
     * @param seriesId The identifier of the series.
     *
     * @return The complete series object for which all episodes has been fetched.
     */
    Single<CompleteVodSeries<? extends VodItem>> getVodSeries(String seriesId);

    /**
     * Initiates the rental/buying of a movie.
     *
     * @param rentOffer The rent offer to purchase
     *
     * @return A completable which terminates when the rent finished.
     */
    Completable rentVodItem(RentOffer rentOffer);

    /**
     * Returns the watched series from the current user World.
     *
     * @param config Config specifying type of content.
     * @param pageSize Item page size
     *
     * @return The rented series module data source.
     */
    Observable<ModuleDataSource> getMyWorldSeries(ModuleDataSourceConfig config, Range<Integer> pageSize);

    /**
     * Gets persons data
     *
     * @param config The applied module config.
     * @param pageSize The wanted size of every parts of the response.
     *
     * @return An observable which emits a module data source once it is loaded.
     */
    Observable<ModuleDataSource> getPersons(ModuleDataSourceConfig config, Range<Integer> pageSize);

    /**
     * Gets single best rent/buy option
     * @param variant Picked variant
     * @return Best pick for rent option
     */
    Single<RentOffer> getRentOffer(VodVariant variant);

    /**
     * Get actors an directors for movies
     * @param movieId ID of movie
     * @return list of movie actors and directors
     */
    Single<List<Person>> getActorsAndDirectors(String movieId);

    /**
     * Get rating of movies
     * @param movieId ID of movie
     * @return rating of the movie
     */
    Single<Double> getRating(String movieId);

}
