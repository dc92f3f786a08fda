/*
 * Implements the TV data proxy against an XML backend: each call loads a raw XML request template,
 * fills its placeholders through RequestBodyBuilder, posts it synchronously with Retrofit to a
 * route looked up by key in the shared Routes config, and turns the response into app models.
 * Broadcasts arrive nested under their channels, so most listing calls flatten them through
 * getBroadcastsFromChannels, which also copies channel fields onto each broadcast and saves
 * bookmarks as it goes. Several calls build on getChannels, fetching the full channel list again
 * each time. Failed HTTP responses become BackendException, while missing content becomes
 * IllegalArgumentException or WarningException depending on the call.
 */
package tv.caldelio.threeready.data.elisa.tv;

import android.content.Context;
import android.util.Range;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.params.DetailParam;
import tv.caldelio.threeready.api.config.model.page.params.SortingParam;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.exception.WarningException;
import tv.caldelio.threeready.api.generic.helper.CollectionSortOption;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.helper.TimeUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.tv.TvProxy;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteBroadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.NowNext;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.data.elisa.R;
import tv.caldelio.threeready.data.elisa.config.model.page.ModuleDataSourceConfigElisa;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaBookmark;
import tv.caldelio.threeready.data.elisa.generic.model.GenresElisa;
import tv.caldelio.threeready.data.elisa.helper.ContentItemConverter;
import tv.caldelio.threeready.data.elisa.helper.RequestBodyBuilder;
import tv.caldelio.threeready.data.elisa.helper.ResourceUtils;
import tv.caldelio.threeready.data.elisa.home.model.CategoryWithCustomPropertiesElisa;
import tv.caldelio.threeready.data.elisa.home.model.ElisaCategoryResponse;
import tv.caldelio.threeready.data.elisa.modular.model.ModuleDataSourceElisa;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;
import tv.caldelio.threeready.data.elisa.retrofit.model.FilterElisa;
import tv.caldelio.threeready.data.elisa.tv.model.BroadcastElisa;
import tv.caldelio.threeready.data.elisa.tv.model.CompleteTvSeriesElisa;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaChannel;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaChannelsResponse;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaCompleteBroadcast;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaCompleteBroadcastResponse;
import tv.caldelio.threeready.data.elisa.tv.model.Href;
import tv.caldelio.threeready.data.elisa.tv.model.TvEpisodeElisa;
import tv.caldelio.threeready.data.elisa.tv.model.TvMovieElisa;

public class TvProxyElisa implements TvProxy {

    /**
     * Key looked up in the app config's product settings; its value fills the NpvrPrefix
     * placeholder in the program, related, detail and series requests.
     */
    public static final String NPVR_PREFIX = "npvr_prefix";

    /**
     * Log tag used when a channel comes back without broadcasts.
     */
    static final String TAG = "tv.caldelio.threeready.data.elisa.tv.TvProxyElisa";

    private final Context context;
    private final RetrofitAdapterElisa retrofitAdapter;

    public TvProxyElisa(Context context) {
        this.context = context;
        // The Retrofit adapter is fetched once from the component registry at construction and
        // reused by every request; routes and app config are fetched fresh on each call.
        this.retrofitAdapter = Components.get(RetrofitAdapterElisa.class);
    }

    @Override
    public List<TvChannel> getChannels() throws IOException {
        // Builds the channel request from the req_tv_channels template with no placeholders set,
        // so every call asks for the same full channel list.
        String requestBody = ResourceUtils.readRawTextResource(context,
                R.raw.req_tv_channels);
        MediaType mediaType = MediaType.parse("application/xml");

        RequestBody body = RequestBody.create(RequestBodyBuilder.create(requestBody).build(), mediaType);

        String route = Components.get(Routes.class).getTv().get("get_channels");
        Response<ElisaChannelsResponse> activeResponse = retrofitAdapter.getTvApiService().getChannels(route, body).execute();

        if (!activeResponse.isSuccessful()) {
            throw new BackendException(activeResponse.code(), activeResponse.message());
        }
        // The channels are copied into a new ArrayList before being returned.
        return new ArrayList<>(activeResponse.body().getChannels());
    }

