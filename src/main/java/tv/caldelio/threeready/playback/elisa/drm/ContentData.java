/*
 * Holds one item's stream, license and renewal URLs, a DRM scheme UUID string and a display name;
 * only drmUuid can be reassigned after construction.
 */
package tv.caldelio.threeready.playback.elisa.drm;

public class ContentData {

    public final String streamingUrl;
    public   final String licenseUrl;
    public final String name;
    public   String drmUuid;
    public   final String renewUrl;

    public ContentData(String streamingUrl, String licenseUrl,String drmUuid, String name, String renewUrl) {
        this.streamingUrl = streamingUrl;
        this.licenseUrl = licenseUrl;
        this.drmUuid=drmUuid;
        this.name = name;
        this.renewUrl=renewUrl;
    }
}
