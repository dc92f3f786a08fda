/*
 * Request body for a parental pin change, which Gson writes as new_pin and old_pin; the
 * constructor takes the new pin first.
 */
package tv.caldelio.threeready.data.elisa.user.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * Object to change parental pin on device.
 */
public class ElisaPinChange {

    @SerializedName("new_pin")
    String newPin;

    @SerializedName("old_pin")
    String oldPin;

    public ElisaPinChange(String newPin, String oldPin) {
        this.newPin = newPin;
        this.oldPin = oldPin;
    }
}
