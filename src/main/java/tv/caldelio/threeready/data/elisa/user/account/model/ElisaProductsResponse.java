/*
 * Wraps the product list that the UserApiService product calls return.
 */
package tv.caldelio.threeready.data.elisa.user.account.model;

import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

public class ElisaProductsResponse {

    /**
     * Flatten reads the list from the nested path Products then Product; getProducts returns an
     * empty list when it is absent.
     */
    @Flatten("Products::Product")
    List<ElisaProduct> products;

    public List<ElisaProduct> getProducts() {
        return products == null ? Collections.emptyList() : products;
    }
}