    @Override
    public ModuleDataSource getChannels(ModuleDataSourceConfig config, Range<Integer> pageRange) throws IOException {
        // Ignores the config and fetches the full channel list on every call; pageRange is only
        // handed on to the data source.
        return new ModuleDataSourceElisa(getChannels(), pageRange);
    }

    @Override
    public TvChannel getChannelById(String channelId) throws IOException {
        // Linear scan over a freshly fetched channel list, so each lookup costs one full channel
        // request.
        for (TvChannel channel : getChannels()) {
            if (channel.getId().equals(channelId)) {
                return channel;
            }
        }
        // An unknown id is reported as an exception, never as null.
        throw new IllegalArgumentException("Unknown channel [" + channelId + "]");
    }

    @Override
    public ModuleDataSource getNowNextBroadcasts(ModuleDataSourceConfig config, Range<Integer> pageRange) throws IOException {
        String body = ResourceUtils.readRawTextResource(context,
                R.raw.req_now_next);
        // Only paging is filled into this template; the page window is passed in with the
        // req_paging_option fragment.
        body = RequestBodyBuilder.create(body)
                .paging(pageRange, ResourceUtils.readRawTextResource(context, R.raw.req_paging_option))
                .build();
        RequestBody requestBody = RequestBody.create(body, MediaType.parse("application/xml"));

        String route = Components.get(Routes.class).getTv().get("get_now_next");
        Response<ElisaChannelsResponse> activeResponse = retrofitAdapter.getTvApiService().getNowNextBroadcasts(route, requestBody).execute();
        if (!activeResponse.isSuccessful()) {
            throw new BackendException(activeResponse.code(), activeResponse.message());
        }

        List<NowNext> list = new ArrayList<>();

        // This check runs after the success check, so a successful response with no body or no
        // channel list is reported as having no items rather than as a backend error.
        if (activeResponse.body() == null || activeResponse.body().getChannels() == null) {
            throw new IllegalArgumentException("No items found on backend");
        }

        // Each returned channel adds exactly one NowNext, so the list stays aligned one to one
        // with the channels in the response.
        for (ElisaChannel channel : activeResponse.body().getChannels()) {
            if (channel.getNowNext() != null 
                    && channel.getNowNext().size() > 0) {

                // The first nested broadcast is treated as the current one and the second, when
                // present, as the next; any further entries are ignored. A channel with a single
                // entry yields a NowNext whose next is null.
                BroadcastElisa now = channel.getNowNext().get(0);
                setChannelFieldsToBroadcast(channel, now);

                BroadcastElisa next = null;
                if (channel.getNowNext().size() > 1) {
                    next = channel.getNowNext().get(1);
                    setChannelFieldsToBroadcast(channel, next);
                }
                
                list.add(new NowNext(now, next));
            } else {
                // A channel with no now/next data still gets an entry built from the channel
                // alone, so it can still be listed.
                list.add(new NowNext(channel));
            }
        }

        // The total comes from the backend's result count rather than the list size, so the data
        // source can tell that more pages exist.
        return new ModuleDataSourceElisa(list, pageRange, activeResponse.body().getResultCount());
    }

    @Override
    public List<Broadcast> getAllIntervalBroadcasts(long intervalStart, long intervalEnd) throws IOException {
        String body = ResourceUtils.readRawTextResource(context, R.raw.req_tv_epg_all_broadcasts);
        // Fills the interval bounds as ISO 8601 strings, the catch-up window from the maximum
        // replay window, and the configured NPVR prefix.
        body = RequestBodyBuilder.create(body)
                .set(RequestBodyBuilder.Variable.IntervalStart, TimeUtils.formatISO8601(intervalStart))
                .set(RequestBodyBuilder.Variable.IntervalEnd, TimeUtils.formatISO8601(intervalEnd))
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .set(RequestBodyBuilder.Variable.NpvrPrefix, Components.get(AppConfig.class).getProductSettings().get(NPVR_PREFIX))
                .build();

        RequestBody requestBody = RequestBody.create(body, MediaType.parse("application/xml"));

        String route = Components.get(Routes.class).getTv().get("get_programs");
        Response<ElisaChannelsResponse> activeResponse = retrofitAdapter.getTvApiService().getAllIntervalBroadcasts(route, requestBody).execute();
        // A successful response with a null body is treated like an HTTP failure here, so the
        // exception carries the success code.
        if (!activeResponse.isSuccessful()
                || activeResponse.body() == null) {
            throw new BackendException(activeResponse.code(), activeResponse.message());
        }

        return getBroadcastsFromChannels(activeResponse.body().getChannels());
    }

