package tv.caldelio.threeready.api.user.account.model;

/**
 * Session object used for all authenticated calls.
 */

public interface Session {

    /**
     * Get the duration of the session in seconds.
     */
    int getExpiration();

    /**
     * Get the session id used for authenticated calls.
     */
    String getSessionId();

}
