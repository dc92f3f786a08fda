package tv.caldelio.threeready.api.logger.events;

import tv.caldelio.threeready.api.logger.Event;

/**
 * Any extra application specific details that are needed to be described in an event.
 */
public enum ApplicationDetail implements Event.Detail<ApplicationEvent> {

    PageName, // Used for menu clicks.
    ItemId, // Used for card clicks.
    ItemTitle, // Used for card clicks.
    ItemCategory, // Used for card clicks. This can be a card identifier like BUTTON_INFO or BUTTON_BUY.
    SearchTerm, // Used for recording search term.
    /**
     * Groups actions that have no ItemId or ItemTitle under a shared identifier; the values in
     * TrackIds are meant for this key.
     */
    TrackId, // There are some actions that don't have an ItemId or ItemTitle (like layout identifiers), so we group them using trackID s.
    Stripe, // Used on card clicks. An identifier of the stripe, like most recently watched.
    StripeId, // Used on card clicks. An identifier of the stripe, like most recently watched # stripe type
    ErrorName, // Used on errors occur during the user app usage.
    ErrorCode, // Used on errors occur during the user app usage.
}
