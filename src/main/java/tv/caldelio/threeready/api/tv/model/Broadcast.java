package tv.caldelio.threeready.api.tv.model;

import java.util.List;

import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.generic.model.Picture;

/**
 * Model representation of a broadcast on the live TV.
 *
 */
public interface Broadcast extends ContentItem {

    /* Method to check if a broadcast is live now */
    default boolean isNow() {
        long now = System.currentTimeMillis();
        // Start is inclusive and end exclusive, so a broadcast ending exactly now counts as past,
        // not now.
        return getStart() <= now && getEnd() > now;
    }

    /* Method to check if a broadcast is in the future*/
    default boolean isFuture() {
        return getStart() > System.currentTimeMillis();
    }

    /* Method to check if a broadcast is in the past */
    default boolean isPast() {
        // Uses the same exclusive end as isNow, so exactly one of isNow, isFuture and isPast holds
        // at any instant when start <= end.
        return getEnd() <= System.currentTimeMillis();
    }

    /**
     * Check if the broadcast is outside of the replay window.
     */
    default boolean isOutsideOfReplayWindow() {
        // True when the start is older than the replay window, or when the broadcast has not ended
        // yet. Example: with a 7-day window, anything still running or started over 7 days ago is
        // outside.
        return getStart() < System.currentTimeMillis() - getReplayWindow() || !isPast();
    }

    /**
     * Check if the broadcast is in the replay time shift window.
     */
    default boolean isInReplayTSWindow() {
        // Requires the broadcast to be running now and to have started within the replay window; a
        // zero window makes this false unless the start is at or after the current time.
        return getStart() >= System.currentTimeMillis() - getReplayWindow() && isNow();
    }

    /* Method to check if a broadcast is currently streamed*/
    boolean isLive();

    /* Method to check if a broadcast is recorded and saved*/
    boolean isRecorded();

    /* Return the event id */
    String getEventId();

    /* Return the program id */
    String getProgramId();

    /* Return the start of the broadcast in ms */
    long getStart();

    /* Return the end of the broadcast in ms */
    long getEnd();

    /* Return the channel id of the broadcast */
    String getChannelId();

    /* Return the channel name of the broadcast */
    String getChannelName();

    /* Return the PRODUCT-CODE of the broadcast */
    String getProductCode();

    /**
     * Season number of the series if it is an episode of a TV series. Null otherwise.
     */
    Integer getSeasonNumber();

    /**
     * Episode number of the series if it is an episode of a TV series. Null otherwise.
     */
    Integer getEpisodeNumber();

    /**
     * Year of the release
     */
    String getReleaseYear();

    /** Check if it can be replayed */
    boolean canReplay();

    /** Check if it can be replayed from the beginning */
    boolean canReplayTimeShift();

    /** Check if NPVR is enabled for the broadcast */
    boolean isNpvrEnabled();

    /* Returns start padding in seconds. */
    int getPrePadSeconds();

    /* Returns end padding in seconds. */
    int getPostPadSeconds();

    /* Returns the replay window for the broadcast in ms */
    long getReplayWindow();

    /* Return the events relating to the broadcast if it was downloaded from the backend */
    List<? extends TvEvent> getEvents();

    /* Returns the channel images */
    List<Picture> getChannelPictures();

    /* Update the channel images */
    void setChannelPictures(List<Picture> channelPictures);

    /* Return whether it had a replay */
    boolean getHasReplay();

    /**
     * Check if the current event is subscribed.
     *
     * @return True if subscribed for the event, false otherwise.
     */
    default boolean isSubscribedForSelectedEvent() {
        // Default is false; implementations with event-level entitlement override this.
        return false;
    }

    /**
     * Check if the broadcast is subscribed.
     *
     * @return True if the broadcast is subscribed, false otherwise.
     */
    default boolean isSubscribed() {
        // Default treats every broadcast as subscribed unless an implementation says otherwise.
        return true;
    }

    /**
     * Select event by id.
     */
    void selectEvent(String eventId);

    /**
     * Select the first entitled event.
     */
    void selectFirstEntitledEvent();
}
