package tv.caldelio.threeready.api.generic.model;

import java.io.Serializable;

import tv.caldelio.lib.di.Component;

/**
 * Holds the app version.
 */
public interface AppVersion extends Component, Serializable {

    /**
     * @return The version of the application.
     */
    String getVersion();
}
