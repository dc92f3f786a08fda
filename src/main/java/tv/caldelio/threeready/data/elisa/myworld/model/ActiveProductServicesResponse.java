/*
 * Gson model for a response listing subscription services, read from the subscription_services
 * JSON field.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ActiveProductServicesResponse implements Serializable {

    @SerializedName("subscription_services")
    List<SubscriptionOptionElisa> subscriptionOptions;

    public List<SubscriptionOptionElisa> getSubscriptionOptions() {
        // A missing or null field yields an empty list, never null.
        return subscriptionOptions == null ? Collections.emptyList() : subscriptionOptions;
    }
}
