/*
 * Adds token, tenant, download permission, play-duration limit and player size to ContentData; the
 * token-based DRM callback casts to this type to read tokenOrUrl.
 */
package tv.caldelio.threeready.playback.elisa.drm;

public class ExtendedContentData extends ContentData {
    public final String tokenOrUrl;
    public final String tenantId;
    public final boolean allowDownload;
    public final int playOnlyNSeconds;
    public int[] playerWidthHeight;
    public ExtendedContentData(String streamingUrl, String licenseUrl,String tokenOrUrl, String tenantId,String drmUuid, String name, boolean allowDownload, String resolution, int playOnlyNSeconds, String renewUrl) {
        super(streamingUrl, licenseUrl, drmUuid, name, renewUrl);
        this.tokenOrUrl = tokenOrUrl;
        this.tenantId = tenantId;
        this.allowDownload = allowDownload;
        this.playOnlyNSeconds = playOnlyNSeconds;

        // Resolution is expected as WIDTHxHEIGHT, so "1280x720" gives {1280, 720}. A null
        // resolution leaves playerWidthHeight null.
        if (resolution != null) {
            this.playerWidthHeight = new int[]{
                    Integer.parseInt(resolution.split("x")[0]),
                    Integer.parseInt(resolution.split("x")[1]),
            };
        }
    }
}
