/*
 * Turns a VOD item into one play option for each variant the user can access, tagged with how that
 * access was obtained. Each option keeps the item and the variant together so playback can be
 * started from it.
 */
package tv.caldelio.threeready.playback.generic.options;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;

/**
 * Option to represent the different ways to play a VOD item.
 * Contains information about which type of playback is possible for a VOD item.
 *
 */
public class VodPlayOption extends PlayOption {

    private final VodItem vodItem;
    private final VodVariant variant;

    public VodPlayOption(Type type, VodItem vodItem, VodVariant variant) {
        super(type);
        this.vodItem = vodItem;
        this.variant = variant;
    }

    /**
     * Subscribed and free variants both become INCLUDED, rented variants become RENTED and bought
     * variants become BOUGHT, listed in that group order. A variant returned by more than one
     * getter gets one option per getter, for example an INCLUDED and a RENTED option. The capacity
     * of 2 is only an initial size, and the list grows as needed.
     */
    public static List<PlayOption> generatePlayOptions(VodItem vodItem) {
        List<PlayOption> options = new ArrayList<>(2);
        
        for (VodVariant variant : vodItem.getSubscribedVariants()) {
            options.add(new VodPlayOption(Type.INCLUDED, vodItem, variant));
        }

        for (VodVariant variant : vodItem.getFreeVariants()) {
            options.add(new VodPlayOption(Type.INCLUDED, vodItem, variant));
        }

        for (VodVariant variant : vodItem.getRentedVariants()) {
            options.add(new VodPlayOption(Type.RENTED, vodItem, variant));
        }

        for (VodVariant variant : vodItem.getBoughtVariants()) {
            options.add(new VodPlayOption(Type.BOUGHT, vodItem, variant));
        }

        return options;
    }

    public VodItem getVodItem() {
        return vodItem;
    }

    public VodVariant getVariant() {
        return variant;
    }
}
