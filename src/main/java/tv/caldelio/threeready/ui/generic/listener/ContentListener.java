/*
 * Callback contract for content loading, finish, refresh requests, and an empty result for an id.
 */
package tv.caldelio.threeready.ui.generic.listener;

/**
 * General content listener interface.
 */
public interface ContentListener {
    void onContentLoading();
    void onContentLoaded();
    void onRefreshNeeded();
    void onNoContentLoaded(String id);
}
