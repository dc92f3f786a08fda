package tv.caldelio.threeready.api.vod.model;

import java.io.Serializable;
import java.util.List;

import tv.caldelio.threeready.api.vod.contract.CurrencyType;

/**
 * A purchasable or free offer with price options and availability and entitlement windows;
 * ordering comes from the Euro price.
 */
public interface RentOffer extends Serializable, Comparable<RentOffer> {

    /**
     * Get the unique identifier for the rent offer.
     */
    String getId();

    /**
     * Get the product id of the rent offer.
     */
    String getProductId();

    /**
     * Get the human readable title of the rent offer.
     */
    String getTitle();

    /**
     * Get the price options for the offer.
     */
    List<Price> getPriceOptions();

    /**
     * Get the type of offer.
     * Can be Free, TVod or SVod.
     */
    OfferType getType();

    /**
     * Get the start of the offer entitlement.
     */
    long getOfferStart();

    /**
     * Get the end of the offer entitlement.
     */
    long getOfferEnd();

    /**
     * Get the start of the offer availability.
     */
    long getAvailabilityStart();

    /**
     * Get the end of the offer availability.
     */
    long getAvailabilityEnd();

    /**
     * Get the rental period of the rent offer.
     * It can be different from entitlement duration
     */
    long getRentalPeriod();

    /**
     * Get the entitlement duration of the rent option.
     * Can differ from rental period.
     */
    long getEntitlementDuration();

    /**
     * Compares offers by their Euro price.
     */
    @Override
    default int compareTo(RentOffer o) {
        // Reversed operands give a descending order, so dearer offers sort first; offers without
        // a Euro price sort after those with one.
        Price mine = getPriceForCurrency(CurrencyType.Euro);
        Price theirs = o.getPriceForCurrency(CurrencyType.Euro);
        if (mine == null || theirs == null) {
            return mine == null ? (theirs == null ? 0 : 1) : -1;
        }
        return Double.compare(theirs.getCurrencyAmount(), mine.getCurrencyAmount());
    }

    /**
     * Helper method to check if this is a free offer.
     */
    default boolean isFree() {
        return OfferType.Free.equals(getType());
    }

    /**
     * Get a price for a given currency type.
     */
    default Price getPriceForCurrency(CurrencyType currencyType) {
        // Returns the first price option in the matching currency, or null when none matches.
        for (Price option : getPriceOptions()) {
            if (option.getCurrencyType() == currencyType) {
                return option;
            }
        }

        return null;
    }

    /**
     * Check if the rent offer can be purchased with credit.
     */
    default boolean canPurchaseForCredit(int userBalance) {
        Price creditPrice = getPriceForCurrency(CurrencyType.Credit);
        // A zero or negative balance always rules out credit purchase, even for a zero credit
        // price.
        return userBalance > 0
                && creditPrice != null
                && creditPrice.getCurrencyAmount() <= userBalance;
    }

    /**
     * The offer is currently available.
     * @return True if the offer is available.
     */
    boolean isAvailable();

    /**
     * Check if the offer is entitled
     * @return True if user is entitled to watch it.
     */
    boolean isEntitled();

    /**
     * Different types of offers
     */
    enum OfferType{
        /**
         * Tvod offer with price and rental period
         */
        Transaction,
        /**
         * Rent offer from subscription
         */
        Subscription,
        /**
         * Offer with no price or rental period
         */
        Free
    }
}
