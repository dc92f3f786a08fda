package tv.caldelio.threeready.api.config.model.local;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * Misc app settings. Ping intervals differ depending on connectivity, so checks can run at
 * separate rates.
 */
public interface MiscellaneousSettings extends Parcelable, Component {

    /**
     * Account code used for NPAW reporting.
     *
     * @return The name of the account.
     */
    String getNpawAccountCode();

    /**
     * The interval in milliseconds for checking the internet connection when internet connection is present.
     *
     * @return The interval in milliseconds.
     */
    long getPingIntervalWhenHasInternet();

    /**
     * The interval in milliseconds for checking the internet connection when NO internet connection is present.
     *
     * @return The interval in milliseconds.
     */
    long getPingIntervalWhenNoInternet();

    /**
     * The threshold size that should be used to specify if an image is small or not.
     *
     * @return The detail small image threshold size in pixels.
     */
    int getDetailPageSmallImageThreshold();

    /**
     * The link to open the sign up page in browser.
     *
     * @return The sign up link.
     */
    String getSignUpLink();

    /**
     * The number of items that should be displayed for collections, recordings, favourites when one wants to load all data at the first call
     * (PageSize and PageIndex are needed)
     *
     * @return The number of items that should be displayed for collections, recordings, favourites.
     */
    int getCollectionMaxItems();

    /**
     * Auto scroll interval when the gallery is not moving.
     */
    long getGalleryAutoScrollInterval();
}