    @Override
    public ModuleDataSource getBroadcasts(ModuleDataSourceConfig config, Range<Integer> pageRange) throws IOException {
        throw new IllegalStateException("Not yet implemented");
    }

    @Override
    public ModuleDataSource getCategory(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        // The cast requires an Elisa-specific config; any other config type fails with
        // ClassCastException.
        FilterElisa filterElisa = ((ModuleDataSourceConfigElisa) config).getParams();
        if (filterElisa == null) {
            throw new WarningException("FilterElisa is null, this is probably fine.");
        }
        // Expects the filter map's "and" entry to be a list whose first element is a map holding
        // "categoryId"; any other shape fails with a ClassCastException or an index error.
        String id = (String) ((HashMap) ((ArrayList) filterElisa.getFilter().get(AND)).get(0)).get(CATEGORY_ID);
        if (id == null) {
            throw new IllegalStateException("No category id set for get_category call");
        }
        SortingParam sortingParam = config.getParam(SortingParam.class);
        // With no sorting parameter the request falls back to the value of the recent-collection
        // sort option.
        String sorting = sortingParam != null ? sortingParam.getSorting() : CollectionSortOption.COLLECTION_SORTING_RECENT.getValue();

        ElisaCategoryResponse response = getCategoryContent(id, range, sorting);
        // The raw list type is kept because the converter's items are handed straight to the data
        // source.
        List items = ContentItemConverter.getContentItems(response.getCategoryContents());

        return new ModuleDataSourceElisa(items, range, response.getResultCount());
    }

    private static final String CATEGORY_ID = "categoryId";
    private static final String AND = "and";

    @Override
    public Broadcast getNowBroadcast(String channelId) throws IOException {
        // Uses the same instant as both interval start and end, so the request covers only what is
        // airing at this moment on the given channel.
        List<Broadcast> nowBroadcast = getChannelIntervalBroadcasts(System.currentTimeMillis(), System.currentTimeMillis(), channelId);

        if (nowBroadcast == null || nowBroadcast.isEmpty()) {
            return null;
        }

        // When several broadcasts come back, the first in response order is taken as the current
        // one.
        return nowBroadcast.get(0);
    }

    @Override
    public ModuleDataSource getRelatedBroadcasts(ModuleDataSourceConfig config, Range<Integer> range) throws IOException {
        DetailParam detailParam = config.getParam(DetailParam.class);
        // The detail item is cast to Broadcast with no check; getRelatedProgramBroadcasts then
        // also requires it to be a BroadcastElisa.
        Broadcast detailBroadcast = (Broadcast) detailParam.getItem();

        return getRelatedProgramBroadcasts(range, detailBroadcast);
    }

