package tv.caldelio.threeready.api.tv.model;

import java.io.Serializable;
import java.util.List;

import tv.caldelio.threeready.api.generic.contract.VideoQuality;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.vod.contract.CurrencyType;
import tv.caldelio.threeready.api.vod.model.AudioProfile;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VideoProfile;

/**
 * Model representation of a broadcast
 */

public interface TvEvent extends BaseContentItem, Serializable {

    /* Method to check if a broadcast is live now*/
    default boolean isNow() {
        long now = System.currentTimeMillis();
        // Same bounds as Broadcast.isNow: start inclusive, end exclusive.
        return getStart() <= now && getEnd() > now;
    }

    /* Method to check if a broadcast is currently streamed*/
    boolean isLive();

    /* Method to check if a broadcast is in the future*/
    default boolean isFuture() {
        return getStart() > System.currentTimeMillis();
    }

    /* Method to check if a broadcast is in the past*/
    default boolean isPast() {
        return getEnd() <= System.currentTimeMillis();
    }

    /* Method to check if a broadcast is recorded and saved*/
    boolean isRecorded();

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

    /* Return the highest possible video quality protocol */
    VideoQuality getHighestQuality();

    List<? extends RentOffer> getOffers();

    List<? extends OttStreamingSession> getPlaybackInfos();

    /* Retrieve the list of audio profiles */
    List<AudioProfile> getAudioProfiles();

    /* Retrieve the list of subtitle languages */
    List<String> getSubtitleLanguages();

    /* Retrieve the list of video profiles */
    List<VideoProfile> getVideoProfiles();

    /* Return the channel images */
    List<? extends Picture> getChannelImages();

    /**
     * First date when the recording was available, if it was recorded
     */
    long getFirstAvailability();

    long getEntitlementPeriodEnd();

    /* Return whether the event is in the replay window */
    boolean isInReplayWindow();

    boolean hasReplay();

    /* Return whether the entitlement period has not ended yet */
    default boolean isEntitled() {
        // An entitlement end equal to the current time already counts as not entitled.
        return getEntitlementPeriodEnd() > System.currentTimeMillis();
    }

    /* Return whether the event is free */
    default boolean isFree() {
        // getOffers() must not be null, or this and the other offer checks throw. Unavailable
        // offers are skipped.
        for (RentOffer offer : getOffers()) {
            if (offer.isAvailable()) {
                // An available offer counts as free when flagged free or when its Euro price is
                // zero; the price lookup is only reached for offers not flagged free.
                if (offer.isFree() || offer.getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount() == 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return True if it can be rented, false otherwise.
     */
    default boolean isRentable() {
        // Only available transaction offers count; one that is not yet entitled is enough for a
        // true result.
        for (RentOffer offer : getOffers()) {
            if (offer.isAvailable()) {

                if (offer.getType() != RentOffer.OfferType.Transaction) {
                    continue;
                }

                if (!offer.isEntitled()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @return True if it is rented, false otherwise.
     */
    default boolean isRented() {
        // Mirror of isRentable: true when any available transaction offer is already entitled, so
        // both can be true with several offers.
        for (RentOffer offer : getOffers()) {
            if (offer.isAvailable()) {

                if (offer.getType() != RentOffer.OfferType.Transaction) {
                    continue;
                }

                if (offer.isEntitled()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if the provided offer is not subscribed yet.
     *
     * @return True if it can be subscribed, false otherwise.
     */
    default boolean isSubscribable() {
        // Same pattern as isRentable, but for subscription offers only.
        for (RentOffer offer : getOffers()) {
            if (offer.isAvailable()) {

                if (offer.getType() != RentOffer.OfferType.Subscription) {
                    continue;
                }

                if (!offer.isEntitled()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if the event is subscribed.
     *
     * @return True if the event is subscribed, false otherwise.
     */
    default boolean isSubscribed() {
        // True when any available subscription offer is entitled, so with several offers this and
        // isSubscribable can both be true.
        for (RentOffer offer : getOffers()) {
            if (offer.isAvailable()) {

                if (offer.getType() != RentOffer.OfferType.Subscription) {
                    continue;
                }

                if (offer.isEntitled()) {
                    return true;
                }
            }
        }

        return false;
    }

}
