package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * Provide application feature control configuration.
 */
public interface FeatureControl extends Component, Parcelable {

    /**
     * @return Check if TVOD buy is enabled.
     */
    boolean hasBuyTVod();

    /**
     * @return Check if Mini Epg is enabled.
     */
    boolean hasMiniEpg();

    /**
     * @return Check if upsell is enabled for the npvr.
     */
    boolean hasNpvrUpsell();

    /**
     * @return Check if pvr is enabled.
     */
    boolean hasPvr();

    /**
     * @return Check if self-service is enabled.
     */
    boolean hasSelfService();

    /**
     * @return Check if time shift is enabled.
     */
    boolean hasTimeShift();

    /**
     * @return Check if search is enabled.
     */
    boolean hasSearch();

    /**
     * @return Check if google cast is enabled.
     */
    boolean hasGoogleCast();
}
