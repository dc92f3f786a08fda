package tv.caldelio.threeready.api.tv.model;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.tv.contract.ChannelType;

/**
 * Interface to define a TV channel.
 *
 */
public interface TvChannel extends BaseContentItem {

    /**
     * Channel number of the TV channel
     */
    int getNumber();

    /**
     * Check if technical entitlement exists on the channel level
     */
    boolean isEntitled();

    /**
     * Return the channels's language
     */
    String getLanguage();

    /**
     * Check if client supports a resolution based on its profile
     */
    String getResolution();

    /**
     * Check if the Client supports 3D on its profile
     */
    boolean isThreeD();

    /**
     * Check if the channel is an adult one
     */
    boolean isAdult();

    /**
     * Check if the channel contains EPG
     */
    boolean hasEpg();

    /**
     * Check if a channel supports replay TV
     */
    boolean canReplay();

    /**
     * Get replay window in milliseconds.
     */
    long getReplayWindow();

    /**
     * Check if a CTV channel is available as favorite
     */
    boolean isFavorite();

    /**
     * Get the subscription product name for the channel.
     * @return product name if the channel was added from subscription
     */
    String getSubscriptionProductName();

    /**
     * Check if a CTV channel that can be recorded
     */
    boolean isNpvrEnabled();

    /**
     * Return the channels's ID (can be both EPG ID or non-EPG ID)
     */
    String getId();

    /**
     * Return the channels's type
     */
    ChannelType getType();

    /* Returns start padding in seconds. */
    int getPrePadSeconds();

    /* Returns end padding in seconds. */
    int getPostPadSeconds();
}
