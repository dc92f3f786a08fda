/*
 * Wraps a single encoding string, fixed at construction, as a VideoProfile and returns it
 * unchanged.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import tv.caldelio.threeready.api.vod.model.VideoProfile;

/**
 * Implementation of video profile.
 */
public class ElisaVideoProfile implements VideoProfile {

    private String encoding;

    public ElisaVideoProfile(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }
}
