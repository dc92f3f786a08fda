// Replaces the vector child finder library (not served by any registry): shows one of the app's
// vector drawables in an ImageView and finds its paths by android:name so they can be recoloured.
package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public class VectorChildFinder {
    private final VectorDrawableCompat vectorDrawable;

    /**
     * Parses the drawable and sets it on the image view. A resource that is no vector drawable is
     * set as it is, and then has no paths to find.
     */
    public VectorChildFinder(Context context, @DrawableRes int vectorRes, ImageView imageView) {
        vectorDrawable = VectorDrawableCompat.create(context.getResources(), vectorRes, context.getTheme());
        if (vectorDrawable != null) {
            // Drawn afresh each time, so a colour set on a path later still shows.
            vectorDrawable.setAllowCaching(false);
            imageView.setImageDrawable(vectorDrawable);
        } else {
            imageView.setImageResource(vectorRes);
        }
    }

    /** The path with this android:name, or null when there is none. */
    public VectorDrawableCompat.VFullPath findPathByName(String pathName) {
        Object target = vectorDrawable == null ? null : vectorDrawable.getTargetByName(pathName);
        return target instanceof VectorDrawableCompat.VFullPath ? (VectorDrawableCompat.VFullPath) target : null;
    }
}
