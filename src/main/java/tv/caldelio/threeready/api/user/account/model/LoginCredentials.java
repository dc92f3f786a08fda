package tv.caldelio.threeready.api.user.account.model;

/**
 * Marker interface for the user login credentials required to start a session.
 */

public interface LoginCredentials {
}
