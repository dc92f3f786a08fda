/*
 * Serializable value for one audio, video or subtitle track. It holds an index string, language,
 * name, role, channel count and, for video, a vertical-resolution quality and a bitrate. Special
 * entries are plain instances whose index is a reserved string. isAuto, isNone and isOff test that
 * index by equality, so any track built with the same index counts as special.
 * getVideoQualityFancyInfo turns quality and bitrate into a display label.
 */
package tv.caldelio.threeready.playback.generic.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * UI friendly media track container.
 */
public class MediaTrackInfo implements Serializable {

    public static final String TRACK_INDEX_SUBTITLE_NONE = "index_none";
    public static final String TRACK_INDEX_SUBTITLE_OFF = "index_off";
    public static final String TRACK_INDEX_VIDEO_AUTO = "index_auto";

    public static final String QUALITY_4D = "4K";
    public static final String QUALITY_HD = "HD";
    public static final String QUALITY_SD = "SD";

    /**
     * Sentinels are recognised by their index string, not by identity, through isNone, isOff and
     * isAuto.
     */
    public static MediaTrackInfo TRACK_SUBTITLE_NONE =
            new MediaTrackInfo(TRACK_INDEX_SUBTITLE_NONE, "", "", 0, null, 0);

    public static MediaTrackInfo TRACK_SUBTITLE_OFF =
            new MediaTrackInfo(TRACK_INDEX_SUBTITLE_OFF, "", "", 0, null, 0);

    public static MediaTrackInfo TRACK_VIDEO_AUTO =
            new MediaTrackInfo(TRACK_INDEX_VIDEO_AUTO, "", "", 0, null, 0, 0, 0);

    protected String index;
    protected String language;
    protected String name;
    // Type of the track e.g. audio, video, subtitle
    protected int type;
    // Role of the track.
    protected String role;
    // Quality/bitRate is used for video tracks
    protected int quality;
    protected int bitrate;

    protected int channelCount;

    /**
     * Leaves quality and bitrate at 0; such a track's label therefore reads "0p SD @ 0.0Mbps".
     */
    public MediaTrackInfo(String index, String language, String name, int type,
                          String role, int channelCount) {
        this.index = index;
        this.language = language;
        this.name = name;
        this.type = type;
        this.role = role;
        this.channelCount = channelCount;
    }

    public MediaTrackInfo(String index, String language, String name, int type,
                          String role, int channelCount, int quality, int bitrate) {
        this(index, language, name, type, role, channelCount);
        this.quality = quality;
        this.bitrate = bitrate;
    }

    public String getLanguage() {
        return language;
    }

    public String getIndex() {
        return index;
    }

    public int getQuality() {
        return quality;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isAuto() {
        return TRACK_INDEX_VIDEO_AUTO.equals(index);
    }

    public boolean isNone() {
        return TRACK_INDEX_SUBTITLE_NONE.equals(index);
    }

    public boolean isOff() {
        return TRACK_INDEX_SUBTITLE_OFF.equals(index);
    }

    public String getRole() {
        return role;
    }

    public int getChannelCount() {
        return channelCount;
    }

    // region Video quality info

    /**
     * Vertical resolution thresholds of the video standards.
     */
    public static final int VER_RES_PIX_SD = 720;
    public static final int VER_RES_PIX_HD = 1080;

    /**
     * One formatter per track; "#0.0" prints at least one integer digit and one decimal, so
     * 1,234,567 bps becomes 1.2.
     */
    NumberFormat formatter = new DecimalFormat("#0.0");

    public String getVideoQualityFancyInfo() {
        // Example: quality 1080 with bitrate 5,500,000 gives "1080p HD @ 5.5Mbps"; the float
        // division keeps the fractional megabits.
        return quality + "p " + getResolutionStandardName() + " @ " + formatter.format(bitrate / 1000000f) + "Mbps";
    }

    /**
     * "SD","HD","4K"
     */
    private String getResolutionStandardName() {
        // Above 1080 is 4K, 720 to 1080 inclusive is HD, and below 720 is SD; for example, 2160
        // gives 4K, 720 gives HD and 576 gives SD.
        if (quality > VER_RES_PIX_HD) {
            return QUALITY_4D;
        } else if (quality >= VER_RES_PIX_SD) {
            return QUALITY_HD;
        }
        return QUALITY_SD;
    }

    // endregion Video quality info

    // region Overrides

    @Override
    public String toString() {
        return "Track{" +
                "idx[" + index + "]" +
                ",language[" + language + "]" +
                ",name[" + name + "]" +
                ",role[" + role + "]" +
                ",channelCount[" + channelCount + "]" +
                ",type[" + type + "]" +
                ",quality" + "[" + quality + "]" +
                ",bitrate[" + bitrate + "]" +
                '}';
    }

    // endregion Overrides
}