    protected ModuleDataSource getRelatedProgramBroadcasts(Range<Integer> pageRange, Broadcast item) throws IOException {
        long now = System.currentTimeMillis();
        // The search window runs from 12 hours before now up to now, both read from the same clock
        // value.
        long minWeekAgoFromNow = TimeUtils.builder().set(now).add(TimeUnit.HOURS, -12).get();

        List<GenresElisa> genresList = null;
        if (item instanceof BroadcastElisa) {
            BroadcastElisa broadcastElisa = (BroadcastElisa) item;
            genresList = broadcastElisa.getElisaGenres();
        } else {
            throw new IllegalArgumentException("Broadcast param is not instance of BroadcastElisa");
        }
        String genre = null;
        String progType = "";
        if (genresList != null) {
            // Entries whose href contains the program-type key set progType, and the last such
            // entry wins. Of the others, only the first entry's name is used as the genre. For
            // example, genres [progtype href, "Drama", "Crime"] give progType from the first entry
            // and genre "Drama".
            for (GenresElisa genreElisa : ((BroadcastElisa)item).getElisaGenres()) {
                if (genreElisa.getHref() != null && genreElisa.getHref().contains(Href.ProgType.key)) {
                    progType = genreElisa.getHref();
                } else  if (genre == null){
                    genre = genreElisa.getName();
                }
            }
        }

        if (genre == null) {
            // With no genre there is nothing to match on, so the call fails instead of sending an
            // unfiltered query.
            throw new IllegalArgumentException("Broadcast doesn't contain a real genre");
        }

        String requestBody = ResourceUtils.readRawTextResource(context, R.raw.req_tv_program_related);
        requestBody = RequestBodyBuilder.create(requestBody)
                .paging(pageRange, ResourceUtils.readRawTextResource(context, R.raw.req_paging_option))
                .set(RequestBodyBuilder.Variable.IntervalStart, TimeUtils.formatISO8601(minWeekAgoFromNow))
                .set(RequestBodyBuilder.Variable.IntervalEnd, TimeUtils.formatISO8601(now))
                .set(RequestBodyBuilder.Variable.ProgType, progType)
                .set(RequestBodyBuilder.Variable.BroadcastId, item.getId())
                .set(RequestBodyBuilder.Variable.NpvrPrefix, Components.get(AppConfig.class).getProductSettings().get(NPVR_PREFIX))
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .set(RequestBodyBuilder.Variable.Genre, "&amp;&amp;" + "Genres==" + genre)
                .build();
        RequestBody body = RequestBody.create(requestBody, MediaType.parse("application/xml"));

        String route = Components.get(Routes.class).getTv().get("get_related");
        Response<ElisaChannelsResponse> response = retrofitAdapter.getTvApiService().getRelatedProgramBroadcasts(route, body).execute();

        if (!response.isSuccessful()
                || response.body() == null) {
            throw new BackendException(response.code(), response.message());
        }

        List<Broadcast> broadcastsFromChannels = getBroadcastsFromChannels(response.body().getChannels());

        // The comparator subtracts the first start from the second, so broadcasts with later start
        // times sort ahead of earlier ones. The de-duplication below keeps the first one it sees
        // for each id.
        Collections.sort(broadcastsFromChannels, (broadcast1, broadcast2) -> (int)(broadcast2.getStart() - broadcast1.getStart()));

        // A LinkedHashMap keeps the sorted order while dropping later duplicates of the same
        // broadcast id.
        LinkedHashMap<String, Broadcast> uniqueValues = new LinkedHashMap<>();

        for (Broadcast broadcast : broadcastsFromChannels) {
            // Broadcasts airing right now are excluded, so the current program never shows up
            // among its own related items.
            if (broadcast.isNow() || uniqueValues.containsKey(broadcast.getId())) {
                continue;
            }
            uniqueValues.put(broadcast.getId(), broadcast);
        }

        List<Broadcast> uniqueBroadcasts = new ArrayList<>(uniqueValues.values());

        // The page is taken from the start of the de-duplicated list and is as wide as the range.
        // For example, a range of 0 to 10 with 7 unique broadcasts gives toIndex 7, and with 25
        // unique broadcasts gives 10.
        int toIndex = Math.min(pageRange.getUpper() - pageRange.getLower(), uniqueBroadcasts.size());

        // subList returns a view backed by uniqueBroadcasts, not a copy.
        List<Broadcast> pageBroadcasts = uniqueBroadcasts.subList(0, toIndex);

        // The count passed is the size of this page, not a backend total.
        return new ModuleDataSourceElisa(pageBroadcasts, pageRange, pageBroadcasts.size());
    }

    @Override
    public List<Broadcast> getChannelIntervalBroadcasts(long intervalStart, long intervalEnd, String... channelId) throws IOException {
        String body = ResourceUtils.readRawTextResource(context, R.raw.req_tv_epg_channel_broadcasts);
        // The req_resource_id fragment is passed to setMultiple together with each given channel
        // id to fill the ChannelIds placeholder. An empty varargs array still sends a request.
        String omittedRequestBody = ResourceUtils.readRawTextResource(context, R.raw.req_resource_id);

        // Unlike the details variant below, this request sets neither the NPVR prefix nor the
        // catch-up window.
        body = RequestBodyBuilder.create(body)
                .set(RequestBodyBuilder.Variable.IntervalStart, TimeUtils.formatISO8601(intervalStart))
                .set(RequestBodyBuilder.Variable.IntervalEnd, TimeUtils.formatISO8601(intervalEnd))
                .setMultiple(RequestBodyBuilder.Variable.ChannelIds, omittedRequestBody, RequestBodyBuilder.Variable.ChannelId, channelId)
                .build();
        RequestBody requestBody = RequestBody.create(body, MediaType.parse("application/xml"));

        String route = Components.get(Routes.class).getTv().get("get_programs");
        Response<ElisaChannelsResponse> activeResponse = retrofitAdapter.getTvApiService().getChannelIntervalBroadcasts(route, requestBody).execute();
        if (!activeResponse.isSuccessful()
                || activeResponse.body() == null) {
            throw new BackendException(activeResponse.code(), activeResponse.message());
        }

        return getBroadcastsFromChannels(activeResponse.body().getChannels());
    }

