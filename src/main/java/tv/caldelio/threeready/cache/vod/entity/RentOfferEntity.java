/*
 * Exposes a rent offer through the RentOffer interface: its identifiers, title, price options,
 * offer type, availability and offer windows, rental and entitlement lengths, and availability and
 * entitlement flags. The class declares no constructor or setters, and each getter returns its
 * field exactly as stored.
 */
package tv.caldelio.threeready.cache.vod.entity;

import java.util.List;

import tv.caldelio.threeready.api.vod.model.Price;
import tv.caldelio.threeready.api.vod.model.RentOffer;

/**
 * The entity class which represents a rent offer.
 */
public class RentOfferEntity implements RentOffer {
    /**
     * Returned as is by getPriceOptions, so callers receive this list itself rather than a copy.
     */
    private List<Price> priceOptions;
    private RentOffer.OfferType type;
    private String id;
    private String productId;
    private String title;
    private long availabilityStart;
    private long availabilityEnd;
    private long offerStart;
    private long rentalPeriod;
    private long entitlementDuration;
    private long offerEnd;
    private boolean available;
    private boolean entitled;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public long getOfferEnd() {
        return offerEnd;
    }

    @Override
    public long getOfferStart() {
        return offerStart;
    }

    @Override
    public long getEntitlementDuration() {
        return entitlementDuration;
    }

    @Override
    public long getRentalPeriod() {
        return rentalPeriod;
    }

    @Override
    public List<Price> getPriceOptions() {
        return priceOptions;
    }

    @Override
    public OfferType getType() {
        return type;
    }

    @Override
    public boolean isEntitled() {
        return entitled;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public long getAvailabilityEnd() {
        return availabilityEnd;
    }

    @Override
    public long getAvailabilityStart() {
        return availabilityStart;
    }
}
