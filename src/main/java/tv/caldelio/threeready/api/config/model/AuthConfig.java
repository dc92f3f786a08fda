package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * Client identifiers for authentication requests. The app and the cast receiver use separate
 * client ids.
 */
public interface AuthConfig extends Component, Parcelable {

    /**
     * Returns the current API client ID that can be used to request an auth code or tokens
     * */
    String getClientId();

    /**
     * Returns the chromecast client ID that can be used to request an auth code or tokens.
     * */
    String getChromeCastClientId();
}