    @Override
    public List<Broadcast> getChannelIntervalBroadcastDetails(long intervalStart, long intervalEnd, String... channelId) throws IOException {
        String body = ResourceUtils.readRawTextResource(context, R.raw.req_tv_epg_channel_broadcasts_details);
        String omittedRequestBody = ResourceUtils.readRawTextResource(context, R.raw.req_resource_id);

        // Same flow as getChannelIntervalBroadcasts, but uses the details template and also fills
        // the NPVR prefix and the catch-up window.
        body = RequestBodyBuilder.create(body)
                .set(RequestBodyBuilder.Variable.IntervalStart, TimeUtils.formatISO8601(intervalStart))
                .set(RequestBodyBuilder.Variable.IntervalEnd, TimeUtils.formatISO8601(intervalEnd))
                .set(RequestBodyBuilder.Variable.NpvrPrefix, Components.get(AppConfig.class).getProductSettings().get(NPVR_PREFIX))
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .setMultiple(RequestBodyBuilder.Variable.ChannelIds, omittedRequestBody, RequestBodyBuilder.Variable.ChannelId, channelId)
                .build();
        RequestBody requestBody = RequestBody.create(body, MediaType.parse("application/xml"));

        String route = Components.get(Routes.class).getTv().get("get_programs");
        // Posts to the same get_programs route and service method as the plain interval call; only
        // the request template differs.
        Response<ElisaChannelsResponse> activeResponse = retrofitAdapter.getTvApiService().getChannelIntervalBroadcasts(route, requestBody).execute();
        if (!activeResponse.isSuccessful()
                || activeResponse.body() == null) {
            throw new BackendException(activeResponse.code(), activeResponse.message());
        }

        return getBroadcastsFromChannels(activeResponse.body().getChannels());
    }

    /**
     * Extract a list of broadcasts from the provided channels.
     * Also persists the bookmark of every broadcast that has a bookmark position.
     *
     * @param channels The list of channels which contains the broadcasts.
     * @return The list of broadcasts contained by the channels.
     */
    protected List<Broadcast> getBroadcastsFromChannels(List<ElisaChannel> channels) {
        // A null channel list yields an empty, immutable list instead of an exception.
        if (channels == null) {
            return Collections.emptyList();
        }

        List<Broadcast> broadcasts = new ArrayList<>();
        for (ElisaChannel channel : channels) {
            if (channel.getBroadcasts() != null
                    && channel.getBroadcasts().size() > 0) {
                for (BroadcastElisa bE : channel.getBroadcasts()) {
                    setChannelFieldsToBroadcast(channel, bE);

                    // Each broadcast is wrapped by kind: one with no series id becomes a movie and
                    // any other becomes an episode. The wrapper is added to the list, not the raw
                    // broadcast.
                    broadcasts.add(bE.getSeriesId() == null ? new TvMovieElisa(bE) : new TvEpisodeElisa(bE));
                    if (bE.getBookmarkPosition() > 0) {
                        // A stored duration of 0 is replaced by end minus start. For example,
                        // start 1,000 and end 4,600 give a duration of 3,600.
                        long duration = bE.getDuration() == 0 ? bE.getEnd() - bE.getStart() : bE.getDuration();
                        // onErrorComplete turns a failed save into completion, so a bookmark error
                        // never fails the broadcast listing. The subscription is started here and
                        // not awaited.
                        Components.get(UserAccountHandler.class).persistBookmark(new ElisaBookmark(bE.getId(), duration, bE.getBookmarkPosition(), PlaybackType.ReplayTv)).onErrorComplete().subscribe();
                    }
                }
            } else {
                // Channels without broadcasts are logged and skipped; they add nothing to the
                // result.
                Log.w(TAG, "Retrieved TvChannel without Broadcasts: " + channel.getId());
            }
        }
        return broadcasts;
    }

