package tv.caldelio.threeready.api.vod.model;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.generic.contract.VideoQuality;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.translation.Translator;

/**
 * Playable vod content; most states are derived from its variants, where the item holds a state if
 * any variant does.
 */
public interface VodItem extends ContentItem {

    /**
     * Variable which is replaced with the remaining hours the user can watch the vod variant.
     */
    String TRANSLATION_HOURS = "%HOURS%";

    /**
     * Variable which is replaced with the remaining minutes the user can watch the vod variant.
     */
    String TRANSLATION_MINUTES = "%MINUTES%";

    /**
     * @return All vod offers which are rentable for this vod item.
     */
    default List<VodVariant> getRentableVariants() {
        List<VodVariant> rentableVariants = new ArrayList<>();
        for (VodVariant variant : getVariants()) {
            if (!variant.isRentable()) {
                continue;
            }
            rentableVariants.add(variant);
        }
        return rentableVariants;
    }

    default List<VodVariant> getRentedVariants() {
        List<VodVariant> rentedVariants = new ArrayList<>();
        for (VodVariant variant : getVariants()) {
            if (!variant.isRented()) {
                continue;
            }
            rentedVariants.add(variant);
        }
        return rentedVariants;
    }

    /**
     * @return All vod offers which are buyable for this vod item.
     */
    default List<VodVariant> getBuyableVariants() {
        // When buying is switched off by feature control this returns null rather than an empty
        // list, so callers must check for null.
        if(Components.get(FeatureControl.class).hasBuyTVod()) {
            List <VodVariant> buyableVariants = new ArrayList<>();
            for(VodVariant variant : getVariants()) {
                if(!variant.isBuyable()) {
                    continue;
                }
                buyableVariants.add(variant);
            }
            return buyableVariants;
        } else {
            return null;
        }
    }

    /**
     * @return All vod offers which are bought for this vod item.
     */
    default List<VodVariant> getBoughtVariants() {
        List<VodVariant> boughtVariants = new ArrayList<>();
        for (VodVariant variant : getVariants()) {
            if (!variant.isBought()) {
                continue;
            }
            boughtVariants.add(variant);
        }
        return boughtVariants;
    }

    /**
     * @return All vod offers which are subscribable for this vod item.
     */
    default List<VodVariant> getSubscribableVariants() {
        List<VodVariant> subscribableVariants = new ArrayList<>();
        for (VodVariant variant : getVariants()) {
            if (!variant.isSubscribable()) {
                continue;
            }
            subscribableVariants.add(variant);
        }
        return subscribableVariants;
    }

    /**
     * @return All vod offers which are subscribed for this vod item.
     */
    default List<VodVariant> getSubscribedVariants() {
        List<VodVariant> subscribedVariants = new ArrayList<>();
        for (VodVariant variant : getVariants()) {
            if (!variant.isSubscribed()) {
                continue;
            }
            subscribedVariants.add(variant);
        }
        return subscribedVariants;
    }

    /**
     * @return All vod offers which are Free and Entitled for this vod item.
     */
    default List<VodVariant> getFreeVariants() {
        List<VodVariant> freeVariants = new ArrayList<>();
        for (VodVariant variant : getVariants()) {
            // Keeps only variants that are both free and currently entitled.
            if(!variant.isFree() || !variant.isEntitled()) {
                continue;
            }
            freeVariants.add(variant);
        }
        return freeVariants;
    }

    /**
     * Retrieves all PreviewVariants of this VodItem.
     */
    List<? extends VodVariant> getPreviewVariants ();

    /**
     * Gets the product code for this item
     */
    String getProductCode ();

