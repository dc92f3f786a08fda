/*
 * Gson-mapped user info response: each private field is filled from the JSON key named in its
 * SerializedName annotation, and the object is Serializable so it can be passed or stored as a
 * whole.
 */
package tv.caldelio.threeready.api.generic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model class for the user info response.
 */
public class ElisaUserInfo implements Serializable {

    /**
     * A key missing from the JSON leaves the field at its Java default, false here and null for
     * the string fields.
     */
    @SerializedName("guest")
    private boolean guest;
    @SerializedName("subscription")
    private String subscription;
    @SerializedName("sub")
    private String sub;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("email")
    private String email;

    public String getSubscription() {
        return subscription;
    }

    public String getSub() {
        return sub;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Prints all six fields in declaration order, wrapping string values in single quotes; a null
     * field prints as null.
     */
    @Override
    public String toString() {
        return "ElisaUserInfo{" +
                "guest=" + guest +
                ", subscription='" + subscription + '\'' +
                ", sub='" + sub + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