    /**
     * Copies the channel's id, title, pictures, replay ability and pre/post padding onto the
     * broadcast, so the broadcast carries its channel data without needing the enclosing channel.
     * The same broadcast object is changed in place.
     */
    private void setChannelFieldsToBroadcast(ElisaChannel channel, BroadcastElisa bE) {
        bE.setChannel(channel);
        bE.setChannelId(channel.getId());
        bE.setChannelName(channel.getTitle());
        bE.setChannelImage(channel.getPictures());
        bE.setHasReplay(channel.canReplay());
        bE.setPrePadSeconds(channel.getPrePadSeconds());
        bE.setPostPadSeconds(channel.getPostPadSeconds());
    }

    @Override
    public CompleteBroadcast getBroadcastDetails(String broadcastId) throws IOException {
        String requestBody = ResourceUtils.readRawTextResource(context,
                R.raw.req_tv_broadcast_details);

        requestBody = RequestBodyBuilder.create(requestBody)
                .set(RequestBodyBuilder.Variable.BroadcastId, broadcastId)
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .set(RequestBodyBuilder.Variable.NpvrPrefix, Components.get(AppConfig.class).getProductSettings().get(NPVR_PREFIX))
                .build();

        MediaType mediaType = MediaType.parse("application/xml");

        RequestBody body = RequestBody.create(requestBody, mediaType);

        String route = Components.get(Routes.class).getTv().get("get_details");
        Response<ElisaCompleteBroadcastResponse> activeResponse = retrofitAdapter.getTvApiService().getBroadcastDetails(route, body).execute();

        if (!activeResponse.isSuccessful()) {
            throw new BackendException(activeResponse.code(), activeResponse.message());
        }
        if (activeResponse.body() == null || activeResponse.body().getCompleteBroadcast() == null) { //something went wrong
            throw new IllegalArgumentException("Broadcast [" + broadcastId + "] does not exist");
        }

        ElisaCompleteBroadcast completeBroadcast = activeResponse.body().getCompleteBroadcast();
        // The complete broadcast carries its own channel object, which is used to fill the same
        // channel fields as in the listing calls.
        setChannelFieldsToBroadcast(completeBroadcast.getChannel(), completeBroadcast);

        return completeBroadcast;
    }

    public ElisaCategoryResponse getCategoryContent(String categoryId, Range<Integer> range, String sorting) throws IOException {
        String body = ResourceUtils.readRawTextResource(context,
                R.raw.req_category_filtered);

        // Sets the category id, catch-up window and sorting, then adds paging from the given
        // range.
        body = RequestBodyBuilder.create(body)
                .set(RequestBodyBuilder.Variable.CategoryId, categoryId)
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .set(RequestBodyBuilder.Variable.Sorting, sorting)
                .paging(range, ResourceUtils.readRawTextResource(context, R.raw.req_paging_option))
                .build();
        MediaType mediaType = MediaType.parse("application/xml");

        RequestBody requestBody = RequestBody.create(body, mediaType);

        String route = Components.get(Routes.class).getTv().get("get_category");
        // This call goes through the categories service, not the TV service.
        Response<ElisaCategoryResponse> activeResponse = retrofitAdapter.getCategoriesApiService().getCategoryItems(route, requestBody).execute();

        // The HTTP status is not checked here. By operator precedence the test reads as "no body,
        // or both title and series contents missing", so a response with only one of the two lists
        // passes.
        if (activeResponse.body() == null
                || activeResponse.body().getTitleContents() == null
                && activeResponse.body().getSeriesContents() == null) {
            throw new WarningException("CategoryId [" + categoryId + "] does not exist; this is probably fine");
        }

        return activeResponse.body();
    }

