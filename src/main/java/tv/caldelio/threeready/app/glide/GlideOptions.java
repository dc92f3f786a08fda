/*
 * Narrows the chained return types of RequestOptions to GlideOptions, so that apply and clone keep
 * this type for the caller.
 */
package tv.caldelio.threeready.app.glide;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options of this app's {@link GlideRequests}: options set on the request manager are
 * kept as this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    @NonNull
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        // super.apply merges the given options into this object and returns it, so the cast holds.
        return (GlideOptions) super.apply(options);
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        // Object.clone keeps the runtime class, so a clone of a GlideOptions is a GlideOptions.
        return (GlideOptions) super.clone();
    }
}
