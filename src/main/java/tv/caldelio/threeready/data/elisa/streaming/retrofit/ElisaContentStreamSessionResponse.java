/*
 * Gson reads a content session reply through gsonflatten, which lifts id, manifest and timeout out
 * of the nested Session object.
 */
package tv.caldelio.threeready.data.elisa.streaming.retrofit;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.streaming.model.ElisaSession;

/**
 * Response of a content stream session request
 *
 */
public class ElisaContentStreamSessionResponse implements ElisaSession {

    @Flatten("Session::id")
    private String id;

    /**
     * Asset::0 takes only the first entry of the Asset array, and any further assets are ignored.
     */
    @Flatten("Session::Playlist::Asset::0::Value")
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