    @Override
    public ModuleDataSource<TvChannel> getChannelsForCategory(ModuleDataSourceConfig config) throws IOException {
        // Reads the category id from the same nested filter layout as getCategory, with the keys
        // written out as literals.
        String categoryId = (String) ((HashMap) ((ArrayList) ((ModuleDataSourceConfigElisa) config).getParams().getFilter()
                .get("and")).get(0)).get("categoryId");

        if (categoryId == null) {
            throw new IllegalStateException("No category id set for get_category call");
        }

        String url = Components.get(Routes.class).getTv().get("get_tv_channels_by_category");
        // The category id is placed directly into the route template's {categoryId} slot instead
        // of being sent in a request body.
        url = url.replace("{categoryId}", categoryId);
        Response<CategoryWithCustomPropertiesElisa> activeResponse = retrofitAdapter.getCategoriesApiService().getChannelsForCategory(url).execute();

        if (activeResponse.body() == null) {
            throw new IllegalArgumentException("CategoryId [" + categoryId + "] does not exist");
        }

        List<TvChannel> channelsForCategory = new ArrayList<>();
        // The category response lists only channel ids, which are matched against a fresh full
        // channel list to get full channel objects.
        List<String> channelIds = activeResponse.body().getChannels();
        if (channelIds.size() > 0) {
            for (TvChannel channel : getChannels()) {
                if (channelIds.contains(channel.getId())) {
                    // Result order follows the full channel list, not the order of ids in the
                    // category response; ids with no matching channel are dropped.
                    channelsForCategory.add(channel);
                }
            }
        }

        // Passes null as the page range, so all matched channels form a single unpaged result.
        return new ModuleDataSourceElisa<>(channelsForCategory, null);
    }

    @Override
    public CompleteTvSeries<? extends Broadcast> getTvSeries(String seriesId, boolean forElisaChannel) throws IOException {
        if (StringUtils.isBlank(seriesId)) {
            throw new IllegalArgumentException("No id set for getTvSeries call");
        }

        // The flag only chooses which request template is loaded; the rest of the flow is the
        // same.
        int layoutId = forElisaChannel ? R.raw.req_tv_series_details_for_elisa_channel : R.raw.req_tv_series_details;

        String body = ResourceUtils.readRawTextResource(context, layoutId);
        body = RequestBodyBuilder.create(body)
                .set(RequestBodyBuilder.Variable.CatchupWindowDays, String.valueOf(ReplayWindowInfo.MAX_REPLAY_WINDOW))
                .set(RequestBodyBuilder.Variable.SeriesId, seriesId)
                .set(RequestBodyBuilder.Variable.NpvrPrefix, Components.get(AppConfig.class).getProductSettings().get(NPVR_PREFIX))
                .build();

        MediaType mediaType = MediaType.parse("application/xml");

        RequestBody requestBody = RequestBody.create(body, mediaType);
        // The series route is looked up in the VOD routes, although the request goes through the
        // TV service.
        String route = Components.get(Routes.class).getVod().get("get_series_details");
        Response<CompleteTvSeriesElisa> activeResponse = retrofitAdapter.getTvApiService().getTvSeries(route, requestBody).execute();

        if (!activeResponse.isSuccessful()) {
            throw new BackendException(activeResponse.code(), activeResponse.message());
        }
        if (activeResponse.body() == null) {
            throw new IllegalArgumentException("Tv Series [" + seriesId + "] does not exist");
        }

        // Each episode gets its channel fields copied and its bookmark saved, using the same
        // duration fallback and fire-and-forget save as getBroadcastsFromChannels.
        for (TvEpisodeElisa episodeElisa : activeResponse.body().getEpisodes()) {
            setChannelFieldsToBroadcast(episodeElisa.getChannel(), episodeElisa);

            if (episodeElisa.getBookmarkPosition() > 0) {
                long duration = episodeElisa.getDuration() == 0 ? episodeElisa.getEnd() - episodeElisa.getStart() : episodeElisa.getDuration();
                Components.get(UserAccountHandler.class).persistBookmark(new ElisaBookmark(episodeElisa.getId(), duration, episodeElisa.getBookmarkPosition(), PlaybackType.ReplayTv)).onErrorComplete().subscribe();
            }
        }

        // The response body is returned as is; the episodes it holds were changed in place above.
        return activeResponse.body();
    }
}
