package tv.caldelio.threeready.api.vod.model;

import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.generic.contract.VideoQuality;
import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.vod.contract.CurrencyType;

/**
 * One playable version of a vod item; its purchase state is derived from its offers, and only
 * available offers count.
 */
public interface VodVariant extends Parcelable {
    /**
     * @return True if the variant has at least one TVod offer
     */
    default boolean isTVod() {
        for (RentOffer offer : getOffers()) {
            if (offer.isAvailable() && offer.getType() == RentOffer.OfferType.Transaction) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return True if the variant has at least one SVod offer
     */
    default boolean isSVod() {
        for (RentOffer offer : getOffers()) {
            if (offer.isAvailable() && offer.getType() == RentOffer.OfferType.Subscription) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return True if the variant has at least one free option
     */
    default boolean isFree() {
        for (RentOffer offer : getOffers()) {
            // Dereferences the Euro price directly, so an available non-free offer must carry a
            // Euro price option.
            if (offer.isAvailable() && (offer.isFree() || offer.getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount() == 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if the variant is entitled
     */
    default boolean isEntitled() {
        // Entitled only while the entitlement end lies strictly in the future.
        return getEntitlementPeriodEnd() > System.currentTimeMillis();
    }

    /**
     * Check if the variant can be bought at least once by rent offer
     */
    default boolean isRentable() {
        for (RentOffer rentOffer : getOffers()) {
            // A non-negative rental period marks a rental; a negative one marks a permanent buy in
            // isBuyable and isBought.
            if (rentOffer.isAvailable() && rentOffer.getType() == RentOffer.OfferType.Transaction && !rentOffer.isEntitled() && (rentOffer.getRentalPeriod() >= 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the variant has been rented
     */
    default boolean isRented() {
        for (RentOffer rentOffer : getOffers()) {
            if (rentOffer.isAvailable() && rentOffer.getType() == RentOffer.OfferType.Transaction && rentOffer.isEntitled() && (rentOffer.getRentalPeriod() >= 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if the variant can be subscribed to
     */
    default boolean isSubscribable() {
        for (RentOffer rentOffer : getOffers()) {
            if (rentOffer.isAvailable() && rentOffer.getType() == RentOffer.OfferType.Subscription && !rentOffer.isEntitled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if the variant has been subscribed
     */
    default boolean isSubscribed() {
        for (RentOffer rentOffer : getOffers()) {
            if (rentOffer.isAvailable() && rentOffer.getType() == RentOffer.OfferType.Subscription && rentOffer.isEntitled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return True if the variant can be buyed permanently one single time
     */
    default boolean isBuyable() {
        for (RentOffer rentOffer : getOffers()) {
            // Negative rental period is what separates a permanent purchase from a rental.
            if (rentOffer.isAvailable() && rentOffer.getType() == RentOffer.OfferType.Transaction && !rentOffer.isEntitled() && (rentOffer.getRentalPeriod() < 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return True when the variant can be watched without expiration
     */
    default boolean isBought() {
        for (RentOffer rentOffer : getOffers()) {
            if (rentOffer.isAvailable() && rentOffer.getType() == RentOffer.OfferType.Transaction && rentOffer.isEntitled() && (rentOffer.getRentalPeriod() < 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get Unique identifier of the vod offer.
     */
    String getId();

    /**
     * List of rent offers.
     */
    List<? extends RentOffer> getOffers();

    /**
     * Get the audio profiles of the vod item.
     */
    List<AudioProfile> getAudioProfiles();

    /**
     * Get the subtitle languages of the vod item.
     */
    List<String> getSubtitleLanguages();

    /**
     * @return The highest quality this variant provides
     */
    VideoQuality getHighestQuality();

    /**
     * @return List of all available video profiles.
     */
    List<VideoProfile> getVideoProfiles();

    /**
     * @return Returns the playback informations.
     */
    List<? extends OttStreamingSession> getPlaybackInfos();

    /**
     * Get the entitlement end of the variant.
     */
    long getEntitlementPeriodEnd();

    /**
     * @return the start time of the first offer which is available.
     */
    long getFirstAvailability();

    /**
     * Gets the title of the vod variant
     */
    String getTitle();
}
