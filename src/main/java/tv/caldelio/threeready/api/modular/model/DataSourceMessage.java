package tv.caldelio.threeready.api.modular.model;

/**
 * Holds int constants only; NONE is the default, meaning no message.
 */
public @interface DataSourceMessage {
    /**
     * Default value of message value.
     */
    int NONE = 0;

    /**
     * Flag that indicates that data could not be fetched due to access restriction.
     */
    int ACCESS_FORBIDDEN = 1;

    /**
     * Flag that indicates that fragment needs to be refreshed.
     */
    int REFRESH_FRAGMENT = 2;

}
