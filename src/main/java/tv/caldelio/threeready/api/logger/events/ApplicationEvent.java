package tv.caldelio.threeready.api.logger.events;

import tv.caldelio.threeready.api.logger.Event;

/**
 * Enum of all application specific uses cases which should be logged out.
 */
public enum ApplicationEvent implements Event.Kind {

    /**
     * When the application has started.
     */
    AppStart,

    /**
     * When the application has stopped. Not used by default because the
     * android life-cycle handles it in a specific way.
     */
    AppStop,

    /**
     * When a user has logged in.
     */
    Login,

    /**
     * When a user has logged out.
     */
    Logout,

    /**
     * When a user has executed a search.
     */
    Search,

    /**
     * When a user has clicked on a UI button and would like to take part in a specific action, like opening recording list, starting a search, etc...
     */
    ButtonClick,

    /**
     * When a user has clicked on a card. This can be a VOD, a channel card, a search result card, etc...
     */
    CardClick,

    /**
     * When a user has navigated to a page.
     */
    PageView,

    /**
     * When a user has directly activated an item, like a pop-up menu entry, etc...
     *
     * Note: This is used for settings actions only. A description of the setting is used as item category.
     */
    ItemClick,

    /**
     * When an error has occurred during the user's app usage.
     */
    UiError;

    /**
     * Domain name of the enum e.g: COR, SDC, etc.
     */
    public static final String DOMAIN = "UI";

    /**
     * Every constant reports the same domain, so consumers can tell UI events apart from events of
     * other domains by this value alone.
     */
    @Override
    public String domain() {
        // Returns the shared "UI" constant rather than a per-constant value, so all ten event
        // kinds land in one domain.
        return DOMAIN;
    }
}
