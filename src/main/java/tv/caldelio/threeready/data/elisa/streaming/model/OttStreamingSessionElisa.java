/*
 * Holds one Elisa playback session read by Gson from a stream session response. Setters let other
 * code fill in or replace the id, URL, type and pre-padding afterwards. The bookmark starts as
 * whatever the response carried and is swapped through updateBookmark. Several JSON keys differ
 * from the field names.
 */
package tv.caldelio.threeready.data.elisa.streaming.model;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.user.account.model.Bookmark;

/**
 * {@link OttStreamingSession} implementation for Elisa.
 *
 */
public class OttStreamingSessionElisa implements OttStreamingSession {

    /**
     * The JSON key "type" holds the stream format, not the asset kind.
     */
    @SerializedName("type") private String format;

    @SerializedName("Uri") private String url;

    /**
     * The asset kind comes from "asset_type". A value other than "trailer" or "movie" leaves this
     * null, because Gson maps unknown enum names to null.
     */
    @SerializedName("asset_type") private Type type;

    private String id;

    private long prePadding;

    private Bookmark bookmark;

    /**
     * No setter exists, so this is only set by Gson and stays false when the response lacks it.
     */
    private boolean adaptive;

    public static final String FORMAT_5J = "5J";

    /**
     * Elisa session type as it is used in the get stream session response.
     */
    public enum Type {
        @SerializedName("trailer") Trailer,
        @SerializedName("movie") Movie
    }

    public Type getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public String getPlaybackUrl() {
        return url;
    }

    @Override
    public Bookmark getBookmark() {
        return bookmark;
    }

    @Override
    public long getPrePadding() {
        return prePadding;
    }

    @Override
    public void updateBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setPrePadding(long prePadding) {
        this.prePadding = prePadding;
    }

    public boolean isAdaptive() {
        return adaptive;
    }


    public void setType(Type type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(String id) {
        this.id = id;
    }
}
