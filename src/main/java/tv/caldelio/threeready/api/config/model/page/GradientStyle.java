/*
 * Parcelable two-color gradient: its direction plus start and end colors.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

public interface GradientStyle extends Parcelable {

    GradientOrientation getOrientation();
    int getFromColor();
    int getToColor();

}
