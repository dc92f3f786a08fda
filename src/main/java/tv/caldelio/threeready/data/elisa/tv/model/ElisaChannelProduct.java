/*
 * Product record that Gson fills from a channel's data. id is read from the lowercase key "id"
 * while the other keys are capitalized. Missing keys leave their field null. Serializable, so it
 * can be written along with the objects that hold it.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Product a channel belongs to, e.g. its subscription, with the user's entitlement state for it.
 */
public class ElisaChannelProduct implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("Name")
    private String name;

    /**
     * Type of the product [Subscription, Transaction, Free].
     */
    @SerializedName("Type")
    private String type;

    @SerializedName("EntitlementState")
    private String entitlementState;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getEntitlementState() {
        return entitlementState;
    }
}
