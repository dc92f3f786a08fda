/*
 * Talks to the DRM device backend over HTTP. It registers this device and stores the returned cpe
 * id, lists registered devices, removes one device and posts a stream takeover request. Each
 * public method wraps a blocking protected method in an RxJava type, and all but registerDevice
 * move the work to the io scheduler and deliver on the Android main thread. Every request takes
 * its URL from the drm map of Routes, a bearer token from ElisaAuthSession and its client from
 * OkHttpClientProvider, all looked up through Components at call time. A non-2xx response becomes
 * a BackendException, which reaches subscribers as an error.
 */
package tv.caldelio.threeready.playback.elisa.drm.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.drm.DrmHandler;
import tv.caldelio.threeready.api.drm.model.DrmDeviceInformation;
import tv.caldelio.threeready.api.drm.model.ElisaRegisteredDrmDevicesInfo;
import tv.caldelio.threeready.api.generic.backend.OkHttpClientProvider;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.elisa.drm.ElisaDrmDeviceInformation;

public class DrmHandlerImpl implements DrmHandler {
    private final static String TAG = DrmHandlerImpl.class.getName();
    /**
     * Placeholder in the remove_device route that signOutDevice swaps for the device id, so
     * "devices/:uuid" with id "abc" becomes "devices/abc".
     */
    private static final String UUID = ":uuid";
    private final Context context;

    public DrmHandlerImpl(Context context) {
        this.context = context;
    }

    /**
     * Register the DRM device
     * and get cpe id.
     */
    @Override
    public Completable registerDevice() {
        // There is no subscribeOn here, so the blocking HTTP call in registerDeviceDrm runs on
        // whichever thread subscribes. An IOException or BackendException thrown there ends the
        // Completable with an error.
        return Completable.fromAction(this::registerDeviceDrm);
    }

