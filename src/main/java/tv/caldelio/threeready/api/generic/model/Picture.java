package tv.caldelio.threeready.api.generic.model;

import android.os.Parcelable;

/**
 * Represents a picture object model.
 */
public interface Picture extends Parcelable {

    /**
     * @return The type of the image.
     */
    String getType();

    /**
     * @return The image url.
     */
    String getUrl();

    /**
     * @return The width of the image.
     */
    Integer getWidth();

    /**
     * @return The image height.
     */
    Integer getHeight();
}
