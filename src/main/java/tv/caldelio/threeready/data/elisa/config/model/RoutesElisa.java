/*
 * Holds the backend route tables that Gson fills from a JSON object with the keys "Auth", "Tv",
 * "Bookmark" and so on, each a map of string keys to string values, and hands them out through the
 * Routes getters. The class is also Parcelable: writeToParcel writes the thirteen maps in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The nested Key interface gathers shared string constants.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import tv.caldelio.threeready.api.config.model.Routes;

/**
 * Only the Parcel constructor is declared, so Gson builds instances without running a constructor
 * it can call, and each field keeps whatever the JSON supplied.
 */
public class RoutesElisa implements Routes, Parcelable {
    /**
     * Like every map field here, this stays null when the JSON has no matching key, so callers
     * must handle a null table.
     */
    @SerializedName("Auth")
    private Map<String, String> auth;

    @SerializedName("Tv")
    private Map<String, String> tv;

    @SerializedName("Bookmark")
    private Map<String, String> bookmark;

    @SerializedName("Entitlement")
    private Map<String, String> entitlement;

    @SerializedName("Recommendations")
    private Map<String, String> recommendations;

    @SerializedName("Search")
    private Map<String, String> search;

    @SerializedName("Vod")
    private Map<String, String> vod;

    @SerializedName("World")
    private Map<String, String> world;

    @SerializedName("DRM")
    private Map<String, String> drm;

    @SerializedName("Pin")
    private Map<String, String> pin;

    @SerializedName("Playback")
    private Map<String, String> playback;

    @SerializedName("Recording")
    private Map<String, String> recording;

    @SerializedName("HealthCheck")
    private Map<String, String> healthCheck;

    /**
     * Each getter returns the field itself, not a copy, so changes made by a caller show up in
     * this object.
     */
    @Override
    public Map<String, String> getAuth() {
        return auth;
    }

    @Override
    public Map<String, String> getTv() {
        return tv;
    }

    @Override
    public Map<String, String> getBookmark() {
        return bookmark;
    }

    @Override
    public Map<String, String> getEntitlement() {
        return entitlement;
    }

    @Override
    public Map<String, String> getRecommendations() { return recommendations; }

    @Override
    public Map<String, String> getSearch() {
        return search;
    }

    @Override
    public Map<String, String> getVod() {
        return vod;
    }

    @Override
    public Map<String, String> getWorld() {
        return world;
    }

    @Override
    public Map<String, String> getDrm() {
        return drm;
    }

    @Override
    public Map<String, String> getPin() {
        return pin;
    }

    @Override
    public Map<String, String> getPlayback() {
        return playback;
    }

    @Override
    public Map<String, String> getRecording() {
        return recording;
    }

    @Override
    public Map<String, String> getHealthCheck() {
        return healthCheck;
    }

    /**
     * Reads must match writeToParcel one for one: adding, removing or reordering a map on one side
     * only shifts every later field into the wrong slot. String's class loader is enough because
     * keys and values are plain strings. A map written as null comes back as null.
     */
    protected RoutesElisa(Parcel in) {
        auth = in.readHashMap(String.class.getClassLoader());
        tv = in.readHashMap(String.class.getClassLoader());
        bookmark = in.readHashMap(String.class.getClassLoader());
        entitlement = in.readHashMap(String.class.getClassLoader());
        recommendations = in.readHashMap(String.class.getClassLoader());
        search = in.readHashMap(String.class.getClassLoader());
        vod = in.readHashMap(String.class.getClassLoader());
        world = in.readHashMap(String.class.getClassLoader());
        drm = in.readHashMap(String.class.getClassLoader());
        pin = in.readHashMap(String.class.getClassLoader());
        playback = in.readHashMap(String.class.getClassLoader());
        recording = in.readHashMap(String.class.getClassLoader());
        healthCheck = in.readHashMap(String.class.getClassLoader());
    }

