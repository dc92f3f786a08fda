package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * Backend related configuration, both routes and timing values. Being Parcelable, it can travel
 * inside a Bundle or Intent.
 */
public interface ApiConfig extends Component, Parcelable {

    /**
     * Returns the current config id
     * If it is present in Routes#getHealthcheck it will be used also
     * @return config id string
     */
    String getConfigId();

    /**
     * Route maps grouped by feature. World holds the shared base entries that the feature maps
     * complement or override.
     */
    Routes getRoutes();

    /**
     * The time interval of the back-end is on maintenance.
     *
     * @return Interval in which the back-end is on maintenance (unavailable).
     */
    TimeInterval getMaintenance();

    /**
     * Timeout for network requests/responses.
     * Used for the network requests.
     *
     * @return The timeout in milliseconds
     */
    long getTimeoutLimit();

    /**
     * Time bomb is a development approach to force the app to use a more recent
     * API.
     * <p>
     * Gives the timestamp from which the app should use a new api.
     *
     * @return The timestamp from which the app should be used.
     */
    long getTimeBomb();

    /**
     * Interval when to ask for an update of the UI config.
     *
     * @return The interval in milliseconds
     */
    long getUIUpdateInterval();

    /**
     * @return The minimum interval at which the user should be asked for a config
     * update when the terms and condition were accepted.
     */
    long getConfigUpdateInterval();

    /**
     * @return The interval to show again the error page after a back-end error occurred
     */
    long getBackendErrorUpdateInterval();

    /**
     * @return The number of items that should be displayed for Thumbnail Modules, per page, when
     * one wants to load all data at the first call (PageSize and PageIndex are needed)
     * If "getPageSize" request parameter is missing in the query string, this is the default value
     */
    int getDefaultModulePageSize();

    /**
     * Whether the hidden features should be shown.
     * @return True to show. False otherwise.
     */
    boolean shouldActivateHiddenFeatures();
}
