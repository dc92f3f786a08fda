package tv.caldelio.threeready.api.generic.contract;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * API to provide custom locale settings based on the user country.
 *
 */
public interface LocaleSettings extends Parcelable, Component {
    /**
     * Provide system time format based on the system properties.
     */
    String getTimeFormat();
}
