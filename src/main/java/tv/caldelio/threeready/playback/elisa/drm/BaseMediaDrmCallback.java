/*
 * Sends the player's DRM key and provisioning requests to HTTP license servers. setContentData
 * must run first: it stores the license and renewal URLs, creates the OkHttp client and data
 * source factory if they are still null, and builds the default HTTP callback that provisioning is
 * delegated to. executeKeyRequest picks an Accept type from the scheme UUID and hands off to
 * doLicenseRequest. That method POSTs the raw key request with headers from the overridable
 * getHeadersForLicenseRequest hook, logs the exchange, passes the lowercased response headers to
 * processHeadersFromLicenseResponse, and returns the body only on HTTP 200. A separate handler
 * thread can be started and stopped for background work.
 */
package tv.caldelio.threeready.playback.elisa.drm;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.backend.OkHttpClientProvider;
import tv.caldelio.threeready.api.logger.Log;

/**
 * Subclasses customise the exchange by overriding getHeadersForLicenseRequest and
 * processHeadersFromLicenseResponse; the defaults add no headers and read none.
 */
public class BaseMediaDrmCallback implements MediaDrmCallback {
    protected static final String TAG = "DRM.Cx.WidevineCallback";

    protected String licenseServerUrl;
    /**
     * Both URLs are set by setContentData; when renewUrl is null, renewal-classified requests are
     * posted to licenseServerUrl instead.
     */
    protected String renewUrl;
    protected String idForLogs;

    /**
     * Stays null until startBackgroundProcess first starts the thread.
     */
    protected Handler backgroundHandler;
    private final HandlerThread backgroundThread;

    /**
     * Fetched lazily from the component registry and reused both by the data source factory and by
     * the direct license calls.
     */
    private OkHttpClient client = null;
    protected HttpDataSource.Factory httpDataSourceFactory = null;
    protected HttpMediaDrmCallback httpDefaultCallback;
    /**
     * Once setIsPlaying sets this, nothing in this class clears it, so every later key request is
     * classified as a renewal.
     */
    protected boolean isPlaying;
    public BaseMediaDrmCallback() {
        // The thread is only created here; startBackgroundProcess starts it.
        backgroundThread = new HandlerThread(":drm-background");
    }


    /**
     * Must be called before any key or provisioning request, because licenseServerUrl and
     * httpDefaultCallback are set only here. The client and factory survive repeated calls, while
     * the default callback is rebuilt each time so it follows the latest license URL.
     */
    public void setContentData(ContentData contentData, Context context) {
        licenseServerUrl = contentData.licenseUrl;
        renewUrl=contentData.renewUrl;
        if (client == null) {
            client = Components.get(OkHttpClientProvider.class).getDefaultOkHttpClient();
        }

        if (httpDataSourceFactory == null) {
            httpDataSourceFactory = new OkHttpDataSource.Factory(client)
                    .setUserAgent(Util.getUserAgent(context, "exo"));
        }

        // This callback is used only for provisioning; key requests go through doLicenseRequest
        // instead.
        httpDefaultCallback = new HttpMediaDrmCallback(licenseServerUrl, false, httpDataSourceFactory);

        this.idForLogs = contentData.name;
    }
    public void setIsPlaying(){
        this.isPlaying=true;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        return httpDefaultCallback.executeProvisionRequest(uuid, request);
    }

