/*
 * Builds a self-service page from four fixed subscription stripes, one per subscription tag, in
 * place of the modules the page config lists. displayPage swaps the config's module list for the
 * four stripes, then loadPageData fetches the account's subscription packages once and splits them
 * by tag into four StripeData values. Each of these reaches updateStripeData on the main thread,
 * which puts the options into its stripe and replaces that stripe in the list adapter or appends
 * it. Only when all four have been emitted does the completion callback pass the inherited
 * pageConfig to the base class's displayPage. The fetch's Disposable is kept in a field and
 * disposed in onDestroy.
 */
package tv.caldelio.threeready.ui.myworld;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataType;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.ModuleStyle;
import tv.caldelio.threeready.api.config.model.page.ModuleType;
import tv.caldelio.threeready.api.config.model.page.ModuleVariant;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.modular.fragment.ModularSubPageFragment;

/**
 * Fragment to display my world -> self service page.
 */
public class SelfServiceFragment extends ModularSubPageFragment {

    /**
     * Each tag is compared with SubscriptionOption.getTag() using case-sensitive equals, so an
     * option whose tag differs only in case lands in no stripe.
     */
    private static final String TAG_TV_PACKAGE = "TV_PACKAGE";
    private static final String TAG_TV_ADDITIONS = "TV_ADDITIONS";
    private static final String TAG_TV_CHANNEL_BUNDLE = "TV_CHANNEL_BUNDLE";
    private static final String TAG_TV_CHANNEL = "TV_CHANNEL";

    public static final String PAGE_ID = "MY_WORLD_SELFSERVICE_PAGE";

    private Disposable disposable;
    /**
     * The four stripes live as long as the fragment, so their generated ids stay the same across
     * loads and updateStripeData can find and replace them in the adapter; the string passed in is
     * stored as the stripe's title.
     */
    protected final SubscriptionStripe tvPackStripe = new SubscriptionStripe("SCREEN_SELFSERVICE_TV_PACKS");
    protected final SubscriptionStripe additionalServicesStripe = new SubscriptionStripe("SCREEN_SELFSERVICE_ADDITIONAL_SERVICES");
    protected final SubscriptionStripe thematicPackagesStripe = new SubscriptionStripe("SCREEN_SELFSERVICE_THEMATIC_PACKAGES");
    protected final SubscriptionStripe channelSubscriptionsStripe = new SubscriptionStripe("SCREEN_SELFSERVICE_A_LA_CARTE_CHANNELS");

    /**
     * Method used to get a new instance of the SelfServiceFragment.
     *
     * @param pageConfig  config of the page to display.
     * @param parentTitle title of the menu item triggering page change
     * @return New instance of {@link SelfServiceFragment}.
     */
    public static SelfServiceFragment newInstance(PageConfig pageConfig, String parentTitle, int totalElements) {
        SelfServiceFragment fragment = new SelfServiceFragment();
        // totalElements is stored next to the two documented values under TOTAL_ELEMENTS.
        Bundle arguments = new Bundle();
        arguments.putParcelable("PAGE_CONFIG", pageConfig);
        arguments.putString("PARENT_TITLE", parentTitle);
        arguments.putInt("TOTAL_ELEMENTS", totalElements);
        fragment.setArguments(arguments);
        return fragment;
    }
    @Override
    protected void displayPage(PageConfig page) {
        // The PageConfig passed in is changed in place: its configured modules are dropped and the
        // four stripes are added in the order tv packs, additional services, thematic packages, a
        // la carte channels. When getModules() is null, nothing is replaced but the data is still
        // loaded.
        if (page.getModules() != null) {
            page.getModules().clear();
            page.getModules().addAll(Arrays.asList(tvPackStripe, additionalServicesStripe, thematicPackagesStripe, channelSubscriptionsStripe));
        }

        loadPageData();
    }

