package tv.caldelio.threeready.api.generic.model;

import java.io.Serializable;

import tv.caldelio.lib.di.Component;

/**
 * Provides auth token after successful login
 */
public interface ElisaAuthSession extends Component, Serializable {

    /**
     * @return The token used to authorize the actions done with this user.
     */
    String getToken();

    /**
     * @return The refresh token which can be used to get a new access token if the old one has expired.
     */
    String getRefreshToken();
}
