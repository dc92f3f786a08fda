/*
 * Route keys naming DRM backend endpoints for licensing, device registration, removal and listing,
 * and token retrieval, with separate v2 keys for registration and tokens.
 */
package tv.caldelio.threeready.playback.elisa.drm;

public interface ElisaDrmRoutes {
    String LICENSE_SERVER_WIDEVINE = "license_server_widevine";

    String REGISTER_DEVICE = "register_device";
    String REMOVE_DEVICE = "remove_device";
    String GET_ALL_DEVICES = "get_all_devices";

    String REMOVE_ALL_DEVICES___TODO = "TODO";

    String REGISTER_DEVICE_V2 = "register_device_v2";
    String GET_DRM_TOKEN = "get_drm_token";
    String GET_DRM_TOKEN_V2 = "get_drm_token_v2";
}
