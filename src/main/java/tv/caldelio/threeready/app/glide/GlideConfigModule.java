/*
 * Registers with Glide a loader for each content model type; each loader turns an item into a URL
 * that Glide's own GlideUrl loader then streams. Every factory is a lambda of
 * SimpleModuleLoaderFactory. That factory asks the MultiModelLoaderFactory for the
 * GlideUrl-to-InputStream loader and passes it to the model loader's constructor.
 */
package tv.caldelio.threeready.app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.Series;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.api.vod.model.Person;
import tv.caldelio.threeready.data.elisa.image.BroadcastItemGlideModelLoaderElisa;
import tv.caldelio.threeready.data.elisa.image.ChannelItemGlideLoaderElisa;
import tv.caldelio.threeready.data.elisa.image.DefaultGlideModelLoaderElisa;
import tv.caldelio.threeready.data.elisa.image.PersonItemGlideLoaderElisa;
import tv.caldelio.threeready.data.elisa.image.PlayOptionGlideModelLoaderElisa;
import tv.caldelio.threeready.data.elisa.image.SeriesItemGlideModelLoaderElisa;

/**
 * Defines custom {@link Glide} registry components.
 *
 */
@GlideModule
public class GlideConfigModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Prepended loaders go ahead of anything already registered for their class, while the
        // BaseContentItem loader is appended. A TvChannel, Broadcast, TvEvent, Person or Series
        // therefore reaches its own loader first, and other content items fall through to the
        // default. Series is prepended after the append, which makes no difference because prepend
        // inserts at the front.
        registry.prepend(TvChannel.class, InputStream.class,
                (SimpleModuleLoaderFactory<TvChannel>) urlLoader -> new ChannelItemGlideLoaderElisa(urlLoader))
            .prepend(Broadcast.class, InputStream.class,
                (SimpleModuleLoaderFactory<Broadcast>) urlLoader -> new BroadcastItemGlideModelLoaderElisa(urlLoader))
            .prepend(TvEvent.class, InputStream.class,
                (SimpleModuleLoaderFactory<TvEvent>) urlLoader -> new PlayOptionGlideModelLoaderElisa(urlLoader))
            .prepend(Person.class, InputStream.class,
                (SimpleModuleLoaderFactory<Person>) urlLoader -> new PersonItemGlideLoaderElisa(urlLoader))
            .append(BaseContentItem.class, InputStream.class,
                    (SimpleModuleLoaderFactory<BaseContentItem>) urlLoader -> new DefaultGlideModelLoaderElisa<>(urlLoader))
            .prepend(Series.class, InputStream.class,
                (SimpleModuleLoaderFactory<Series>) urlLoader -> new SeriesItemGlideModelLoaderElisa(urlLoader));
    }

    /**
     * The type bound requires every model to be a BaseContentItem, and the single abstract method
     * below is what the lambdas above implement.
     */
    private interface SimpleModuleLoaderFactory<TContentItem extends BaseContentItem> extends ModelLoaderFactory<TContentItem, InputStream> {
        @NonNull
        @Override
        default ModelLoader<TContentItem, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Glide calls this build; it fetches the registered GlideUrl loader so each model
            // loader can delegate the URL fetch to it.
            return build(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        /**
         * These factories hold no resources that would need releasing.
         */
        @Override
        default void teardown() {
            // Nothing to do here.
        }

        ModelLoader<TContentItem, InputStream> build(ModelLoader<GlideUrl, InputStream> modelLoader);
    }
}
