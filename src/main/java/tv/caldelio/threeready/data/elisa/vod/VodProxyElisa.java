/*
 * Loads video-on-demand data from the backend: movie details, series with seasons and episodes,
 * cast lists, ratings, related titles, category and recommendation lists, purchased titles and
 * rentals. Most calls fill an XML template from a raw resource through RequestBodyBuilder, take
 * the endpoint path from the Routes component, run the Retrofit call synchronously on the calling
 * thread, and turn the response into VodItem, CompleteVodSeries or paged ModuleDataSourceElisa
 * results. Most failed HTTP responses become a BackendException. Several list methods work out the
 * page of series ids first and then share the protected getSeriesByIds helper to fetch details for
 * only that page.
 */
package tv.caldelio.threeready.data.elisa.vod;

import android.content.Context;
import android.util.Range;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.params.DetailParam;
import tv.caldelio.threeready.api.config.model.page.params.IdListParam;
import tv.caldelio.threeready.api.config.model.page.params.SeriesDetailParam;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.exception.RentLimitException;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.vod.VodProxy;
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries;
import tv.caldelio.threeready.api.vod.model.Person;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.data.elisa.R;
import tv.caldelio.threeready.data.elisa.config.model.page.ModuleDataSourceConfigElisa;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaBookmark;
import tv.caldelio.threeready.data.elisa.helper.ContentItemConverter;
import tv.caldelio.threeready.data.elisa.helper.RequestBodyBuilder;
import tv.caldelio.threeready.data.elisa.helper.ResourceUtils;
import tv.caldelio.threeready.data.elisa.home.model.TitleResponse;
import tv.caldelio.threeready.data.elisa.home.model.TitlesResponse;
import tv.caldelio.threeready.data.elisa.modular.model.ModuleDataSourceElisa;
import tv.caldelio.threeready.data.elisa.recommendations.model.ElisaSeriesIdsResponse;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;
import tv.caldelio.threeready.data.elisa.vod.model.CompleteVodSeriesElisa;
import tv.caldelio.threeready.data.elisa.vod.model.FallbackPersonsResponse;
import tv.caldelio.threeready.data.elisa.vod.model.ImdbRatingResponse;
import tv.caldelio.threeready.data.elisa.vod.model.PersonResponse;
import tv.caldelio.threeready.data.elisa.vod.model.VodEpisodeElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodMovieElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodSeasonElisa;
import tv.caldelio.threeready.data.elisa.vod.response.VodSeriesListResponseElisa;

public class VodProxyElisa implements VodProxy {
    private static final String AND = "and";
    private static final String CATEGORY_ID = "categoryId";

    /**
     * HTTP status that rentVodItem turns into a RentLimitException instead of the generic
     * BackendException, so callers can tell a full rent quota apart from other backend errors.
     */
    private static final int RENT_LIMIT_EXCEEDED = 498;

    private final Context context;
    /**
     * Taken from the Components registry when the instance is created; it supplies the separate
     * Retrofit services for the VOD, TV, cast/crew and recommendations APIs that the methods below
     * use.
     */
    private final RetrofitAdapterElisa retrofitAdapter = Components.get(RetrofitAdapterElisa.class);

    public VodProxyElisa(Context context) {
        this.context = context;
    }

    @Override
    public ModuleDataSource getVodMovies(ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> range) throws IOException {
        throw new IllegalStateException("Not implemented");
    }