    /**
     * The write order here is the read order the Parcel constructor depends on; keep both lists in
     * step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(auth);
        dest.writeMap(tv);
        dest.writeMap(bookmark);
        dest.writeMap(entitlement);
        dest.writeMap(recommendations);
        dest.writeMap(search);
        dest.writeMap(vod);
        dest.writeMap(world);
        dest.writeMap(drm);
        dest.writeMap(pin);
        dest.writeMap(playback);
        dest.writeMap(recording);
        dest.writeMap(healthCheck);
    }

    /**
     * Zero, because none of the contents are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected
     * constructor.
     */
    public static final Creator<RoutesElisa> CREATOR = new Creator<RoutesElisa>() {
        @Override
        public RoutesElisa createFromParcel(Parcel in) {
            return new RoutesElisa(in);
        }

        @Override
        public RoutesElisa[] newArray(int size) {
            return new RoutesElisa[size];
        }
    };

    /**
     * Constants are grouped by blank lines; nothing in this class reads them.
     */
    public interface Key {

        String CREATE_SESSION = "create_session";
        String KEEP_ALIVE = "keep_alive";
        String END_SESSION = "end_session";

        String GET_ALL_RECORDINGS = "get_all_recordings";
        String GET_BY_EVENT = "get_by_event";
        String GET_PROGRAMS = "get_programs";

        String GET_RELATED = "get_related";
        String GET_EPISODES = "get_episodes";
        String GET_SCHEDULED = "get_scheduled";

        String SAVE_BOOKMARK = "save_bookmark";
        String LOAD_BOOKMARK = "load_bookmark";
        String PURCHASED_TITLES = "purchased_titles";

        String GET_CATEGORY = "get_category";
        String GET_MOVIES = "get_movies";
        String GET_SERIES_CATEGORY = "get_series_category";

        String GET_DETAILS = "get_details";
        String GET_SERIES_DETAILS = "get_series_details";

        String GET_SERIES_BY_IDS = "get_series_by_ids";
        String GET_CATEGORIES = "get_categories";
        String GET_ROOT_ID = "get_root_id";
        String GET_CHANNELS = "get_channels";

        String GET_SUBSCRIPTION_OPTIONS_BY_CHANNEL_CODE = "get_subscription_options_by_channel_code";
        String GET_SUBSCRIPTION_OPTIONS_BY_PRODUCT_CODE = "get_subscription_options_by_product_code";
        String GET_LIVE_ASSET = "get_live_asset";

        String ACTIVE_PRODUCTS = "active_products";
        String ENTITLED_PRODUCTS = "entitled_products";
        String ORDER_PRODUCT = "order_product";
        String PRODUCT_OPTIONS = "product_options";
        String UNSUBSCRIBE_FROM_PRODUCT = "unsubscribe_from_product";
        String PURCHASED_PRODUCTS = "purchased_products";
        String DYNAMIC_MOVIES = "dynamic_movies";
        String DYNAMIC_SERIES = "dynamic_series";
        String CATEGORY_CONTENT = "category_content";
        String SEARCH_MOVIES = "search_movies";
        String SEARCH_SERIES = "search_series";

        String RENT_VOD = "rent_vod";

        String GET_NOW_NEXT = "get_now_next";

        String GET_DRM_TOKEN = "get_drm_token";
        String GET_DRM_TOKEN_V2 = "get_drm_token_v2";

        String GET_MOVIE_DETAILS = "get_movie_details";
        String GET_SIMILAR = "get_similar";
        String GET_CAST_CREW = "get_cast_crew";

        String GET_QUOTA = "get_quota";

        String MANAGE = "manage";
        String RESET = "reset";

        String KEYWORDS_AND_NAMES = "keywords_and_names";

        String SSO = "sso";

        /**
         * The constant names here differ from their values ("backend", "konto"), so anything
         * matching against JSON must use the values.
         */
        String BE_HEALTH_CHECK = "backend";
        String KONTO_HEALTH_CHECK = "konto";

        String GET_TV_CHANNELS_BY_CATEGORY = "get_tv_channels_by_category";

        String RECOMMENDATION_MOVIE = "recommendation_movie";

        String RECOMMENDATION_SERIES = "recommendation_series";
    }
}
