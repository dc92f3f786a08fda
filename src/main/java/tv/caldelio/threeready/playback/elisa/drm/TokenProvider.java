/*
 * Turns a token value or token URL into the extra HTTP headers for a DRM license request.
 * createHeadersWithToken first checks whether the input parses as a URL. A plain value becomes an
 * nv-authorizations header directly, while a URL has its {deviceId} placeholder filled and is
 * routed by substring to one of three builders. Two builders fetch a JSON token with a GET through
 * the shared OkHttp client; the heartbeat builder reads a stored token from shared preferences
 * instead. The account and heartbeat builders both put the token and device ID into one JSON
 * custom-data header built from a single template.
 */
package tv.caldelio.threeready.playback.elisa.drm;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.drm.model.DrmDeviceInformation;
import tv.caldelio.threeready.api.generic.backend.OkHttpClientProvider;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;

public class TokenProvider {

    private static final String CUSTOM_DATA_HEADER = "Conax-Custom-Data";
    /**
     * The {authToken} and {deviceId} placeholders are filled by literal String.replace calls.
     */
    private static final String CUSTOM_DATA_VALUE_FORMAT = "{\"Version\":\"1.0.0\",\"CxAuthenticationDataToken\":\"{authToken}\",\"CxClientInfo\":{\"DeviceType\":\"Handheld\",\"DrmClientType\":\"Widevine-Android\",\"DrmClientVersion\":\"1.0.0\",\"CxDeviceId\":\"{deviceId}\"}}";

    private static final String TAG = "DRM.Cx.TokenProvider";


    public static Map<String, String> createHeadersWithToken(String tokenUrlOrTokenValue, DrmDeviceInformation drmDeviceWrapper) throws Exception {


        Map<String, String> additionalHeaders = new HashMap<>();

        try {
            // The parse only decides the branch; a string without a recognised protocol, such as a
            // bare token, takes the plain-value path.
            new URL(tokenUrlOrTokenValue);
        } catch (Exception e) {
            //value is not url ;)
            additionalHeaders.put("nv-authorizations", tokenUrlOrTokenValue);
            return additionalHeaders;
        }

        // From here on a non-null drmDeviceWrapper is required for the placeholder substitution.
        String tokenUrl = tokenUrlOrTokenValue.replace("{deviceId}", drmDeviceWrapper.getDeviceId());

        // Order matters: contentId or contentRef is checked before accountid, so a URL containing
        // both goes to the content builder. Matching is case-sensitive, so "accountId" does not
        // match accountid. A URL matching none of the three returns an empty map, and the license
        // request then carries no token header.
        if (tokenUrl.contains("contentId") || tokenUrl.contains("contentRef")) {
            additionalHeaders = getHeadersForContentId(tokenUrl);
        } else if (tokenUrl.contains("accountid")) {
            additionalHeaders = getHeadersForAccountId(tokenUrl, drmDeviceWrapper);
        } else if(tokenUrl.contains("heartbeat")) {
            additionalHeaders= getHeadersForHeartbeat(drmDeviceWrapper);
        }

        return additionalHeaders;
    }

    protected static Map<String, String> getHeadersForHeartbeat(DrmDeviceInformation drmDeviceWrapper){
        Map<String, String> additionalHeaders = new HashMap<>();
        final SharedPreferencesHandler preferences = Components.get(SharedPreferencesHandler.class);
        // blockingGet waits on the calling thread until the stored token is available.
        String authToken= preferences.getHeartbeatAuthToken().blockingGet();
        String value = CUSTOM_DATA_VALUE_FORMAT;
        value = value.replace("{authToken}", authToken);
        value = value.replace("{deviceId}", drmDeviceWrapper.getDeviceId());
        additionalHeaders.put(CUSTOM_DATA_HEADER, value);
        Log.d(TAG, "Auth headers=" + additionalHeaders.keySet());
        return additionalHeaders;
    }

    protected static Map<String, String> getHeadersForAccountId(String tokenUrl, DrmDeviceInformation drmDeviceWrapper) throws IOException, JSONException {

        final OkHttpClientProvider okHttpClientProvider = Components.get(OkHttpClientProvider.class);
        final Request request = new Request.Builder().get().url(tokenUrl).build();
        Log.d(TAG, "Invoking auth token request to " + request);
        // The status code is only logged; whatever body comes back is parsed as JSON, and a
        // non-JSON body throws JSONException.
        Response response = FirebasePerfOkHttpClient.execute(okHttpClientProvider.getDefaultOkHttpClient().newCall(request));
        Log.d(TAG, "Got auth token response: code=" + response.code());
        String bodyString = response.body().string();
        Log.d(TAG, "Auth token response: body length=" + bodyString.length());

        JSONObject json = new JSONObject(bodyString);
        Map<String, String> additionalHeaders = new HashMap<>();
        // A response without authtoken yields an empty map instead of an error.
        if (json.has("authtoken")) {
            String authToken = json.getString("authtoken");
            String value = CUSTOM_DATA_VALUE_FORMAT;
            value = value.replace("{authToken}", authToken);
            value = value.replace("{deviceId}", drmDeviceWrapper.getDeviceId());
            additionalHeaders.put(CUSTOM_DATA_HEADER, value);
        }
        Log.d(TAG, "Auth headers=" + additionalHeaders.keySet());
        return additionalHeaders;
    }

    protected static Map<String, String> getHeadersForContentId(String tokenUrl) throws IOException, JSONException {
        final OkHttpClientProvider okHttpClientProvider = Components.get(OkHttpClientProvider.class);
        final Request request = new Request.Builder().get().url(tokenUrl).build();
        Log.d(TAG, "Invoking preauth token request to " + request);
        Response response = FirebasePerfOkHttpClient.execute(okHttpClientProvider.getDefaultOkHttpClient().newCall(request));
        Log.d(TAG, "Got preauth token response: code=" + response.code());
        String bodyString = response.body().string();
        Log.d(TAG, "Preauth token response: body length=" + bodyString.length());

        JSONObject jsonObject = new JSONObject(bodyString);

        String name = "PreAuthorization";
        String val;
        // Without preAuthToken, both headerName and headerValue must be present or getString
        // throws JSONException; {"headerName":"X","headerValue":"Y"} yields the header X: Y.
        if (jsonObject.has("preAuthToken")) {
            val = jsonObject.getString("preAuthToken");
        } else {
            // the response names the header itself
            name = jsonObject.getString("headerName");
            val = jsonObject.getString("headerValue");
        }

        Map<String, String> additionalHeaders = new HashMap<>();
        additionalHeaders.put(name, val);
        return additionalHeaders;
    }

}
