package tv.caldelio.threeready.api.user.account.model;

import java.io.Serializable;

/**
 * Interface for parsed response object elements.
 *
 */
public interface MainCategoryItem extends Serializable {

    /**
     * Id, name and type of a category returned by the My World requests.
     */
    String getId();

    String getName();

    String getType();

}