    private void loadPageData() {
        // The single package list becomes four emissions in a fixed order, each handled by
        // updateStripeData. An error is only logged, and super.displayPage is then never called;
        // it runs only in the completion callback, after all four stripes are filled.
        disposable = Components.get(UserAccountHandler.class).getSubscriptionPackages()
                .flatMapObservable(subscriptionItems -> Observable.just(
                        createStripeData(subscriptionItems, TAG_TV_PACKAGE, tvPackStripe),
                        createStripeData(subscriptionItems, TAG_TV_ADDITIONS, additionalServicesStripe),
                        createStripeData(subscriptionItems, TAG_TV_CHANNEL_BUNDLE, thematicPackagesStripe),
                        createStripeData(subscriptionItems, TAG_TV_CHANNEL, channelSubscriptionsStripe)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateStripeData, throwable -> Log.e(TAG, "Failed to retrieve subscription packages", throwable),
                        () -> super.displayPage(pageConfig));
    }

    /**
     * Keeps the input order and skips options with a null tag. If nothing matches, the result is
     * an empty list, not null; a null options list throws NullPointerException in the loop. For
     * example, options tagged TV_PACKAGE, TV_CHANNEL and null give only the first one for
     * TAG_TV_PACKAGE.
     */
    protected StripeData createStripeData(List<? extends SubscriptionOption> options,
                                        String tag, SubscriptionStripe stripe){
        StripeData data = new StripeData();
        data.stripe = stripe;
        List<SubscriptionOption> items = new ArrayList<>();
        for (SubscriptionOption option : options) {
            if (option.getTag() != null && option.getTag().equals(tag)) {
                items.add(option);
            }
        }
        data.items = items;
        return data;
    }

    /**
     * The options are set on the stripe before it goes into the adapter. A stripe already present
     * is replaced at its own index, so it keeps its place; a missing one is appended, so on a
     * first load into an adapter with no stripes they appear in emission order.
     */
    protected void updateStripeData(StripeData stripeData) {
        int position = findStripePositionInModularPage(stripeData.stripe.getId());
        ArrayObjectAdapter adapter = ((ItemBridgeAdapter) getModularPageView().getAdapter()).getAdapter();
        stripeData.stripe.setSubscriptionOptions(stripeData.items);
        if (position != -1) {
            adapter.replace(position, stripeData.stripe);
        } else {
            adapter.add(stripeData.stripe);
        }
    }

    /**
     * Linear scan that compares ids ignoring case and returns -1 when there is no match. Every
     * element of the inner ArrayObjectAdapter must be a SubscriptionStripe, because each one is
     * cast. The count comes from the outer adapter, so both adapters are expected to have the same
     * size.
     */
    private int findStripePositionInModularPage(String id) {
        int item_count = getModularPageView().getAdapter().getItemCount();
        for(int i = 0; i < item_count; i++){
            if(((SubscriptionStripe) ((ItemBridgeAdapter) getModularPageView().getAdapter()).getAdapter().get(i)).getId().equalsIgnoreCase(id)){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing stops a pending fetch from calling updateStripeData or super.displayPage after
        // the fragment is destroyed.
        RxUtils.disposeSafely(disposable);
    }

    /**
     * Carries one stripe together with the options chosen for it from createStripeData to
     * updateStripeData.
     */
    protected static class StripeData {
        public SubscriptionStripe stripe;
        public List<SubscriptionOption> items;
    }

    /**
     * Self service stripe implementation.
     * Used to convert the subscription options to module items.
     */
    public static class SubscriptionStripe implements ModuleConfig {
        /**
         * Static, so one counter serves every stripe in the process: successive instances get
         * SS-1, SS-2 and so on.
         */
        private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

        // Assigned once so the stripe can be found again in the adapter.
        private final String id = "SS-" + ID_GENERATOR.incrementAndGet();
        private String title;
        /**
         * Null until setSubscriptionOptions runs, so getElements returns null before the first
         * load.
         */
        public List<SubscriptionOption> subscriptionOptions;

        public SubscriptionStripe(String title) {
            this.title = title;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        /**
         * Type, variant and data type are fixed, so every stripe reports Stripe, A1 and
         * SubscriptionPackage whatever its content.
         */
        @Override
        public ModuleType getType() {
            return ModuleType.Stripe;
        }

        @Override
        public ModuleVariant getVariant() {
            return ModuleVariant.A1;
        }

        @Override
        public ModuleDataType getDataType() {
            return ModuleDataType.SubscriptionPackage;
        }

        @Override
        public void setTitle(String title) {
            // Not used
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public List getElements() {
            return subscriptionOptions;
        }

        public void setSubscriptionOptions(List<SubscriptionOption> subscriptionOptions) {
            this.subscriptionOptions = subscriptionOptions;
        }

        /**
         * Only the title is written and read back. A stripe rebuilt from a Parcel has no
         * subscription options, and because the id initializer runs again it gets a new id that
         * won't match the original in findStripePositionInModularPage.
         */
        protected SubscriptionStripe(Parcel in) {
            title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
        }

        /**
         * Items, collection, data source, style, sub-module and page are all null; the options are
         * exposed only through getElements.
         */
        @Override
        public List<? extends ModuleItem> getItems() {
            return null;
        }

        @Override
        public ModuleConfig getCollection() {
            return null;
        }

        @Override
        public ModuleDataSourceConfig getDataSource() {
            return null;
        }

        @Override
        public ModuleStyle getModuleStyle() {
            return null;
        }

        /**
         * Always false, and setLoading ignores its argument, so a stripe never reports a loading
         * state.
         */
        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public void setLoading(boolean loading) {
            // Not used
        }

        @Override
        public ModuleConfig getSubModule() {
            return null;
        }

        @Override
        public PageConfig buildPage() {
            return null;
        }

        public static final Parcelable.Creator<SubscriptionStripe> CREATOR = new Parcelable.Creator<SubscriptionStripe>() {
            @Override
            public SubscriptionStripe createFromParcel(Parcel in) {
                return new SubscriptionStripe(in);
            }

            @Override
            public SubscriptionStripe[] newArray(int size) {
                return new SubscriptionStripe[size];
            }
        };
    }
}
