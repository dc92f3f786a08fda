/*
 * Gson target for update messages from a cast receiver. It holds an update object with a Video
 * block of playback state and a Player block of audio, subtitle and video track lists plus
 * subtitle visibility.
 */
package tv.caldelio.threeready.playback.elisa.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.playback.elisa.adapter.FloatSecondsToMillisTypeAdapter;

public class CastResponseMessage {
    @SerializedName("update")
    public Update update;

    public static class Update {
        @SerializedName("video")
        public Video video;
        @SerializedName("player")
        public Player player;
    }

    public static class Video {
        /**
         * currentTime and duration are read through FloatSecondsToMillisTypeAdapter into these
         * long fields, not as plain numbers. The JSON key currentTime lands in position.
         */
        @SerializedName("currentTime")
        @JsonAdapter(FloatSecondsToMillisTypeAdapter.class)
        public long position;
        @SerializedName("duration")
        @JsonAdapter(FloatSecondsToMillisTypeAdapter.class)
        public long duration;
        @SerializedName("muted")
        public boolean muted;
        @SerializedName("loop")
        public boolean  loop;
        @SerializedName("volume")
        public float volume;
        @SerializedName("seeking")
        public boolean seeking;
        @SerializedName("ended")
        public boolean  ended;
        @SerializedName("paused")
        public boolean paused;
    }

    public static class Track {
        @SerializedName("active")
        public boolean active = false;
        @SerializedName("kind")
        public String kind ;
        @SerializedName("language")
        public String language;
        /**
         * These fields are boxed, so a missing bitrate, quality or channelsCount stays null
         * instead of reading as 0.
         */
        @SerializedName("bitrate")
        public Integer bitrate;
        @SerializedName("quality")
        public Integer quality;
        @SerializedName("channelsCount")
        public Integer channelsCount;
        @SerializedName("roles")
        public String[] roles;
    }

    public static class Player {
        /**
         * The keys are receiver method names: getVariantTracks fills audioTracks, getTextTracks
         * fills subtitleTracks and getVideoTracks fills videoTracks. Gson builds the object with
         * the implicit no-arg constructor, so the initialisers leave an empty list when a key is
         * absent.
         */
        @SerializedName("getVariantTracks")
        public List<Track> audioTracks = new ArrayList<>();
        @SerializedName("getTextTracks")
        public List<Track> subtitleTracks = new ArrayList<>();
        @SerializedName("getVideoTracks")
        public List<Track> videoTracks = new ArrayList<>();
        @SerializedName("isTextTrackVisible")
        public boolean isTextTrackVisible;
    }
}