    @Override
    public VodItem getVodMovie(String id) throws IOException {
        // The VodId placeholder in the detail template is replaced with the requested id before
        // the body is sent as application/xml.
        String requestBody = ResourceUtils.readRawTextResource(context, R.raw.req_vod_detail);
        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestBody).set(RequestBodyBuilder.Variable.VodId, id).build(), MediaType.parse("application/xml"));

        Routes routes = Components.get(Routes.class);
        String callPath = routes.getVod().get("get_movie_details");

        Response<TitleResponse> response = retrofitAdapter.getVodApiService().getVodMovie(callPath, body).execute();
        if (response.isSuccessful()) {
            // A successful response with no body or no title is treated as an unknown id and
            // throws IllegalArgumentException, so callers can tell missing content apart from an
            // HTTP failure, which throws BackendException.
            if (response.body() == null || response.body().getTitle() == null) {
                throw new IllegalArgumentException("Vod Movie [" + id + "] does not exist");
            }
            return new VodMovieElisa(response.body().getTitle());
        } else {
            throw new BackendException(response.code(), response.message());
        }
    }

    @Override
    public ModuleDataSource getPersons(ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> range) throws IOException {
        // Either parameter type is accepted. When both are present, SeriesDetailParam wins: the
        // series id is used for the cast lookup and the episode id for the broadcast fallback.
        DetailParam detailParam = moduleDataSourceConfig.getParam(DetailParam.class);
        SeriesDetailParam seriesDetailParam = moduleDataSourceConfig.getParam(SeriesDetailParam.class);

        if ((detailParam == null || detailParam.getItem() == null) && seriesDetailParam == null) {
            throw new IllegalArgumentException("No DetailParam or SeriesDetailParam was sent with the request");
        }

        String id;
        String broadcastId;
        if (seriesDetailParam != null) {
            id = seriesDetailParam.getSeriesId();
            broadcastId = seriesDetailParam.getEpisodeId();
        } else {
            id = detailParam.getItem().getId();
            // For a plain detail item the same id serves both as the cast lookup key and as the
            // broadcast id for the fallback request.
            broadcastId = detailParam.getItem().getId();
        }

        Routes routes = Components.get(Routes.class);
        String callPath = routes.getTv().get("get_cast_crew");

        // A failed cast/crew response is not thrown here. It just leaves the list empty, which
        // triggers the broadcast-details fallback below.
        Response<PersonResponse> response = retrofitAdapter.getVodPersonApiService().getPersons(callPath, id).execute();

        List<Person> persons = new ArrayList<>();
        if (response.isSuccessful() && response.body() != null) {
            PersonResponse personResponse = response.body();
            // Directors are added before actors, and that order carries into the paged result.
            persons.addAll(personResponse.getDirectors());
            persons.addAll(personResponse.getActors());
        }

        // Fall back to the broadcast details when the cast endpoint returned nobody
        if (persons.isEmpty()) {
            String requestBody = ResourceUtils.readRawTextResource(context, R.raw.req_persons);
            RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestBody).set(RequestBodyBuilder.Variable.BroadcastId, broadcastId).build(), MediaType.parse("application/xml"));

            callPath = routes.getTv().get("get_details");

            Response<FallbackPersonsResponse> fallbackResponse = retrofitAdapter.getTvApiService().getPersons(callPath, body).execute();
            if (fallbackResponse.isSuccessful()) {
                if (fallbackResponse.body() != null) {
                    persons.addAll(fallbackResponse.body().getDirectors());
                    persons.addAll(fallbackResponse.body().getActors());
                }
            } else {
                // Unlike the first request, a failure of the fallback request is raised as a
                // BackendException.
                throw new BackendException(fallbackResponse.code(), fallbackResponse.message());
            }
        }

        int total = persons.size();
        // Only the upper bound is clamped to the list size, so range.getLower() must not be
        // greater than the number of persons found. Example: 5 persons and range [0,10] gives
        // subList(0,5), while range [3,10] gives the two persons at indexes 3 and 4.
        persons = persons.subList(range.getLower(), range.getUpper() > total ? total : range.getUpper());
        // The reported total stays the full person count, not the page size, unless the page is
        // empty. For 5 persons and range [0,2] the page holds 2 items and the total is 5.
        total = persons.size() > 0 ? total : 0; // Return 0 as total for empty results.

        return new ModuleDataSourceElisa<>(persons, range, total);
    }

    @Override
    public CompleteVodSeries<? extends VodItem> getVodSeries(String id) throws IOException {
        // Blank ids are rejected before any resource is read or any network request is made.
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("No id set for getVodSeries call");
        }

        String requestBody = ResourceUtils.readRawTextResource(context, R.raw.req_vod_series_details);
        // The catch-up window is always sent as the maximum replay window, so every episode still
        // inside that window comes back with the series.
        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestBody)
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .set(RequestBodyBuilder.Variable.SeriesId, id)
                .build(), MediaType.parse("application/xml"));

        Routes routes = Components.get(Routes.class);
        String callPath = routes.getVod().get("get_series_details");

        Response<CompleteVodSeriesElisa> response = retrofitAdapter.getVodApiService().getVodSeries(callPath, body).execute();
        if (response.isSuccessful()) {
            if (response.body() == null) {
                throw new IllegalArgumentException("Vod Series [" + id + "] does not exist");
            }
            // Runs over every episode before trailers are moved into their own season. Only
            // episodes with a positive bookmark position that are not trailers are stored. Each
            // store is started without waiting, and onErrorComplete swallows its errors, so a
            // failed bookmark never fails the series load.
            for (VodEpisodeElisa episode : response.body().getEpisodes()) {
                if (episode.getBookmarkPosition() > 0 && !episode.isTrailer()) {
                    Components.get(UserAccountHandler.class).persistBookmark(new ElisaBookmark(
                            episode.getId(),
                            episode.getDuration(),
                            episode.getBookmarkPosition(),
                            PlaybackType.VodFeature
                    )).onErrorComplete().subscribe();
                }
            }
            // Trailer separation and empty-season pruning change the response object in place, and
            // that same object is returned.
            return separateTrailersIfAny(response.body());
        } else {
            throw new BackendException(response.code(), response.message());
        }
    }

    /**
     * If there are any trailers in the series they will be separated into a new season in the complete series
     *
     * @param series The series containing the seasons with their respective episodes
     * @return The series with the modified data
     */
    private CompleteVodSeriesElisa separateTrailersIfAny(CompleteVodSeriesElisa series) {
        // Episodes are matched as trailers by isPreview, whereas the bookmark filter above uses
        // isTrailer. Null episodes are skipped.
        List<VodSeasonElisa> seasons = series.getSeasons();
        List<VodEpisodeElisa> foundTrailers = new ArrayList<>();
        for (VodSeasonElisa vodSeasonElisa : seasons) {
            for (VodEpisodeElisa vodEpisodeElisa : vodSeasonElisa.getEpisodes()) {
                if (vodEpisodeElisa != null && vodEpisodeElisa.isPreview()) {
                    foundTrailers.add(vodEpisodeElisa);
                }
            }
            // foundTrailers collects matches across all seasons. Removing the whole list from each
            // season is fine because trailers from earlier seasons are no longer in later ones.
            vodSeasonElisa.getEpisodes().removeAll(foundTrailers);
        }
        if (!foundTrailers.isEmpty()) {
            VodSeasonElisa trailerSeason = new VodSeasonElisa();
            trailerSeason.setTrailerEpisodes(foundTrailers);
            // The trailer season is added after all regular seasons, so it always appears last.
            seasons.add(trailerSeason);
            // Episodes have moved between seasons, so the series' cached episode state is reset.
            series.resetCachedEpisodes();
        }

        // Seasons that held only trailers are now empty and get removed in this step.
        return removeEmptySeasons(series);
    }


    /**
     * Remove empty seasons that do not contain any episodes in them.
     *
     * @param series The series containing the seasons.
     * @return Series modified data.
     */
    private CompleteVodSeriesElisa removeEmptySeasons(CompleteVodSeriesElisa series) {
        // Empty seasons are collected first and removed afterwards, because removing from the list
        // while the for-each loop runs over it would throw ConcurrentModificationException.
        List<VodSeasonElisa> foundEmptySeasons = new ArrayList<>();
        List<VodSeasonElisa> seasons = series.getSeasons();
        for (VodSeasonElisa seasonElisa : seasons) {
            if (seasonElisa.getEpisodes().size() == 0) {
                foundEmptySeasons.add(seasonElisa);
            }
        }
        series.getSeasons().removeAll(foundEmptySeasons);
        return series;
    }

    @Override
    public ModuleDataSource getRelatedVodMovies(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        DetailParam param = config.getParam(DetailParam.class);
        // The config must carry a DetailParam whose item is a VodItem. Its genres and id drive the
        // similarity query.
        VodItem vod = (VodItem) param.getItem();
        String requestBody = ResourceUtils.readRawTextResource(context, R.raw.req_related_vod);
        List<String> genres = vod.getGenres();

        // One more item than the page end is requested, because the backend may return the movie
        // itself, and that entry is filtered out below. Example: range [0,10] asks for 11 titles.
        int queryLimit = range.getUpper() + 1;
        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestBody)
                .paging(range, ResourceUtils.readRawTextResource(context, R.raw.req_paging_option))
                .set(RequestBodyBuilder.Variable.Genre, !genres.isEmpty() && genres.get(0) != null ? "&amp;&amp;Genres==" + genres.get(0) : "")
                .set(RequestBodyBuilder.Variable.VodId, vod.getId())
                .set(RequestBodyBuilder.Variable.Limit, Integer.toString(queryLimit))
                .build(), MediaType.parse("application/xml"));

        Routes routes = Components.get(Routes.class);
        String callPath = routes.getVod().get("get_similar");

        Response<TitlesResponse> response = retrofitAdapter.getVodApiService().getRelatedVods(callPath, body).execute();
        if (response.isSuccessful()) {
            if (response.body() == null || response.body().getResultCount() == null) {
                throw new IllegalArgumentException("Related content for vod " + vod.getId() + " is missing");
            }

            List<ContentItem> titles = ContentItemConverter.getContentItems(response.body().getTitleContents());
            List<ContentItem> filteredResult = new ArrayList<>();
            boolean containsVodItem = false;
            // Removes the source movie from its own related list and notes whether it was present.
            for (ContentItem item : titles) {
                if (item.getId().equals(vod.getId())) {
                    containsVodItem = true;
                } else {
                    filteredResult.add(item);
                }
            }
            // If the movie was absent and the full limit came back, the extra item is surplus and
            // the last one is dropped. Example: limit 11, 11 titles without the movie gives 10
            // items, and 11 titles including it also gives 10.
            if (!containsVodItem && !filteredResult.isEmpty() && titles.size() >= queryLimit) {
                // One extra item was requested to make up for the vod itself, drop it when the vod was not among them
                filteredResult.remove(filteredResult.size() - 1);
            }

            // The total is the backend's resultCount unchanged, even when the movie itself was
            // filtered out of the page.
            return new ModuleDataSourceElisa<>(filteredResult, range, response.body().getResultCount());
        } else {
            throw new BackendException(response.code(), response.message());
        }
    }

    @Override
    public ModuleDataSource getSeriesCategory(ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> range) throws IOException {
        // Expects the filter map to hold under "and" a list whose first element is a string map
        // with a "categoryId" entry; any other shape fails on the casts.
        @SuppressWarnings("unchecked")
        String categoryId = ((HashMap<String, String>) ((ArrayList)((ModuleDataSourceConfigElisa)moduleDataSourceConfig).getParams().getFilter().get(AND)).get(0)).get(CATEGORY_ID);
        if (categoryId == null) {
            throw new IllegalStateException("No category id set for get_series_category call");
        }

        Routes routes = Components.get(Routes.class);
        String callPath = routes.getVod().get("get_series_category");
        // The category id is put straight into the configured path template in place of
        // {categoryId}.
        callPath = callPath.replace("{categoryId}", categoryId);
        Response<ElisaSeriesIdsResponse> response = retrofitAdapter.getVodApiService().getSeriesWorldIds(callPath).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        // The endpoint returns every series id of the category at once, so paging is done here by
        // slicing the id list.
        List<String> ids = response.body().getSeriesIds();

        // Example: 50 ids with range [20,40] gives ids 20 to 39. 30 ids with range [20,40] gives
        // ids 20 to 29. 30 ids with range [0,40] leaves the list as it is. The total stays the
        // full id count either way.
        int total = ids.size();
        if (total > range.getUpper()) {
            ids = ids.subList(range.getLower(), range.getUpper());
        } else if (range.getLower() > 0) {
            ids = ids.subList(range.getLower(), total);
        }

        // An empty page skips the series-details request and returns an empty result that still
        // carries the full total.
        return ids.size() > 0 ? getSeriesByIds(range, ids, total) : new ModuleDataSourceElisa<>(Collections.emptyList(), range, total);
    }

    @Override
    public ModuleDataSource getRecommendedSeriesCategory(ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> range) throws IOException {
        // Same filter layout and local id paging as getSeriesCategory; only the route and the API
        // service differ.
        @SuppressWarnings("unchecked")
        String categoryId = ((HashMap<String, String>) ((ArrayList)((ModuleDataSourceConfigElisa)moduleDataSourceConfig).getParams().getFilter().get(AND)).get(0)).get(CATEGORY_ID);
        if (categoryId == null) {
            throw new IllegalStateException("No category id set for recommendation_series call");
        }

        Routes routes = Components.get(Routes.class);
        String callPath = routes.getRecommendations().get("recommendation_series");
        callPath = callPath.replace("{categoryId}", categoryId);

        Response<ElisaSeriesIdsResponse> response = retrofitAdapter.getRecommendationsApi().getRecommendedIds(callPath).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        List<String> ids = response.body().getSeriesIds();

        int total = ids.size();
        if (total > range.getUpper()) {
            ids = ids.subList(range.getLower(), range.getUpper());
        } else if (range.getLower() > 0) {
            ids = ids.subList(range.getLower(), total);
        }

        return ids.size() > 0 ? getSeriesByIds(range, ids, total) : new ModuleDataSourceElisa<>(Collections.emptyList(), range, total);
    }

    @Override
    public ModuleDataSource getRecommendedMovieCategory(ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> range) throws IOException {
        @SuppressWarnings("unchecked")
        String categoryId = ((HashMap<String, String>) ((ArrayList)((ModuleDataSourceConfigElisa)moduleDataSourceConfig).getParams().getFilter().get(AND)).get(0)).get(CATEGORY_ID);
        if (categoryId == null) {
            throw new IllegalStateException("No category id set for recommendation_movie call");
        }

        Routes routes = Components.get(Routes.class);
        String callPath = routes.getRecommendations().get("recommendation_movie");
        // Here paging is done by the server. Example: range [20,40] sends startIndex 20 and
        // numberOfItems 20, and the backend's resultCount becomes the total.
        callPath = callPath.replace("{categoryId}", categoryId)
                .replace("{startIndex}", String.valueOf(range.getLower()))
                .replace("{numberOfItems}", String.valueOf(range.getUpper() - range.getLower()));

        Response<TitlesResponse> response = retrofitAdapter.getRecommendationsApi().getRecommendedTitles(callPath).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        List<ContentItem> titles = ContentItemConverter.getContentItems(response.body().getTitleContents());

        return new ModuleDataSourceElisa<>(titles, range, response.body().getResultCount());
    }

    /**
     * The caller passes only the ids of the current page, plus the total of the whole list. The
     * total is passed through unchanged, not taken from the response.
     */
    protected ModuleDataSource getSeriesByIds(Range<Integer> range, List<String> ids, int total) throws IOException {
        String requestBody = ResourceUtils.readRawTextResource(context, R.raw.req_series_list);
        String resourceBlock = ResourceUtils.readRawTextResource(context, R.raw.req_resource_id);

        // Each id of the page is passed to setMultiple together with the resource-id block
        // template, so one request fetches details for all the listed series.
        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestBody)
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .setMultiple(RequestBodyBuilder.Variable.SeriesIds, resourceBlock, RequestBodyBuilder.Variable.ChannelId, ids.toArray(new String[0]))
                .build(), MediaType.parse("application/xml"));

        Routes routes = Components.get(Routes.class);
        String callPath = routes.getVod().get("get_series_by_ids");

        Response<VodSeriesListResponseElisa> response = retrofitAdapter.getVodApiService().getVodSeriesList(callPath, body).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        List<ContentItem> series = ContentItemConverter.getContentItems(response.body().getContents());

        return new ModuleDataSourceElisa<>(series, range, total);
    }

    @Override
    public void rentVodItem(RentOffer offer) throws IOException {
        String requestBody = ResourceUtils.readRawTextResource(context, R.raw.req_vod_purchase);
        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestBody)
                .set(RequestBodyBuilder.Variable.ProductId, offer.getProductId())
                .set(RequestBodyBuilder.Variable.OfferId, offer.getId())
                .build(), MediaType.parse("application/xml"));

        Routes routes = Components.get(Routes.class);
        String callPath = (String) routes.getVod().get("rent_vod");

        // The purchase call returns no body. Success is judged from the HTTP status alone, and the
        // method returns nothing.
        Response<Void> response = retrofitAdapter.getVodApiService().purchaseVod(callPath, body).execute();
        if (!response.isSuccessful()) {
            if (response.code() == RENT_LIMIT_EXCEEDED) {
                throw new RentLimitException(response.code(), response.message());
            }
            throw new BackendException(response.code(), response.message());
        }
    }

    @Override
    public ModuleDataSource getPurchasedTitles(ModuleDataSourceConfig moduleDataSourceConfig, Range<Integer> range) throws IOException {
        String requestBody = ResourceUtils.readRawTextResource(context, R.raw.req_purchased_titles);
        // Paging goes through the shared paging-option template, so the backend returns only the
        // requested slice and reports the full count in resultCount.
        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestBody)
                .paging(range, ResourceUtils.readRawTextResource(context, R.raw.req_paging_option))
                .build(), MediaType.parse("application/xml"));

        Routes routes = Components.get(Routes.class);
        String callPath = (String) routes.getVod().get("purchased_titles");

        Response<TitlesResponse> response = retrofitAdapter.getVodApiService().getPurchasedTitles(callPath, body).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        List<ContentItem> titles = ContentItemConverter.getContentItems(response.body().getTitleContents());

        return new ModuleDataSourceElisa<ContentItem>(titles, range, response.body().getResultCount());
    }

    @Override
    public ModuleDataSource getSeriesByIds(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        IdListParam idListParam = config.getParam(IdListParam.class);
        if (idListParam == null || idListParam.getIdList() == null) {
            throw new IllegalStateException("No id set for getSeriesByIds call");
        }
        // Only the upper bound is clamped. Example: 7 ids with range [5,10] takes ids 5 and 6 and
        // reports a total of 7. range.getLower() must not be greater than the list size.
        int maxRange = range.getUpper() > idListParam.getIdList().size() ? idListParam.getIdList().size() : range.getUpper();
        List<String> ids = idListParam.getIdList().subList(range.getLower(), maxRange);

        return getSeriesByIds(range, ids, idListParam.getIdList().size());
    }

    @Override
    public double getRating(String title) throws IOException {
        Routes routes = Components.get(Routes.class);
        String callPath = routes.getTv().get("get_cast_crew");
        // Uses the same cast/crew route as the person lookups, here queried by title.
        Response<ImdbRatingResponse> response = retrofitAdapter.getVodPersonApiService().getImdbRating(callPath, title).execute();

        // The result is 0.0 when the request fails, has no body, or carries a null rating. HTTP
        // errors are not thrown.
        double rating = 0.0;
        if (response.isSuccessful() && response.body() != null) {
            Double newRating = response.body().getImdbRating();

            if (newRating == null) {
                return rating;
            }

            rating = newRating;
        }

        return rating;
    }

    @Override
    public List<Person> getActorsAndDirectors(String broadcastId) throws IOException {
        Routes routes = Components.get(Routes.class);
        String callPath = routes.getTv().get("get_cast_crew");
        // Same cast/crew lookup as the first step of getPersons, but with no broadcast fallback
        // and no paging. A failed or empty response gives an empty list, directors first.
        Response<PersonResponse> response = retrofitAdapter.getVodPersonApiService().getPersons(callPath, broadcastId).execute();

        List<Person> persons = new ArrayList<>();
        if (response.isSuccessful() && response.body() != null) {
            PersonResponse personResponse = response.body();
            persons.addAll(personResponse.getDirectors());
            persons.addAll(personResponse.getActors());
        }

        return persons;
    }
}
