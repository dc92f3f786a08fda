package tv.caldelio.threeready.api.generic.model;

import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable object for the same basic data which can be used
 * in common for the live tv programs and vod content itmes.
 */
public interface BaseContentItem extends Parcelable {

    /**
     * @return The unique id of the item.
     */
    String getId();

    /**
     * @return The title of the content item.
     */
    String getTitle();

    /**
     * @return The image list of the item.
     */
    List<Picture> getPictures();
}
