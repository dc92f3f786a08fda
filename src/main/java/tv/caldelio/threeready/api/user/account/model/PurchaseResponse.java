package tv.caldelio.threeready.api.user.account.model;

import java.io.Serializable;

/**
 * Interface for parsed subscription object elements.
 *
 */
public interface PurchaseResponse extends Serializable {

    /**
     * Cart id returned after ordering a product.
     */
    String cartId();

}
