/*
 * Runs movie and series searches against the backend and converts each reply into a paged module
 * data source. It fills raw XML request templates and posts them synchronously through Retrofit to
 * the route URLs stored under "search_movies" and "search_series". Both searches follow the same
 * steps: load the template, add paging for the requested range, set the replay window days and the
 * rewritten search term, post the body, check the HTTP status, then check the body. Failures
 * surface as exceptions rather than as empty results.
 */
package tv.caldelio.threeready.data.elisa.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Range;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.params.SearchParam;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.search.SearchProxy;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.data.elisa.R;
import tv.caldelio.threeready.data.elisa.helper.ContentItemConverter;
import tv.caldelio.threeready.data.elisa.helper.RequestBodyBuilder;
import tv.caldelio.threeready.data.elisa.helper.ResourceUtils;
import tv.caldelio.threeready.data.elisa.home.model.TitlesResponse;
import tv.caldelio.threeready.data.elisa.modular.model.ModuleDataSourceElisa;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;
import tv.caldelio.threeready.data.elisa.vod.response.VodSeriesListResponseElisa;

public class SearchProxyElisa implements SearchProxy {
    /**
     * Wrapped around every word of the search term by modifyTermForBackend.
     */
    private static final String TERM_PREFIX = "+";
    private static final String TERM_SUFFIX = "*";

    private final Context context;
    private final RetrofitAdapterElisa retrofitAdapter;

    public SearchProxyElisa(Context context) {
        this.context = context;
        this.retrofitAdapter = Components.get(RetrofitAdapterElisa.class);
    }

    @Override
    public ModuleDataSource searchMovies(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        // The template is read from raw resources on every call, and so is the paging option
        // template inside the builder chain below.
        String requestXmlTemplate = ResourceUtils.readRawTextResource(context, R.raw.req_search_titles);
        SearchParam searchParam = config.getParam(SearchParam.class);
        // Create XML request body
        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestXmlTemplate)
                .paging(range, ResourceUtils.readRawTextResource(context, R.raw.req_paging_option))
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .set(RequestBodyBuilder.Variable.SearchTerm, modifyTermForBackend(searchParam))
                .build(), MediaType.parse("application/xml"));

        // Perform retrofit request synchronously.
        String searchMoviesUrl = Components.get(Routes.class).getSearch().get("search_movies");
        // execute blocks the calling thread until the reply arrives or an IOException is thrown.
        Response<TitlesResponse> response = retrofitAdapter.getSearchApiService().getSearchMoviesResult(searchMoviesUrl, body).execute();

        // Any status outside the 2xx range becomes a BackendException that carries the code and
        // message.
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        // A successful reply with no body or no title list is treated as an error rather than as
        // an empty result.
        if(response.body() == null || response.body().getTitleContents() == null) {
            throw new IllegalArgumentException("No body or content for searched movies");
        }

        List<? extends BaseContentItem> results = ContentItemConverter.getContentItems(response.body().getTitleContents());
        // Pairs the converted items with the requested range and the result count from the
        // backend.
        return new ModuleDataSourceElisa<>(results, range, response.body().getResultCount());
    }

    /**
     * Prefixes each space-separated word with "+" and appends "*", e.g. "star wars" becomes
     * "+star* +wars*". Splitting on single spaces keeps the empty pieces between repeated spaces,
     * so "a  b" yields "+a* +* +b*", while trailing spaces are dropped by split. A null term
     * throws NullPointerException.
     */
    public String modifyTermForBackend(SearchParam searchParam) {
        String term = searchParam.getTerm();

        String[] splitSearchTerm = term.split(" ");
        ArrayList<String> queryTerms = new ArrayList<>();

        for(String splitTerm : splitSearchTerm) {
            queryTerms.add(TERM_PREFIX + splitTerm + TERM_SUFFIX);
        }

        return TextUtils.join(" ", queryTerms);
    }

    @Override
    public ModuleDataSource searchSeries(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        // Uses the same synchronous call and checks as searchMovies, but with the series template,
        // the series route and the series list response type.
        String requestXmlTemplate = ResourceUtils.readRawTextResource(context, R.raw.req_search_series);
        SearchParam searchParam = config.getParam(SearchParam.class);

        // Create XML request body
        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestXmlTemplate)
                .paging(range, ResourceUtils.readRawTextResource(context, R.raw.req_paging_option))
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .set(RequestBodyBuilder.Variable.SearchTerm, modifyTermForBackend(searchParam))
                .build(), MediaType.parse("application/xml"));


        // Perform retrofit request synchronously.
        String searchSeriesUrl = Components.get(Routes.class).getSearch().get("search_series");
        Response<VodSeriesListResponseElisa> response = retrofitAdapter.getSearchApiService().getSearchSeriesResult(searchSeriesUrl, body).execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        // Series replies are checked on getContents rather than on a title list.
        if(response.body() == null || response.body().getContents() == null) {
            throw new IllegalArgumentException("No body or content for searched series");
        }

        List<? extends BaseContentItem> results = ContentItemConverter.getContentItems(response.body().getContents());
        return new ModuleDataSourceElisa<>(results, range, response.body().getResultCount());
    }
}
