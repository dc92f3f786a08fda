package tv.caldelio.threeready.api.config.model.local;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * PIN entry limits. After the allowed wrong attempts, entry is locked for getLockDuration
 * milliseconds.
 */
public interface PinSettings extends Parcelable, Component {
    /**
     * @return The number of wrong pin attempts allowed.
     */
    int getAllowedWrongAttempts();

    /**
     * @return The duration to lock PIN entry component in milliseconds
     * when locking after failing to enter PIN code.
     */
    long getLockDuration();

    /**
     * @return ResetPinLink.
     */
    String getResetPinLink();
}
