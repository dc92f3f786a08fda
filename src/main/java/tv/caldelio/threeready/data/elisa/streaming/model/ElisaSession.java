package tv.caldelio.threeready.data.elisa.streaming.model;

/**
 * Generic model for Elisa media stream.
 *
 */
public interface ElisaSession {
    String getId();
    
    String getManifestUrl();

    /**
     * The timeout is returned as the raw string from the response; it is not parsed here.
     */
    String getTimeout();
}
