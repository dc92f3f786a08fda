package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

/**
 * Interface which defines the details of a {@link MarkerType}.
 */
public interface ContentMarkerDetails extends Parcelable {

    /**
     * Reports whether getGradient carries a gradient style for this marker.
     */
    boolean hasGradient();

    GradientStyle getGradient();

    int getColor();

    float getTransparency();

    int getBackground();

    MarkerType getMarkerType();

    int getPriority();
}
