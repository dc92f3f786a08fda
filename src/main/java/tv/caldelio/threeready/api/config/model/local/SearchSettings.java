package tv.caldelio.threeready.api.config.model.local;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * Search input limits. The threshold is a character count, and the timeout is in milliseconds.
 */
public interface SearchSettings extends Parcelable, Component {

    /**
     * The number of characters that the user can input in the search box.
     *
     * @return The search key threshold value (0...N).
     */
    int getKeyThreshold();

    /**
     * @return The cancelling trigger time in milliseconds.
     */
    long getTriggerTimeout();
}
