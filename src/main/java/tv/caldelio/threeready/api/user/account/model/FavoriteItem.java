package tv.caldelio.threeready.api.user.account.model;

/**
 * Interface for favorite object items.
 *
 */
public interface FavoriteItem {

    /**
     * Name and value form one entry of a favorite response.
     */
    String getName();

    String getValue();

}