    /**
     * The base class returns an empty map, so only the Accept header is added to the license
     * request.
     */
    protected Map<String, String> getHeadersForLicenseRequest() throws MediaDrmCallbackException {
        return new HashMap<>();
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {

        // Default values
        String acceptContentType = "application/octet-stream"; // for Widevine
        // A scheme UUID equal to this constant switches the Accept and request body media type to
        // XML; any other UUID keeps the octet-stream default.
        if (uuid.toString().equals("9a04f079-9840-4286-ab92-e65be0885f95")) {
            acceptContentType = "text/xml"; // for PlayReady
        }

        return doLicenseRequest(acceptContentType, request);
    }

    /**
     * State wins over size: with isPlaying set, the result is always RENEW. Otherwise a payload
     * under 50 bytes is CERTIFICATE and one of 50 bytes or more is LICENSE; for example, 2 bytes
     * gives CERTIFICATE and 50 gives LICENSE. Downstream, only RENEW changes the behaviour.
     */
    private String detectRequestType(ExoMediaDrm.KeyRequest request) {
        int size = request.getData().length;
        if(this.isPlaying){
           return "RENEW";
        }
        return size < 50 ? "CERTIFICATE" : "LICENSE";
    }

    private byte[] doLicenseRequest(String acceptContentType, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {

        Request.Builder requestBuilder = new Request.Builder();

        String requestName = detectRequestType(request);
        // Renewal needs both the RENEW type and a renewUrl. A RENEW request with a null renewUrl
        // is posted to licenseServerUrl and logged as a license request.
        Boolean isLicenseRenewal= "RENEW".equalsIgnoreCase(requestName)&& renewUrl!=null;

        // add custom headers

        Map<String, String> headersForLicenceRequest = getHeadersForLicenseRequest();
        // Custom headers go in first. addHeader appends rather than replaces, so an Accept header
        // from the hook would be sent alongside the one added below.
        for (Map.Entry<String, String> header : headersForLicenceRequest.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }

        // query server

        requestBuilder.addHeader("Accept", acceptContentType);

        byte[] data = request.getData();

        Log.d(TAG, "Posting " + (isLicenseRenewal?"renew": "license") + " request - url=" + (isLicenseRenewal?renewUrl: licenseServerUrl));

        String url=isLicenseRenewal? renewUrl:licenseServerUrl;


        // The key request bytes are posted with the Accept type reused as the body's Content-Type.
        Request license = requestBuilder
                .post(RequestBody.create(MediaType.parse(acceptContentType), data))
                .url(url)
                .build();

        // only header names are logged, the values may carry authorization tokens
        Log.d(TAG, "Posting " + (isLicenseRenewal?"renew": "license") + " request - headers=" + license.headers().names());
        Utils.logAsLongHex(TAG, (isLicenseRenewal?"renew": "license") + " hex dump=", data);

        Response response;
        try {

            // create okhttpclient, if needeed
            if (client == null) {
                // Fetched here as well, so the call does not depend on setContentData having
                // created the client.
                client = Components.get(OkHttpClientProvider.class).getDefaultOkHttpClient();
            }

            // invoke

            response = FirebasePerfOkHttpClient.execute(client.newCall(license));
            // parse headers
            Headers headers = response.headers();
            // Carriage returns, newlines and tabs in the header dump are replaced by spaces so it
            // fits on one log line.
            Log.d(TAG, "Got " + (isLicenseRenewal?"renew": "license") + " response: code=" + response.code() + " size=" + response.body().contentLength() + " headers=" + headers.toString().replaceAll("(\\r|\\n|\\t)", " ").trim());
            // Lowercasing the names lets the content-type lookup below match whatever casing the
            // server uses.
            Map<String, String> headersMap = convertHeadersToMap(headers);

            // The hook runs before the status check, so it also sees the headers of error
            // responses.
            processHeadersFromLicenseResponse(headersMap);

            // read bytes

            String contentType = headersMap.get("content-type");
            // The body is read in full before the status check so that it can be logged for
            // failures too.
            byte[] bodyBytes = response.body().bytes();
            // A response without a Content-Type header leaves contentType null, and its body is
            // then logged as hex.
            if (contentType != null && (contentType.contains("xml") || contentType.contains("json"))) {
                Log.d(TAG, (isLicenseRenewal?"renew": "license") + " dump=" + new String(bodyBytes));
            } else {
                Utils.logAsLongHex(TAG, (isLicenseRenewal?"renew": "license") + " dump=", bodyBytes);
            }

            // Only exactly 200 counts as success. Any other code, including other 2xx codes,
            // throws; for example, a 204 on a license request fails with "license request failed:
            // 204".
            if (response.code() == 200) {
                return bodyBytes;
            } else {
                Exception e = new Exception((isLicenseRenewal?"renew": "license") + " request failed: " + response.code());
                Log.e(TAG, (isLicenseRenewal?"renew": "license") + " request failed", e);
                throw new MediaDrmCallbackException(null, null, null, 0, e);
            }
        } catch (IOException e) {
            // Network and body-read failures are wrapped in the same exception type, with no data
            // spec, no URI and zero bytes loaded.
            throw new MediaDrmCallbackException(null, null, null, 0, e);
        }
    }

    /**
     * When a header name repeats, only the single value OkHttp returns for that name is kept.
     */
    private static Map<String, String>  convertHeadersToMap(Headers headers) {
        Map<String, String> headersMap = new HashMap<>();
        for (String name : headers.names()) {
            headersMap.put(name.toLowerCase(), headers.get(name));
        }
        return headersMap;
    }

    // backgroud logic

    public void startBackgroundProcess() {
        // Starting only while the thread is not alive avoids a second start on a running thread
        // and keeps the existing handler. getLooper blocks until the new thread has prepared its
        // looper.
        if (!backgroundThread.isAlive()) {
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    public void stopBackgroundProcess() {
        if (backgroundHandler != null) {
            // quit ends the looper so the thread can exit; any messages still queued are
            // discarded.
            backgroundHandler.getLooper().quit();
        }
    }

    protected void processHeadersFromLicenseResponse(Map<String, String> headers) {
    }
}
