/*
 * Maps the reply to an orderProduct call, exposing only cart_id through PurchaseResponse, null
 * when the key is absent.
 */
package tv.caldelio.threeready.data.elisa.user.account.model;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.user.account.model.PurchaseResponse;

public class ElisaPurchaseResponse implements PurchaseResponse {

    @SerializedName(value = "cart_id")
    private String cartId;

    @Override
    public String cartId() {
        return cartId;
    }
}
