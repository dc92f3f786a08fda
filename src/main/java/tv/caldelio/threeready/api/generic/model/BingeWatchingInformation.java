/*
 * Immutable pair linking a VOD item to the binge watching notification type that applies to it;
 * both values are fixed in the constructor and only read back through the getters.
 */
package tv.caldelio.threeready.api.generic.model;

import tv.caldelio.threeready.api.vod.model.VodItem;

/**
 * Model class for holding information related to the binge watching notification
 */
public class BingeWatchingInformation {

    private final VodItem vodItem;
    private final BingeWatchingNotificationType bingeWatchingNotificationType;

    /**
     * Neither argument is checked, so a null item or type is stored and returned as given.
     */
    public BingeWatchingInformation(VodItem vodItem, BingeWatchingNotificationType bingeWatchingNotificationType) {
        this.vodItem = vodItem;
        this.bingeWatchingNotificationType = bingeWatchingNotificationType;
    }

    public VodItem getVodItem() {
        return vodItem;
    }

    public BingeWatchingNotificationType getBingeWatchingNotificationType() {
        return bingeWatchingNotificationType;
    }

}
