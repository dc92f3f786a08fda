/*
 * Maps each ModuleConfig to the presenter that renders it. The constructor creates one presenter
 * instance per (data type, variant) key in six maps, one for each module type, then caches every
 * instance in a flat array. getPresenter picks the map from the config's ModuleType and looks up
 * the pair built from its data type and variant. Instances are shared by all items with the same
 * key, and any miss along the way returns null rather than throwing.
 */
package tv.caldelio.threeready.ui.modular.presenter.module;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataType;
import tv.caldelio.threeready.api.config.model.page.ModuleType;
import tv.caldelio.threeready.api.config.model.page.ModuleVariant;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.epg.presenter.EpgPresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.channel.TvChannelA1CollectionPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.mixed.MixedA1CollectionModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.mixed.NowAndNextCollectionModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.movie.PortraitA1CollectionModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.collection.person.RoundedA1CollectionPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.channel.TvChannelA1StripeModule;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.channel.TvChannelC1StripeModule;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.editorial.EditorialStripePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery.GalleryStripePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed.MixedA1StripeModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed.NowAndNextStripeModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.person.RoundedA1StripePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.repeater.RepeaterModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.vod.VodA2StripeModulePresenter;
import tv.caldelio.threeready.ui.pvr.RemainingQuotaModulePresenter;

/**
 * Presenter selector to dynamically create presenters based on the module specification.
 */
public class ModulePresenterSelector extends PresenterSelector {
    /**
     * Full class name, used as the log tag for the warning in getPresenter.
     */
    private static final String TAG = "tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenterSelector";

    /**
     * Pair.equals compares both members, so the new Pair built in getPresenter finds the entry
     * stored here; a pair not registered in the chosen map yields null.
     */
    private final Map<Pair<ModuleDataType, ModuleVariant>, ModulePresenter> stripeModulePresenterMap = new HashMap<>();
    private final Map<Pair<ModuleDataType, ModuleVariant>, ModulePresenter> collectionModulePresenterMap = new HashMap<>();
    private final Map<Pair<ModuleDataType, ModuleVariant>, ModulePresenter> dynamicModulePresenterMap = new HashMap<>();
    private final Map<Pair<ModuleDataType, ModuleVariant>, ModulePresenter> repeaterModulePresenterMap = new HashMap<>();
    private final Map<Pair<ModuleDataType, ModuleVariant>, ModulePresenter> progressBarModulePresenterMap = new HashMap<>();
    private final Map<Pair<ModuleDataType, ModuleVariant>, ModulePresenter> galleryModulePresenterMap = new HashMap<>();
    /**
     * Built once at the end of the constructor with 18 entries: 8 stripe, 5 collection, 2 gallery
     * and 1 each for dynamic, repeater and progress bar.
     */
    private Presenter[] presenters;

