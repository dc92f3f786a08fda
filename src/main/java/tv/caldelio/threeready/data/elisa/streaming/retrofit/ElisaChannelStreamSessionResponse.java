/*
 * Gson reads a channel session reply through gsonflatten, which lifts id, manifest and timeout out
 * of the nested Session object.
 */
package tv.caldelio.threeready.data.elisa.streaming.retrofit;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.streaming.model.ElisaSession;

/**
 * Response of a channel stream session request
 *
 */
public class ElisaChannelStreamSessionResponse implements ElisaSession {

    @Flatten("Session::id")
    private String id;

    /**
     * Channel replies keep the manifest directly under Playlist.Channel, unlike content replies.
     */
    @Flatten("Session::Playlist::Channel::Value")
    private String manifest;

    @Flatten("Session::Timeout")
    private String timeout;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getManifestUrl() {
        return manifest;
    }

    @Override
    public String getTimeout() {
        return timeout;
    }
}
