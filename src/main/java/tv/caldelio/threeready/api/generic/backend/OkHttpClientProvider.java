package tv.caldelio.threeready.api.generic.backend;

import okhttp3.OkHttpClient;

import tv.caldelio.lib.di.Component;

/**
 * Provides different OkHttpClient which can be used
 * to communicate with different backend services.
 *
 */
public interface OkHttpClientProvider extends Component {

    /**
     * Default OkHttpClient configured for the regular backend.
     */
    OkHttpClient getDefaultOkHttpClient();

    /**
     * DRM OkHttpClient configured for elisa backend.
     */
    OkHttpClient getElisaOkHttpClient();

    /**
     * OkHttpClient configured for the KontoApi backend.
     */
    OkHttpClient getKontoApiOkHttpClient();

}