    @Override
    public Observable<ElisaRegisteredDrmDevicesInfo> getRegisteredDevicesObs() {
        // A missing or empty get_all_devices route makes getRegisteredDevices return null. RxJava
        // 3 fromCallable does not allow null as an item, so this arrives as a NullPointerException
        // error rather than as an empty stream.
        return Observable
                .fromCallable(this::getRegisteredDevices)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable signOutDeviceByID(final String deviceId) {
        // The boolean from signOutDevice is dropped, so an empty route still completes normally.
        // Exceptions thrown inside the lambda are passed to onError by Completable.create.
        return Completable.create(emitter -> {
            signOutDevice(deviceId);
            emitter.onComplete();
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable replaceStreamOfDevice(final String streamName) {
        // Completes without sending a request when get_drm_token_v2 is missing or empty, because
        // replaceStream just returns in that case.
        return Completable.create(emitter -> {
            replaceStream(streamName);
            emitter.onComplete();
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable removeAllDevices() {
        // Completes as soon as it runs, because removeAllRegisteredDevice does nothing.
        return Completable.create(emitter -> {
            removeAllRegisteredDevice();
            emitter.onComplete();
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Registering the device at the backend
     * and saving the returned cpe id.
     */
    protected void registerDeviceDrm() throws IOException {
        // The whole DrmDeviceInformation component is serialised with Gson as the JSON body, so
        // its field names define the request format.
        DrmDeviceInformation drmDeviceInformation = Components.get(DrmDeviceInformation.class);
        ElisaAuthSession elisaAuthSession = Components.get(ElisaAuthSession.class);

        MediaType mediaType = MediaType.parse("application/json");
        Gson gson = new Gson();
        RequestBody requestBody = RequestBody.create(gson.toJson(drmDeviceInformation), mediaType);

        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + elisaAuthSession.getToken())
                .post(requestBody)
                .url(getLatestRegisterDeviceUrl())
                .build();

        OkHttpClient client = Components.get(OkHttpClientProvider.class).getKontoApiOkHttpClient();

        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

        if (!response.isSuccessful()) {
            Log.e(TAG, "Could not register device. Error code: " + response.code()
                    + ", message: " + response.message());
            throw new BackendException(response.code(), response.message());
        }

        // The success body is parsed into ElisaDrmDeviceInformation, and only its cpe id is used.
        ElisaDrmDeviceInformation elisaDrmDeviceInformation = gson.fromJson(response.body().string(),
                ElisaDrmDeviceInformation.class);

        Log.d(TAG, "Register device result: " + elisaDrmDeviceInformation.getCpeId());
        // The save Completable is subscribed without waiting for it. This method, and so the outer
        // Completable, can finish before the cpe id is stored, and a failed save is not reported
        // to the caller.
        Components.get(SharedPreferencesHandler.class).saveCpeId(elisaDrmDeviceInformation.getCpeId()).subscribe();
    }

    // Prefers the v2 register route and falls back to the old one.
    private String getLatestRegisterDeviceUrl() {
        // Only null counts as missing, so an empty register_device_v2 string is still returned. If
        // both keys are absent, the result is null.
        String registerDeviceV2 = Components.get(Routes.class).getDrm().get("register_device_v2");
        return registerDeviceV2 != null ? registerDeviceV2
                : Components.get(Routes.class).getDrm().get("register_device");
    }

    protected ElisaRegisteredDrmDevicesInfo getRegisteredDevices() throws IOException {
        ElisaAuthSession elisaAuthSession = Components.get(ElisaAuthSession.class);
        String getAllDevicesUrl = Components.get(Routes.class).getDrm().get("get_all_devices");
        if (getAllDevicesUrl == null || getAllDevicesUrl.isEmpty()) {
            return null;
        }
        Request getSignedRequest = new Request.Builder()
                .header("Authorization", "Bearer " + elisaAuthSession.getToken())
                .url(getAllDevicesUrl)
                .get()
                .build();

        OkHttpClient client = Components.get(OkHttpClientProvider.class).getKontoApiOkHttpClient();

        Response response = FirebasePerfOkHttpClient.execute(client.newCall(getSignedRequest));

        if (!response.isSuccessful()) {
            throw new BackendException(response.code(), response.message());
        }

        // Gson maps the body directly onto ElisaRegisteredDrmDevicesInfo, and fields absent from
        // the JSON keep their defaults.
        return new Gson().fromJson(response.body().string(), ElisaRegisteredDrmDevicesInfo.class);
    }

    protected boolean signOutDevice(String deviceId) throws IOException {
        ElisaAuthSession elisaAuthSession = Components.get(ElisaAuthSession.class);
        String removeDeviceUrl = Components.get(Routes.class).getDrm().get("remove_device");
        // Every occurrence of the placeholder is replaced, and a route without it is used
        // unchanged. An empty URL after substitution returns false without making a request.
        removeDeviceUrl = removeDeviceUrl.replace(UUID, deviceId);
        if (removeDeviceUrl.isEmpty()) {
            return false;
        }
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + elisaAuthSession.getToken())
                .url(removeDeviceUrl)
                .delete()
                .build();

        OkHttpClient client = Components.get(OkHttpClientProvider.class).getKontoApiOkHttpClient();

        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

        if (!response.isSuccessful()) {
            Log.w(TAG, "Could not remove device. Error code: " +
                    response.code() + ", message: " + response.message());
            throw new BackendException(response.code(), response.message());
        }
        // True means the DELETE got a 2xx response; a failed response throws instead of returning
        // false.
        return true;
    }

    protected void replaceStream(String deviceId) throws IOException {
        // Uses only the v2 token route, with no fallback. TextUtils.isEmpty treats both null and
        // "" as missing.
        String drmTokenURL = Components.get(Routes.class).getDrm().get("get_drm_token_v2");
        if (TextUtils.isEmpty(drmTokenURL)) {
            return;
        }

        DrmDeviceInformation drmDeviceInformation = Components.get(DrmDeviceInformation.class);
        ElisaAuthSession elisaAuthSession = Components.get(ElisaAuthSession.class);
        // The body pairs this device's id from DrmDeviceInformation with the id passed in, which
        // the public method receives as streamName.
        ElisaDrmDeviceInformation deviceInformation = new ElisaDrmDeviceInformation(drmDeviceInformation.getDeviceId(), deviceId);

        MediaType mediaType = MediaType.parse("application/json");
        Gson gson = new Gson();
        RequestBody requestBody = RequestBody.create(gson.toJson(deviceInformation), mediaType);

        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + elisaAuthSession.getToken())
                .post(requestBody)
                .url(drmTokenURL)
                .build();

        OkHttpClient client = Components.get(OkHttpClientProvider.class).getKontoApiOkHttpClient();

        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

        if (!response.isSuccessful()) {
            Log.w(TAG, "Could not take over stream from other device. Error code: " +
                    response.code() + ", message: " + response.message());
            throw new BackendException(response.code(), response.message());
        }
    }

    protected void removeAllRegisteredDevice() {
        // NOP
    }
}
