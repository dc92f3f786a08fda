package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import java.util.List;

/**
 * Conditions restricting when and for which languages a message is shown.
 */
public interface ConditionalDisplay extends Parcelable {

    /**
     * @return The days when the messages should be shown.
     */
    List<String> getDays();

    /**
     * @return The time interval when the message should be shown.
     */
    TimeInterval getTime();

    /**
     * @return The languages on which the message is shown.
     */
    List<String> getLanguages();
}
