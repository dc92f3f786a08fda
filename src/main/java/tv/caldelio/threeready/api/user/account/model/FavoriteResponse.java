package tv.caldelio.threeready.api.user.account.model;

import java.util.List;

/**
 * Interface for favorite response object elements.
 *
 */
public interface FavoriteResponse {

    /**
     * Type groups the items of one favorite response.
     */
    int getType();

    List<? extends FavoriteItem> getItems();

}
