/*
 * Wraps the backend's account, My World, entitlement, bookmark and PIN endpoints behind the
 * UserAccountProxy interface, and turns their responses into app models and module data sources.
 * Each method follows the same path: it looks up a route template from the Routes config and fills
 * its placeholders. It then builds a body if one is needed: JSON via Gson, XML from raw resource
 * templates via RequestBodyBuilder, or plain text. The Retrofit call runs synchronously with
 * execute(), so it blocks the calling thread. Account-service calls add a Bearer header built from
 * the ElisaAuthSession token, and a non-2xx response becomes a BackendException carrying the HTTP
 * code and message.
 */
package tv.caldelio.threeready.data.elisa.user.account;

import android.content.Context;
import android.util.Range;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.params.IdParam;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.model.BookmarkImpl;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;
import tv.caldelio.threeready.api.generic.model.ElisaUserInfo;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.api.user.account.UserAccountProxy;
import tv.caldelio.threeready.api.user.account.contract.ProductState;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.user.account.model.PinType;
import tv.caldelio.threeready.api.user.account.model.Product;
import tv.caldelio.threeready.api.user.account.model.PurchaseResponse;
import tv.caldelio.threeready.api.user.account.model.Session;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.data.elisa.R;
import tv.caldelio.threeready.data.elisa.config.model.page.ModuleDataSourceConfigElisa;
import tv.caldelio.threeready.data.elisa.helper.ContentItemConverter;
import tv.caldelio.threeready.data.elisa.helper.RequestBodyBuilder;
import tv.caldelio.threeready.data.elisa.helper.ResourceUtils;
import tv.caldelio.threeready.data.elisa.home.model.TitlesResponse;
import tv.caldelio.threeready.data.elisa.modular.model.ModuleDataSourceElisa;
import tv.caldelio.threeready.data.elisa.myworld.model.ActiveProductServicesResponse;
import tv.caldelio.threeready.data.elisa.myworld.model.ChildCategoriesResponse;
import tv.caldelio.threeready.data.elisa.myworld.model.FavoriteAdd;
import tv.caldelio.threeready.data.elisa.myworld.model.FavoriteRemove;
import tv.caldelio.threeready.data.elisa.myworld.model.MyWorldListResponse;
import tv.caldelio.threeready.data.elisa.myworld.model.MyWorldMainCategory;
import tv.caldelio.threeready.data.elisa.myworld.model.MyWorldRootResponse;
import tv.caldelio.threeready.data.elisa.myworld.model.SubscriptionOptionElisa;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaBookmarkResponse;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaPinChange;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaProductsResponse;
import tv.caldelio.threeready.data.elisa.user.account.model.ElisaPurchaseResponse;
import tv.caldelio.threeready.data.elisa.user.account.model.SessionElisa;
import tv.caldelio.threeready.data.elisa.vod.response.VodSeriesListResponseElisa;

/**
 * This class implements the User Account functions.
 *
 */
public class UserAccountProxyImpl implements UserAccountProxy {

    /**
     * Log tag, used by the success message in unsubscribeFromProduct.
     */
    private static final String TAG = "tv.caldelio.threeready.data.elisa.user.account.UserAccountProxyImpl";
    /**
     * Key read from the first filter entry of a module config; its value names which key of the
     * caller's params map holds the category id.
     */
    private static final String CATEGORY_TYPE = "categoryType";
    /**
     * Key of the module config filter whose value is read as a list; only its first element is
     * used.
     */
    private static final String AND = "and";
    /**
     * Joined with the session token to form Authorization header values, for example "Bearer "
     * plus the token; the trailing space separates the scheme from the token.
     */
    public static final String BEARER = "Bearer ";

    /**
     * Resolved once at construction and then shared by every call; it supplies the account, My
     * World, user and VOD services.
     */
    private final RetrofitAdapterElisa retrofitAdapter;
    /**
     * Only used to read raw XML request templates from resources.
     */
    private final Context context;

    public UserAccountProxyImpl(Context context) {
        this.context = context;
        // The adapter is looked up here rather than per call, so RetrofitAdapterElisa must already
        // be registered with Components before this object is built.
        this.retrofitAdapter = Components.get(RetrofitAdapterElisa.class);
    }

