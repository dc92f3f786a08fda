package tv.caldelio.threeready.data.elisa.generic.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.vod.contract.CurrencyType;
import tv.caldelio.threeready.api.vod.model.Price;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.data.elisa.config.adapter.DurationJsonAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.StringToTimestampJsonAdapter;
import tv.caldelio.threeready.data.elisa.tv.model.Alias;
import tv.caldelio.threeready.data.elisa.vod.model.ElisaPrice;

/**
 * Representation class of a rent offer for Elisa.
 */
@SuppressWarnings("unused")
public class ElisaRentOffer implements RentOffer {

    /**
     * The identifier of the product.
     */
    @SerializedName("id")
    private String productId;

    /**
     * Date and time from which content can be bought.
     */
    @SerializedName("AvailabilityStart")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long availabilityStart;

    /**
     * Date and time up to which content can be bought.
     */
    @SerializedName("AvailabilityEnd")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long availabilityEnd;

    /**
     * Date and time from which content can be watched
     */
    @SerializedName("EntitlementStart")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long entitlementStart;

    /**
     * Date and time up to which content can be watched
     */
    @SerializedName("EntitlementEnd")
    @JsonAdapter(StringToTimestampJsonAdapter.class)
    private long entitlementEnd;

    /**
     * The offer id
     */
    @Flatten("OfferPrice::Offer::0::id")
    private String offerId;

    /**
     * Title of the offer.
     */
    @SerializedName("Name")
    private String title;

    /**
     * Rental period of the offer.
     */
    @SerializedName("RentalPeriod")
    @JsonAdapter(DurationJsonAdapter.class)
    private long rentalPeriod;

    /**
     * Type of offer [Subscription, Transaction, Free]
     */
    @SerializedName("Type")
    @JsonAdapter(OfferTypeAdapter.class)
    private OfferType type;

    /**
     * Holds the cost of the offer.
     */
    @SerializedName("ListPrice")
    private String offerPrice;

    /**
     * Currency in which the price is shown.
     */
    @SerializedName("Currency")
    private String currency;

    /**
     * Price options for this offer.
     */
    private List<Price> priceOptions;

    /**
     * Product aliases.
     */
    @Flatten("Aliases::Alias")
    private List<Alias> aliases;

    @Override
    public String getId() {
        return offerId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isAvailable() {
        // The window is half-open: available from availabilityStart inclusive until
        // availabilityEnd exclusive. Missing dates default to 0, which makes an offer with no end
        // never available.
        long now = System.currentTimeMillis();
        return now >= availabilityStart && now < availabilityEnd;
    }

    @Override
    public long getOfferStart() {
        return entitlementStart;
    }

    @Override
    public long getOfferEnd() {
        return entitlementEnd;
    }

    @Override
    public long getEntitlementDuration() {
        // Example: entitlementStart 1000 and entitlementEnd 4600 give 3600 ms. If either date is
        // missing, the 0 default skews the result.
        return entitlementEnd - entitlementStart;
    }

    @Override
    public long getAvailabilityEnd() {
        return availabilityEnd;
    }

    @Override
    public long getAvailabilityStart() {
        return availabilityStart;
    }

    @Override
    public long getRentalPeriod() {
        return rentalPeriod;
    }

    @Override
    public OfferType getType() {
        return type;
    }

    @Override
    public boolean isEntitled() {
        // Only the end is checked. An entitlement whose start is still in the future counts as
        // entitled already.
        return System.currentTimeMillis() < entitlementEnd;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    @Override
    public List<Price> getPriceOptions() {
        if (priceOptions == null) {
            // Each offer has a single price option.
            priceOptions = new ArrayList<>();
            // Computed once and cached. The currency is always Euro, and the Currency field is
            // ignored. A null or non-numeric ListPrice throws here, and since nothing is cached on
            // failure, each later call throws again.
            priceOptions.add(new ElisaPrice(Double.parseDouble(offerPrice), CurrencyType.Euro));
        }
        return priceOptions;
    }

    public List<Alias> getAliases() {
        return aliases;
    }

    /**
     * Matching ignores case. Any value other than Free or Subscription, including an empty string,
     * becomes Transaction.
     */
    public static class OfferTypeAdapter implements JsonDeserializer<OfferType> {

        public static final String FREE = "Free";
        public static final String SUBSCRIPTION = "Subscription";

        @Override
        public OfferType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Throws when the JSON value is not a primitive, for example an object or an array.
            String offer = json.getAsString();
            return FREE.equalsIgnoreCase(offer) ? OfferType.Free : SUBSCRIPTION.equalsIgnoreCase(offer) ? OfferType.Subscription : OfferType.Transaction;
        }
    }
}
