/*
 * Supplies license-request headers built from a token or token URL carried in ExtendedContentData,
 * and leaves the request flow to the base class. setContentData stores that value and, when a
 * context is given, fetches device information. getHeadersForLicenseRequest passes both to
 * TokenProvider and wraps any failure as MediaDrmCallbackException.
 */
package tv.caldelio.threeready.playback.elisa.drm;

import android.content.Context;

import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import java.util.Map;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.drm.model.DrmDeviceInformation;

public class ConaxWidevineMediaDrmCallback extends BaseMediaDrmCallback {
    private DrmDeviceInformation drmDeviceInformation;

    private String tokenUrl;

    @Override
    public void setContentData(ContentData contentData, Context context) {
        super.setContentData(contentData, context);
        // Requires ExtendedContentData; a plain ContentData fails this cast after the base setup
        // has already run.
        ExtendedContentData conaxContentData = (ExtendedContentData) contentData;
        if (context != null) {
            drmDeviceInformation = Components.get(DrmDeviceInformation.class);
        }
        this.tokenUrl = conaxContentData.tokenOrUrl;
    }

    @Override
    protected Map<String, String> getHeadersForLicenseRequest() throws MediaDrmCallbackException {
        try {
            return TokenProvider.createHeadersWithToken(tokenUrl, drmDeviceInformation);
        } catch (Exception e) {
            throw new MediaDrmCallbackException(null, null, null, 0, e);
        }
    }
}
