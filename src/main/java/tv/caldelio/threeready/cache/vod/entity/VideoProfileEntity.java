/*
 * Holds a single mutable encoding string for the VideoProfile interface; it stays null until
 * setEncoding is called.
 */
package tv.caldelio.threeready.cache.vod.entity;

import tv.caldelio.threeready.api.vod.model.VideoProfile;

/**
 * Video profile implementation holding the encoding.
 */
public class VideoProfileEntity implements VideoProfile {
    private String encoding;

    @Override
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
