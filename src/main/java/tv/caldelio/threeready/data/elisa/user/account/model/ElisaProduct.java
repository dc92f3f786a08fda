/*
 * Maps one entitlement product from JSON and exposes it through the Product interface.
 */
package tv.caldelio.threeready.data.elisa.user.account.model;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.user.account.model.Product;

/**
 * Entitlement products on the Elisa platform.
 */
public class ElisaProduct implements Product {

    @SerializedName("id")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("EntitlementState")
    private String entitlementState;

  @Override
    public boolean isEntitled() {
        // Compares the state to the Entitled constant's name ignoring case, so "ENTITLED" counts,
        // while null, NotEntitled or any other text gives false.
        return Entitlement.Entitled.name().equalsIgnoreCase(entitlementState);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }
}
