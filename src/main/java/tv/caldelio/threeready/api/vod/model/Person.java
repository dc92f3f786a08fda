/*
 * A person tied to video content, with a display title built from the first and last names.
 */
package tv.caldelio.threeready.api.vod.model;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;

public interface Person extends BaseContentItem {
    String getFirstName();

    String getLastName();

    @Override
    default String getTitle() {
        // Trim drops a stray space: "Ann" plus ' ' plus "" gives "Ann " and then "Ann".
        return (getFirstName() + ' ' + getLastName()).trim();
    }
    default boolean isDirector() {
        return false;
    }
    default boolean isFavouriteType() {
        return false;
    }
}
