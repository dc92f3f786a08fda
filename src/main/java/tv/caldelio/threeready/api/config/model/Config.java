package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * Holds all the configuration.
 */
public interface Config extends Component, Parcelable {
    /**
     * Get api configuration.
     *
     * @return API config.
     */
    ApiConfig getApiConfig();

    /**
     * Get layout configuration.
     *
     * @return Layout config.
     */
    LayoutConfig getLayoutConfig();

    /**
     * Get application configuration.
     *
     * @return Application config.
     */
    AppConfig getAppConfig();

    /**
     * Get content configuration.
     *
     * @return Content config.
     */
    ContentConfig getContentConfig();

    /**
     * Get the feature control configuration.
     *
     * @return Feature control config.
     */
    FeatureControl getFeatureControl();

    /**
     * Serialize model to JSON string representation.
     *
     * @return JSON string.
     */
    String asJson();
}
