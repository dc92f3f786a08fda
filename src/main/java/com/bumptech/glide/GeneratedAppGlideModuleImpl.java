/*
 * Passes Glide's start-up hooks straight to one GlideConfigModule instance. Options, component
 * registration and the manifest-parsing choice all come from that module, and no module class is
 * excluded. Every request manager Glide creates is built as a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import tv.caldelio.threeready.app.glide.GlideConfigModule;
import tv.caldelio.threeready.app.glide.GlideRequests;

/**
 * The class Glide looks up by name at start to find the app's {@code @GlideModule}
 * ({@link GlideConfigModule}); the build runs no annotation processor, so it is kept here. Its
 * request managers are the app's {@link GlideRequests}.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideConfigModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // The Context argument is not used. The module is created once here, and every delegated
        // call below goes to this same instance.
        appGlideModule = new GlideConfigModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module class is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // A constructor reference used as the factory, so every request manager handed out is a
        // GlideRequests.
        return GlideRequests::new;
    }
}