    /**
     * @return True if one of the vod offers are TVod for this vod item.
     */
    default boolean isTVod() {
        for (VodVariant variant : getVariants()) {
            if (variant.isTVod()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are SVod for this vod item.
     */
    default boolean isSVod() {
        for (VodVariant variant : getVariants()) {
            if (variant.isSVod()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are free for this vod item.
     */
    default boolean isFree() {
        for (VodVariant variant : getVariants()) {
            if (variant != null && variant.isFree()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns how much time remained between now and latest entitlement to watch
     */
    default long getRentalRemainingTime () {
        // Keeps the largest remaining time over entitled variants; starting from 0 means a result
        // of 0 when nothing is entitled or every end is past.
        long currentTimestamp = System.currentTimeMillis();
        long entitlementEnd = 0;
        for (VodVariant vodVariant : getVariants()) {
            if(vodVariant.isEntitled()
                && (vodVariant.getEntitlementPeriodEnd() - currentTimestamp) > entitlementEnd) {
                entitlementEnd = vodVariant.getEntitlementPeriodEnd() - currentTimestamp;
            }
        }
        return entitlementEnd;
    }

    /**
     * @return Indicate if there is a 4K vod available.
     */
    default boolean is4K() {
        // An 8K variant means the item is not reported as 4K.
        boolean res = false;
        // Stops at the first 8K variant and returns false, so one 8K variant hides any 4K ones.
        for (VodVariant variant : getVariants()) {
            if (variant.getHighestQuality() == VideoQuality.UHD_8K) {
                return false;
            } else if (variant.getHighestQuality() == VideoQuality.UHD_4K) {
                res = true;
            }
        }
        return res;
    }

    /**
     * @return Indicate if there is a 8K vod available.
     */
    default boolean is8K() {
        for (VodVariant variant : getVariants()) {
            if (variant.getHighestQuality() == VideoQuality.UHD_8K) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the preview variants is entitled.
     */
    default boolean hasTrailer() {
        for (VodVariant vodVariant : getPreviewVariants()) {
            if (vodVariant.isEntitled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are rentable for this vod item.
     */
    default boolean isRentable() {
        for (VodVariant variant : getVariants()) {
            if (variant.isRentable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are rented for this vod item.
     */
    default boolean isRented() {
        for (VodVariant variant : getVariants()) {
            if (variant.isRented()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are subscribable for this vod item.
     */
    default boolean isSubscribable() {
        for (VodVariant variant : getVariants()) {
            if (variant.isSubscribable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are subscribed for this vod item.
     */
    default boolean isSubscribed() {
        for (VodVariant variant : getVariants()) {
            if (variant.isSubscribed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are buyable for this vod item.
     */
    default boolean isBuyable() {
        for (VodVariant variant : getVariants()) {
            if (variant.isBuyable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are bought for this vod item.
     */
    default boolean isBought() {
        for (VodVariant variant : getVariants()) {
            if (variant.isBought()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if one of the vod offers are entitled for this vod item.
     */
    default boolean isEntitled() {
        for (VodVariant variant : getVariants()) {
            if (variant.isEntitled()) {
                return true;
            }
        }
        return false;
    }

    default long getFirstAvailability() {
        // Long.MAX_VALUE serves as "no variant seen"; when there are no variants the result is 0
        // instead.
        long firstAvailability = Long.MAX_VALUE;
        for (VodVariant variant : getVariants()) {
            if (variant.getFirstAvailability() < firstAvailability) {
                firstAvailability = variant.getFirstAvailability();
            }
        }
        if (firstAvailability == Long.MAX_VALUE) {
            firstAvailability = 0;
        }
        return firstAvailability;
    }

    /**
     * @return Human readable string of the remaining time for the vod item.
     */
    default String getRemainingTimeText(Translator translator) {
        // Both values come from the same remaining time, e.g. 150 min gives hours 2 and shows
        // hours; 45 min gives hours 0 and shows minutes.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(getRentalRemainingTime());
        long hours = TimeUnit.MILLISECONDS.toHours(getRentalRemainingTime());
        if(hours > 0) {
            return translator.get("DETAIL_RENTAL_TIME_REMAINING_HOURS").replace(TRANSLATION_HOURS, String.valueOf(hours));
        } else {
            return translator.get("DETAIL_RENTAL_TIME_REMAINING_MINUTES").replace(TRANSLATION_MINUTES, String.valueOf(minutes));
        }
    }

    /**
     * @return A string which indicated the rental period of the vod item.
     */
    default String getRentalPeriod() {
        // Uses the first transaction offer with a non-negative rental period among rentable
        // variants and formats it in hours.
        for (VodVariant variant : getRentableVariants()) {
            for (RentOffer rentOffer : variant.getOffers()) {
                if (rentOffer.getType() != RentOffer.OfferType.Transaction) {
                    continue;
                }

                if (rentOffer.getRentalPeriod() >= 0) {
                    long rentalPeriod = rentOffer.getRentalPeriod();
                    DecimalFormat df = new DecimalFormat("#.##");
                    // Minutes are divided by 60 and shown with up to two decimals, e.g. 90 min
                    // gives "1.5" and 2880 min gives "48"; whole seconds below a minute are
                    // dropped.
                    return df.format(TimeUnit.MILLISECONDS.toMinutes(rentalPeriod) / 60.0F);
                }
            }
        }

        // Empty string when no rentable transaction offer has a rental period.
        return "";
    }

    /**
     * Indicates that the episode is new with no watching progress.
     * @return True if this is a new episode.
     */
    default boolean isNew() {
        return false;
    }

    /**
     * @return The first vod variant which is playable.
     */
    default VodVariant getFirstPlayableVariant() {
        // Only the first variant is taken; it is not checked for playability or entitlement.
        return (getVariants() != null && getVariants().size() > 0) ? getVariants().get(0) : null;
    }

    default boolean hasPlayableVariant() {
        return getFirstPlayableVariant() != null;
    }

    default Collection<String> getLanguages() {
        Set<String> languages = new HashSet<>();

        // A null variant list yields an empty set, and the set removes duplicate languages across
        // variants.
        if (getVariants() == null) {
            return languages;
        }

        for (VodVariant variant : getVariants()) {
            if (variant.getAudioProfiles() == null) {
                continue;
            }

            for (AudioProfile audio : variant.getAudioProfiles()) {
                languages.add(audio.getLanguage());
            }
        }
        return languages;
    }

    default Collection<String> getSubtitles() {
        Set<String> languages = new HashSet<>();

        if (getVariants() == null) {
            return languages;
        }

        for (VodVariant variant : getVariants()) {
            if (variant.getSubtitleLanguages() == null) {
                continue;
            }

            languages.addAll(variant.getSubtitleLanguages());
        }
        return languages;
    }

    @Override
    default String getTranslatedAudioLanguages(Translator translator) {
        Collection<String> languages = getLanguages();
        if (!languages.isEmpty()) {
            List<String> translatedLanguages = new ArrayList<>();
            for (String language : languages) {
                // Falls back to the raw language code when no translation key exists for it.
                translatedLanguages.add(translator.get("LANGUAGE_" + language.toUpperCase(), language));
            }

            return translator.get("DETAIL_AUDIO_LANGUAGE") + " "
                    + TextUtils.join(", ", translatedLanguages );
        }
        // No audio languages yields an empty string, unlike subtitles which show a none label.
        return "";
    }

    @Override
    default String getTranslatedSubtitleLanguages(Translator translator) {
        Collection<String> languages = getSubtitles();
        if (!languages.isEmpty()) {
            List<String> translatedSubtitles = new ArrayList<>();
            for (String subtitle : languages) {
                translatedSubtitles.add(translator.get("LANGUAGE_" + subtitle.toUpperCase(), subtitle));
            }

            return translator.get("DETAIL_SUBTITLES") + " "
                    + TextUtils.join(", ", translatedSubtitles);
        }
        // No subtitles still produces the label followed by the translated none text.
        return translator.get("DETAIL_SUBTITLES") + " " + translator.get("SUBTITLES_NONE");
    }

    List<? extends VodVariant> getVariants();
}