    /**
     * Every presenter gets the same context and loader, so all modules of a page share one
     * DataSourceLoader.
     */
    public ModulePresenterSelector(Context context, DataSourceLoader dataSourceLoader) {

        // Stripe module presenters
        stripeModulePresenterMap.put(Pair.create(ModuleDataType.Mixed, ModuleVariant.A1),
                new MixedA1StripeModulePresenter(context, dataSourceLoader)
        );
        // The key is Portrait/A1, and the lookup uses only the key, so this presenter class serves
        // that combination.
        stripeModulePresenterMap.put(Pair.create(ModuleDataType.Portrait, ModuleVariant.A1),
                new VodA2StripeModulePresenter(context, dataSourceLoader)
        );
        stripeModulePresenterMap.put(Pair.create(ModuleDataType.TvChannel, ModuleVariant.A1),
                new TvChannelA1StripeModule(context, dataSourceLoader)
        );
        // TvChannel is the only stripe data type with two variants, A1 and C1, each with its own
        // presenter.
        stripeModulePresenterMap.put(Pair.create(ModuleDataType.TvChannel, ModuleVariant.C1),
                new TvChannelC1StripeModule(context, dataSourceLoader)
        );
        stripeModulePresenterMap.put(Pair.create(ModuleDataType.Editorial, ModuleVariant.A1),
                new EditorialStripePresenter(context, dataSourceLoader)
        );
        stripeModulePresenterMap.put(Pair.create(ModuleDataType.TvNowNext, ModuleVariant.A1),
                new NowAndNextStripeModulePresenter(context, dataSourceLoader)
        );
        stripeModulePresenterMap.put(Pair.create(ModuleDataType.Rounded, ModuleVariant.A1),
                new RoundedA1StripePresenter(context, dataSourceLoader)
        );
        // SubscriptionPackage uses the same presenter class as Mixed/A1 but gets a separate
        // instance, so both appear in the cached array.
        stripeModulePresenterMap.put(Pair.create(ModuleDataType.SubscriptionPackage, ModuleVariant.A1),
                new MixedA1StripeModulePresenter(context, dataSourceLoader)
        );

        // Collection module presenters
        collectionModulePresenterMap.put(Pair.create(ModuleDataType.TvChannel, ModuleVariant.A1),
                new TvChannelA1CollectionPresenter(context, dataSourceLoader));
        // Several keys repeat those of the stripe map; the module's type alone decides which map,
        // and so which presenter, is used.
        collectionModulePresenterMap.put(Pair.create(ModuleDataType.Rounded, ModuleVariant.A1),
                new RoundedA1CollectionPresenter(context, dataSourceLoader));
        collectionModulePresenterMap.put(Pair.create(ModuleDataType.Portrait, ModuleVariant.A1),
                new PortraitA1CollectionModulePresenter(context, dataSourceLoader));
        collectionModulePresenterMap.put(Pair.create(ModuleDataType.Mixed, ModuleVariant.A1),
                new MixedA1CollectionModulePresenter(context, dataSourceLoader));
        collectionModulePresenterMap.put(Pair.create(ModuleDataType.TvNowNext, ModuleVariant.A1),
                new NowAndNextCollectionModulePresenter(context, dataSourceLoader));

        // Dynamic modules
        dynamicModulePresenterMap.put(Pair.create(ModuleDataType.Guide, ModuleVariant.A1),
                new EpgPresenter(context, dataSourceLoader));

        // Repeater modules
        repeaterModulePresenterMap.put(Pair.create(ModuleDataType.Mixed, ModuleVariant.A1),
                new RepeaterModulePresenter(context, dataSourceLoader, this));

        // Progress bar
        progressBarModulePresenterMap.put(Pair.create(ModuleDataType.RecordingQuota, ModuleVariant.A1),
                new RemainingQuotaModulePresenter(context, dataSourceLoader));

        // Gallery
        galleryModulePresenterMap.put(Pair.create(ModuleDataType.Single, ModuleVariant.A1),
                new GalleryStripePresenter(context, dataSourceLoader)
        );
        // Single and MultipleAssets each get their own GalleryStripePresenter instance rather than
        // sharing one.
        galleryModulePresenterMap.put(Pair.create(ModuleDataType.MultipleAssets, ModuleVariant.A1),
                new GalleryStripePresenter(context, dataSourceLoader)
        );

        //  Cache presenters.
        List<Presenter> presenterList = new ArrayList<>(stripeModulePresenterMap.values());
        // Maps are appended in this fixed order, but within each map the HashMap iteration order
        // is unspecified, so array positions are not stable by key.
        presenterList.addAll(collectionModulePresenterMap.values());
        presenterList.addAll(galleryModulePresenterMap.values());
        presenterList.addAll(dynamicModulePresenterMap.values());
        // The repeater presenter received this selector before presenters is assigned below, so a
        // call it makes to getPresenters during construction sees null.
        presenterList.addAll(repeaterModulePresenterMap.values());
        presenterList.addAll(progressBarModulePresenterMap.values());
        // A zero-length array argument lets toArray allocate an array sized to the list.
        presenters = presenterList.toArray(new Presenter[0]);
    }

    @Override
    public Presenter getPresenter(Object item) {

        // instanceof is false for null, so a null item also takes this branch and gets the
        // warning.
        if (!(item instanceof ModuleConfig)) {
            Log.w(TAG, "presenter cannot be returned because item is not ModuleConfig.");
            return null;
        }

        // Find presenter based on type, data type and variant.
        ModuleConfig moduleConfig = (ModuleConfig) item;
        ModuleType type = moduleConfig.getType();
        // A config without a type returns null with no log entry.
        if (type == null) {
            return null;
        }

        // Example: Stripe with (TvChannel, C1) returns the C1 stripe presenter, while Collection
        // with the same pair returns null because the collection map registers only A1 for
        // TvChannel.
        switch (type) {
            case Stripe:
                return stripeModulePresenterMap.get(Pair.create(moduleConfig.getDataType(), moduleConfig.getVariant()));
            case Gallery:
                return galleryModulePresenterMap.get(Pair.create(moduleConfig.getDataType(), moduleConfig.getVariant()));
            case Collection:
                return collectionModulePresenterMap.get(Pair.create(moduleConfig.getDataType(), moduleConfig.getVariant()));
            case Repeater:
                return repeaterModulePresenterMap.get(Pair.create(moduleConfig.getDataType(), moduleConfig.getVariant()));
            case ProgressBar:
                return progressBarModulePresenterMap.get(Pair.create(moduleConfig.getDataType(), moduleConfig.getVariant()));
            case Dynamic:
                return dynamicModulePresenterMap.get(Pair.create(moduleConfig.getDataType(), moduleConfig.getVariant()));
            // Any ModuleType value not listed above gets no presenter.
            default:
                return null;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        // Returns the same cached array on every call, not a copy.
        return presenters;
    }
}