    /**
     * Blocks the thread until the request is complete.
     * We call sso to get session.
     *
     * @return Session from backend
     */
    @Override
    public Session refreshSession() throws IOException {
        // The session is fetched on every call, so the token read below is whatever session is
        // registered at call time.
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);
        String ssoValue = Components.get(Routes.class).getAuth().get("sso");
        Response<SessionElisa> response = retrofitAdapter.getKontoApiService()
                .getSsoSession(ssoValue, BEARER + authSession.getToken())
                .execute();
        // A non-2xx status is turned into a BackendException with the HTTP code and message; the
        // body is only returned on success.
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        return response.body();
    }

    @Override
    public Boolean checkSession(String sessionSsoToken) throws IOException {
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);
        // The SSO token to check travels as a raw text/plain body, while the header still carries
        // the logged-in session's own token.
        RequestBody body = RequestBody.create(sessionSsoToken, MediaType.parse("text/plain"));
        String ssoValue = Components.get(Routes.class).getAuth().get("sso");

        // The "sso" auth route is reused here, with the check distinguished by the service method
        // and the body.
        Response<Boolean> response = retrofitAdapter.getKontoApiService()
                .getCheckSsoSession(ssoValue, BEARER + authSession.getToken(), body)
                .execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        // Returns the backend's boolean verdict as parsed from the response body.
        return response.body();
    }

    @Override
    public ElisaUserInfo getUserInfo(String accessToken) throws IOException {
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);

        // Fails before any network call when no ElisaAuthSession is registered.
        if (authSession == null) {
            throw new IllegalStateException("Not logged in");
        }

        // The accessToken argument is passed separately from the Bearer header, which always uses
        // the registered session's token.
        Response<ElisaUserInfo> response = retrofitAdapter.getKontoApiService()
                .getUserInfo(accessToken, BEARER + authSession.getToken())
                .execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        return response.body();
    }

    @Override
    public List<MyWorldListResponse> getMyWorldItems(String id) throws IOException {
        // Every occurrence of {rootId} is replaced, e.g. a template ending in "/{rootId}/items"
        // with id "42" ends in "/42/items"; setMyWorldItem uses the same route to modify the list.
        String route = Components.get(Routes.class).getWorld().get("keywords_and_names")
                .replace("{rootId}", id);
        Response<List<MyWorldListResponse>> response = retrofitAdapter.getMyWorldApi().getItemList(route).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        return response.body();
    }

    @Override
    public String getMyWorldRootId() throws IOException {
        String route = Components.get(Routes.class).getWorld().get("get_root_id");
        Response<List<MyWorldRootResponse>> response = retrofitAdapter.getMyWorldApi().getRootId(route).execute();
        // An empty list is also treated as failure, so a 200 response with [] still throws
        // BackendException(200, message).
        if (!response.isSuccessful() || response.body().size() <= 0) {
            throw new BackendException(response.code(), response.message());
        }
        // Only the first root entry's id is used; any further entries are ignored.
        return response.body().get(0).getId();
    }

    @Override
    public List<MyWorldListResponse> setMyWorldItem(String rootId, int vodId, String id, boolean isFavorite) throws IOException {
        String favModel;
        MediaType mediaType = MediaType.parse("application/json");
        Gson gson = new Gson();
        // The flag picks the add or the remove payload; both carry the same vodId and id, and both
        // are sent to the same route.
        if (isFavorite) {
            favModel = gson.toJson(new FavoriteAdd(vodId, id));
        } else {
            favModel = gson.toJson(new FavoriteRemove(vodId, id));
        }
        RequestBody body = RequestBody.create(favModel, mediaType);
        String route = Components.get(Routes.class).getWorld().get("keywords_and_names")
                .replace("{rootId}", rootId);

        // The backend's list as returned after the change is passed back to the caller.
        Response<List<MyWorldListResponse>> response = retrofitAdapter.getMyWorldApi().modifyItems(route, body).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        return response.body();
    }

    @Override
    public List<? extends SubscriptionOption> getSubscriptionOptionsForProduct(String contentItemId) throws IOException {

        // The application language is sent along with the request.
        String language = LocaleUtils.getApplicationLanguage();
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);

        String route = Components.get(Routes.class).getEntitlement().get("get_subscription_options_by_product_code");
        route = route.replace("{productCode}", contentItemId);
        Response<List<SubscriptionOptionElisa>> response =
                retrofitAdapter.getKontoApiService().getSubscriptionOptionsForVod(route, BEARER + authSession.getToken(), language).execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        List<SubscriptionOptionElisa> subscriptionOptions = response.body();
        // Every returned option is stamped with the code it was requested for, e.g. options
        // fetched for "ABC" all get productCode "ABC".
        for (SubscriptionOptionElisa option : subscriptionOptions) {
            option.setProductCode(contentItemId);
        }

        return subscriptionOptions;
    }

    @Override
    public List<? extends SubscriptionOption> getSubscriptionOptionsForTv(String channelId) throws IOException {

        String language = LocaleUtils.getApplicationLanguage();
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);

        String route = Components.get(Routes.class).getEntitlement().get("get_subscription_options_by_channel_code");
        // Every {channelCode} in the template is replaced by the channel id.
        route = route.replace("{channelCode}", channelId);
        Response<List<SubscriptionOptionElisa>> response =
                retrofitAdapter.getKontoApiService().getSubscriptionOptionsForTV(route, BEARER + authSession.getToken(), language).execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        List<SubscriptionOptionElisa> subscriptionOptions = response.body();
        // The channel id is stored as each option's product code, matching how
        // getSubscriptionOptionsForProduct stamps its options.
        for (SubscriptionOptionElisa option : subscriptionOptions) {
            option.setProductCode(channelId);
        }

        return subscriptionOptions;
    }

    @Override
    public PurchaseResponse orderProduct(String productType) throws IOException {

        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);

        String route = Components.get(Routes.class).getEntitlement().get("order_product");
        // The productType argument fills the {productId} placeholder.
        route = route.replace("{productId}", productType);
        Response<ElisaPurchaseResponse> response =
                retrofitAdapter.getKontoApiService().orderProduct(route, BEARER + authSession.getToken()).execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        return response.body();
    }

    @Override
    public void unsubscribeFromProduct(String offerCode) throws IOException {

        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);

        String route = Components.get(Routes.class).getEntitlement().get("unsubscribe_from_product");
        // The route has no placeholder here; the offer code is passed to the service as its own
        // argument.
        Response<Void> response =
                retrofitAdapter.getKontoApiService().unsubscribeFromProduct(route, BEARER + authSession.getToken(), offerCode).execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        // Reached only after a successful response, so the log line records a completed
        // unsubscribe.
        Log.d(TAG, "Successfully unsubscribed product for product with id [" + offerCode + "]");
    }

    @Override
    public void saveBookmark(Bookmark bookmark) throws IOException {

        // The XML template is read from raw resources on every call and filled with the title id
        // and position.
        String saveBookmarkTemplate = ResourceUtils.readRawTextResource(context, R.raw.req_save_bookmark);

        // The position is converted from milliseconds to whole seconds, truncating, e.g. 90500 ms
        // is sent as "90".
        RequestBody requestBody = RequestBody.create(
                RequestBodyBuilder.create(saveBookmarkTemplate)
                        .set(RequestBodyBuilder.Variable.TitleId, bookmark.getContentItemId())
                        .set(RequestBodyBuilder.Variable.Bookmark, String.valueOf(TimeUnit.MILLISECONDS.toSeconds(bookmark.getPosition())))
                        .build(), MediaType.parse("application/xml"));

        String route = Components.get(Routes.class).getBookmark().get("save_bookmark");
        // The request carries no Bearer header; it only needs the route and XML body.
        Response<Void> response = retrofitAdapter.getUserApiService().saveBookmark(route, requestBody).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
    }

    @Override
    public Bookmark loadBookmark(String contentItemId) {
        // Unlike the other methods, this one never throws: a missing route, a failing call and an
        // absent title all yield null.
        String route = Components.get(Routes.class).getBookmark().get("load_bookmark");
        Response<ElisaBookmarkResponse> response;
        Bookmark bookmark = null;

        // With no load_bookmark route configured, no request is made and null is returned.
        if (route != null) {
            route = route.replace("{id}", contentItemId);

            // The language comes from the AppConfig default language, not from LocaleUtils as in
            // the subscription calls.
            String language = Components.get(AppConfig.class).getLanguageSettings().getDefaultLanguage().getName();
            route = route.replace("{lang}", language);
            // Any exception from the call is caught and null returned, so to the caller a failure
            // looks the same as having no bookmark.
            try {
                response = retrofitAdapter.getUserApiService().loadBookmark(route).execute();
            } catch (Exception e) {
                return null;
            }

            ElisaBookmarkResponse bookmarkResponse = response.body();
            if (bookmarkResponse != null && bookmarkResponse.getTitle() != null) {
                // The stored seconds are converted back to milliseconds, e.g. 90 becomes 90000;
                // the other BookmarkImpl fields are filled with 0 or null.
                bookmark = new BookmarkImpl(contentItemId, 0L, TimeUnit.SECONDS.toMillis(bookmarkResponse.getTitle().getBookmark()), 0L, null);
            }
        }

        return bookmark;
    }

    @Override
    public List<? extends Product> getPurchasedProducts() throws IOException {
        //NPVR $TimeMachine
        String prefix = Components.get(AppConfig.class).getProductSettings().get("npvr_prefix");
        // The keyword string combines a fixed TimeMachine term with the configured npvr_prefix,
        // e.g. prefix "P" gives "Name^$TimeMachine||Name^$P".
        String nPvrKeyWords = "Name^$TimeMachine||Name^$" + prefix;

        // Every {productName} in the purchased_products route is replaced by the keyword string.
        String route = Components.get(Routes.class).getEntitlement().get("purchased_products").replace("{productName}", nPvrKeyWords);
        Response<ElisaProductsResponse> response = retrofitAdapter.getUserApiService().getPurchasedProducts(route).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
        // The products list is taken from the response wrapper after the success check.
        return response.body().getProducts();
    }

    @Override
    public List<MyWorldMainCategory> getMyWorldChildCategories(String rootId) throws IOException {
        // Looks up the get_categories route and fills {rootId} with the given id.
        String route = Components.get(Routes.class).getWorld().get("get_categories")
                .replace("{rootId}", rootId);
        Response<ChildCategoriesResponse> response = retrofitAdapter.getMyWorldApi().getChildCategories(route).execute();
        // A missing body counts as failure as well as a non-2xx status.
        if (!response.isSuccessful() || response.body() == null) {
            throw new BackendException(response.code(), response.message());
        }
        // Only the id list is returned; getMyWorldChildCategoriesWithSeries returns the whole
        // response from the same route.
        return response.body().getIdList();
    }

    @Override
    public List<ContentItem> getTitlesByIds(List<String> list) throws IOException {
        // Two templates are used: the outer list request and a per-id snippet that is repeated
        // once for each id.
        String titlesByIdTemplate = ResourceUtils.readRawTextResource(context, R.raw.req_titles_by_ids);
        String resIdTemplate = ResourceUtils.readRawTextResource(context, R.raw.req_resource_id);

        // The per-id snippet is passed with ChannelId as its placeholder variable and every id for
        // TitleIds; the catch-up window is set to ReplayWindowInfo.MAX_REPLAY_WINDOW.
        RequestBody requestBody = RequestBody.create(
                RequestBodyBuilder.create(titlesByIdTemplate)
                        .setMultiple(RequestBodyBuilder.Variable.TitleIds,
                                resIdTemplate,
                                RequestBodyBuilder.Variable.ChannelId,
                                list.toArray(new String[0]))
                        .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                        .build(),
                MediaType.parse("application/xml"));

        // The tv get_category route is called through the VOD service's getRelatedVods.
        String route = Components.get(Routes.class).getTv().get("get_category");
        Response<TitlesResponse> response = retrofitAdapter.getVodApiService().getRelatedVods(route, requestBody).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new BackendException(response.code(), response.message());
        }

        // Title contents are converted to ContentItem models by ContentItemConverter.
        return ContentItemConverter.getContentItems(response.body().getTitleContents());
    }

    @Override
    public ModuleDataSource getMyWorldChildCategories(Map<String, String> params, ModuleDataSourceConfig toUse, Range<Integer> range) throws IOException {
        // The config must be a ModuleDataSourceConfigElisa whose "and" filter is a list with a map
        // first, or a cast or index exception is thrown. E.g. filter
        // {"and":[{"categoryType":"genre"}]} with params {"genre":"123"} looks up child categories
        // of 123.
        String type = ((HashMap<String, String>) ((ArrayList) ((ModuleDataSourceConfigElisa) toUse).getParams().getFilter().get(AND)).get(0)).get(CATEGORY_TYPE);
        List<MyWorldMainCategory> latestAddedId = new ArrayList<>();

        // A blank type or a missing param value leaves the list empty and makes no request;
        // getDynamicData throws in the same situation.
        if (!StringUtils.isBlank(type)) {
            String parentCategoryId = params.get(type);
            if (!StringUtils.isBlank(parentCategoryId)) {
                latestAddedId = getMyWorldChildCategories(parentCategoryId);
            }
        }

        // The child categories are wrapped together with the requested range.
        return new ModuleDataSourceElisa<>(latestAddedId, range);
    }

    /**
     * Returns data for @Repeater. Gets titles by type and categories from received myWorld id.
     * Look getRepeaterTitles inside.
     */
    @Override
    public ModuleDataSource getRepeaterData(ModuleDataSourceConfig toUse, Range<Integer> range) throws IOException {
        // The My World id comes from the config's IdParam; a missing param or a blank id ends in
        // IllegalArgumentException.
        IdParam params = toUse.getParam(IdParam.class);
        String myWorldId = null;
        if (params != null) {
            myWorldId = params.getId();
        }

        if (StringUtils.isBlank(myWorldId)) {
            throw new IllegalArgumentException("Couldn't get the id for repeater");
        }
        return getRepeaterTitles(myWorldId, range);
    }

    /**
     * Returns data for @Dynamic. Finds category id from params by type and gets titles by category.
     */
    @Override
    public ModuleDataSource getDynamicData(Map<String, String> params, ModuleDataSourceConfig toUse, Range<Integer> range) throws IOException {
        // Uses the same cast chain and the same config shape as the params-based
        // getMyWorldChildCategories.
        String type = ((HashMap<String, String>) ((ArrayList) ((ModuleDataSourceConfigElisa) toUse).getParams().getFilter().get(AND)).get(0)).get(CATEGORY_TYPE);

        // Unlike that method, a blank filter type or a missing category id is an error here rather
        // than an empty result.
        if (StringUtils.isBlank(type)) {
            throw new IllegalArgumentException("Failed to get categoryId. Filter is not specified.");
        }
        String categoryId = params.get(type);
        if (StringUtils.isBlank(categoryId)) {
            throw new IllegalArgumentException("Failed to get categoryId for filter value = " + type);
        }

        return getCategoryTitles(categoryId, range);
    }

    /**
     * Gets the list of titleIds from myWorld and returns it limited by range.
     */
    private ModuleDataSource getCategoryTitles(String categoryId, Range<Integer> range) throws IOException {
        // Child categories of the given category supply the title ids to load.
        List<MyWorldMainCategory> categoryList = getMyWorldChildCategories(categoryId);
        List<String> titleIds = new ArrayList<>();

        for (MyWorldMainCategory mainCategory : categoryList) {
            // Here a category's name is used as the title id, whereas getRepeaterTitles uses
            // getId.
            titleIds.add(mainCategory.getName());
        }
        // The range's upper bound is treated as exclusive and clamped to the list size, e.g. 12
        // ids with range [10,20] load subList(10,12); the lower bound must not exceed the size, or
        // subList throws.
        List<ContentItem> contentItems = getTitlesByIds(titleIds.subList(range.getLower(), (range.getUpper() > titleIds.size() ? titleIds.size() : range.getUpper())));

        // The total reported is the full id count, or 0 when the loaded page is empty.
        return new ModuleDataSourceElisa<>(contentItems, range, contentItems.size() > 0 ? titleIds.size() : 0);
    }

    /**
     * Series counterpart of getTitlesByIds: the same per-id snippet expansion fills SeriesIds and
     * the catch-up window, and the request goes to the VOD get_series_by_ids route.
     */
    protected List<ContentItem> getSeriesByIds(List<String> idsToUse) throws IOException {
        String seriesListTemplate = ResourceUtils.readRawTextResource(context, R.raw.req_series_list);
        String resIdTemplate = ResourceUtils.readRawTextResource(context, R.raw.req_resource_id);

        RequestBody requestBody = RequestBody.create(RequestBodyBuilder.create(seriesListTemplate)
                        .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                        .setMultiple(RequestBodyBuilder.Variable.SeriesIds, resIdTemplate, RequestBodyBuilder.Variable.ChannelId, idsToUse.toArray(new String[0]))
                        .build(), MediaType.parse("application/xml"));

        String route = Components.get(Routes.class).getVod().get("get_series_by_ids");
        Response<VodSeriesListResponseElisa> response =
                retrofitAdapter.getVodApiService().getVodSeriesList(route, requestBody).execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        // Series contents are converted to ContentItem models by the same converter.
        return ContentItemConverter.getContentItems(response.body().getContents());
    }

    /**
     * Calls the same route as getMyWorldChildCategories but returns the whole response, so the
     * caller can read both the title and the series id lists.
     */
    public ChildCategoriesResponse getMyWorldChildCategoriesWithSeries(String rootId) throws IOException {
        String route = Components.get(Routes.class).getWorld().get("get_categories")
                .replace("{rootId}", rootId);

        Response<ChildCategoriesResponse> response = retrofitAdapter.getMyWorldApi().getChildCategories(route).execute();

        if (!response.isSuccessful() || response.body() == null) {
            throw new BackendException(response.code(), response.message());
        }

        return response.body();
    }

    /**
     * Get list of title ids from received categoryId and load these titles from backend.
     */
    private ModuleDataSource getRepeaterTitles(String categoryId, Range<Integer> range) throws IOException {
        // The categories list holds all titles first, then all series, so indices below
        // titlesCount are titles and the rest are series; the range upper bound is exclusive.
        List<String> titleIds = new ArrayList<>();
        List<ContentItem> result = new ArrayList<>();
        ChildCategoriesResponse responseToUse = getMyWorldChildCategoriesWithSeries(categoryId);
        List<MyWorldMainCategory> categories = new ArrayList<>();
        int titlesCount = 0;
        int seriesCount = 0;

        List<MyWorldMainCategory> titleIdList = responseToUse.getTitleIds();
        if (titleIdList != null) {
            categories.addAll(titleIdList);
            titlesCount = titleIdList.size();
        }

        List<MyWorldMainCategory> seriesIdList = responseToUse.getSeriesIdList();
        if (seriesIdList != null) {
            categories.addAll(seriesIdList);
            seriesCount = seriesIdList.size();
        }

        int totalCount = 0;
        // Case one: the page fits inside the titles, or there are no series. E.g. 20 titles with
        // range [0,10] loads subList(0,10); 5 titles and 0 series with range [0,10] loads
        // subList(0,5).
        if (titlesCount >= range.getUpper() || titlesCount > 0 && seriesCount == 0) {
            List<MyWorldMainCategory> list = categories.subList(range.getLower(), Math.min(range.getUpper(), titlesCount));

            for (MyWorldMainCategory mainCategory : list) {
                titleIds.add(mainCategory.getId());
            }

            result.addAll(getTitlesByIds(titleIds));
            // The total counts titles plus series, not just the loaded page.
            totalCount = categories.size();

        } else if (titlesCount - range.getLower() > 0) {
            List<MyWorldMainCategory> list = categories.subList(range.getLower(), titlesCount);
            for (MyWorldMainCategory mainCategory : list) {
                titleIds.add(mainCategory.getId());
            }

            result.addAll(getTitlesByIds(titleIds));
            if (seriesCount > 0) {
                // The remaining slots come from the series part, e.g. subList(5, min(10,8)) gives
                // indices 5 to 7; titleIds is cleared first so the titles already loaded are not
                // sent again.
                List<MyWorldMainCategory> newIds = categories.subList(titlesCount, Math.min(range.getUpper(), categories.size()));
                titleIds.clear();

                for (MyWorldMainCategory newTitleIds : newIds) {
                    titleIds.add(newTitleIds.getId());
                }

                result.addAll(getSeriesByIds(titleIds));
            }
            totalCount = categories.size();
        } else {
            List<MyWorldMainCategory> list = categories.subList(range.getLower(), Math.min(range.getUpper(), categories.size()));
            for (MyWorldMainCategory mainCategory : list) {
                titleIds.add(mainCategory.getId());
            }
            result.addAll(getSeriesByIds(titleIds));
            totalCount = categories.size();
        }

        // Titles come before series in the result, and the total is reported only when something
        // was loaded, otherwise 0.
        return new ModuleDataSourceElisa<>(result, range, result.size() > 0 ? totalCount : 0);
    }

    @Override
    public void validatePin(String pinToValidate, PinType pinType) throws IOException {
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);
        MediaType mediaType = MediaType.parse("application/json");
        // The PIN string itself is the whole request body, sent with a JSON media type.
        RequestBody body = RequestBody.create(pinToValidate, mediaType);
        // validatePin and changePin share the pin "manage" route; {type} is filled from
        // PinType.getPinType.
        String route = Components.get(Routes.class).getPin().get("manage")
                .replace("{type}", PinType.getPinType(pinType));

        Response<Void> response = retrofitAdapter.getKontoApiService()
                .validatePin(route, BEARER + authSession.getToken(), body)
                .execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
    }

    @Override
    public void changePin(String oldPin, String newPin, PinType pinType) throws IOException {
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);
        MediaType mediaType = MediaType.parse("application/json");
        Gson gson = new Gson();
        // The old and new PIN are serialized together by Gson as an ElisaPinChange object.
        RequestBody body = RequestBody.create(gson.toJson(new ElisaPinChange(oldPin, newPin)), mediaType);
        String route = Components.get(Routes.class).getPin().get("manage")
                .replace("{type}", PinType.getPinType(pinType));

        Response<Void> response = retrofitAdapter.getKontoApiService()
                .changePin(route, BEARER + authSession.getToken(), body)
                .execute();

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }
    }

    @Override
    public ProductState isSubscribedToProduct(String productId) throws IOException {

        // The package id is written into the raw XML entitlement template.
        String entitledAllPackages = ResourceUtils.readRawTextResource(context, R.raw.req_check_package_entitled);
        RequestBody requestBody = RequestBody.create(
                RequestBodyBuilder.create(entitledAllPackages)
                        .set(RequestBodyBuilder.Variable.SubscriptionPackageId, productId)
                        .build(), MediaType.parse("application/xml"));

        String route = Components.get(Routes.class).getEntitlement().get("entitled_products");
        Response<ElisaProductsResponse> response = retrofitAdapter.getUserApiService().getEntitledProduct(route, requestBody).execute();
        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        // An empty products list means NotSubscribed; any returned product means Subscribed.
        return response.body().getProducts().isEmpty() ? ProductState.NotSubscribed : ProductState.Subscribed;
    }

    @Override
    public List<? extends SubscriptionOption> getSubscriptionPackages() throws IOException {

        String language = LocaleUtils.getApplicationLanguage();
        ElisaAuthSession authSession = Components.get(ElisaAuthSession.class);
        String route = Components.get(Routes.class).getEntitlement().get("active_products");
        // The first of two sequential requests fetches the active products; if it fails, the
        // second request is never made.
        Response<ActiveProductServicesResponse> activeProductsResponse = retrofitAdapter.getKontoApiService()
                .getSubscribedProducts(route, BEARER + authSession.getToken(), language).execute();

        if (!activeProductsResponse.isSuccessful()) {
            throw new BackendException(activeProductsResponse.code(), activeProductsResponse.message());
        }

        List<SubscriptionOptionElisa> subscriptionOptions = activeProductsResponse.body().getSubscriptionOptions();

        // Set subscribed flag
        for (SubscriptionOptionElisa option : subscriptionOptions) {
            // Active options are marked subscribed here, while options from the second request
            // keep their flags exactly as parsed.
            option.setSubscribed(true);
        }

        // Add all subscribed options to the result
        List<SubscriptionOptionElisa> result = new ArrayList<>(subscriptionOptions);

        // Request all not subscribed packages
        String notSubscribedProductRoute = Components.get(Routes.class).getEntitlement().get("product_options");

        // The same token and language are reused for the available-products request.
        Response<List<SubscriptionOptionElisa>> notSubscribedProductsResponse = retrofitAdapter.getKontoApiService()
                .getNotSubscribedProducts(notSubscribedProductRoute, BEARER + authSession.getToken(), language)
                .execute();

        if (!notSubscribedProductsResponse.isSuccessful()) {
            throw new BackendException(notSubscribedProductsResponse.code(), notSubscribedProductsResponse.message());
        }

        // Add not subscribed packages to the response.
        result.addAll(notSubscribedProductsResponse.body());

        // The result lists active options first, then the available ones in backend order.
        return result;
    }

}
