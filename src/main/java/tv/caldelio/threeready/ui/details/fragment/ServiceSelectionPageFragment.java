/*
 * A page that offers the ways to get access to a VOD item, a TV channel or a broadcast:
 * subscription options, and for VOD items also rent and buy options. It is built through one of
 * three factory methods. On first view creation it reads its arguments, hides itself, sets up the
 * title, subtext, close button and card list, and starts one background query through
 * UserAccountHandler. The query callback, run on the main thread, either hands off to a Navigator
 * page or dialog when there is one or no choice, or fills the shared list with cards and makes the
 * page visible. The list switches between horizontal and vertical with device orientation.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.api.vod.model.BuyOption;
import tv.caldelio.threeready.api.vod.model.RentOption;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.utils.SubscriptionUtils;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.decorator.HorizontalOffsetDecoration;
import tv.caldelio.threeready.ui.generic.decorator.VerticalOffsetDecoration;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.modular.presenter.card.subscription.BuyCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.subscription.RentCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.subscription.SubscriptionOptionCardPresenter;

/**
 * Displays a list of Service Offerings for a package.
 */
public class ServiceSelectionPageFragment extends BaseFragment {
    private static final String TAG = "tv.caldelio.threeready.ui.details.fragment.ServiceSelectionPageFragment";
    /**
     * Key into the AppConfig product settings map; its value is cast to String and used as the
     * product code for time machine plus broadcasts.
     */
    public static final String PRODUCT_CODE_TIME_MACHINE_PLUS = "product_code_time_machine_plus";

    /**
     * Argument keys: the VOD factory sets only EXTRA_VOD, the channel factory sets EXTRA_CHANNEL
     * and EXTRA_INITIALIZE_FROM_PLAYER, and the broadcast factory sets EXTRA_BROADCAST and
     * EXTRA_BROADCAST_TIME_MACHINE_PLUS.
     */
    private static final String EXTRA_CHANNEL = "EXTRA_CHANNEL";
    private static final String EXTRA_VOD = "EXTRA_VOD";
    private static final String EXTRA_BROADCAST = "EXTRA_BROADCAST";
    private static final String EXTRA_BROADCAST_TIME_MACHINE_PLUS = "EXTRA_BROADCAST_TIME_MACHINE_PLUS";
    private static final String EXTRA_INITIALIZE_FROM_PLAYER = "EXTRA_INITIALIZE_FROM_PLAYER";


    // RecyclerView for the subscription option card items.
    RecyclerView serviceSelectionRecyclerView;

    // ArrayObjectAdapter for the subscription options.
    private ArrayObjectAdapter adapter;
    /**
     * Binds the items of the adapter to the card presenter registered for each item's class in
     * initRecyclerView.
     */
    ItemBridgeAdapter itemBridgeAdapter;

    private VodItem vodItem;
    private Broadcast broadcast;
    private TvChannel channel;
    /**
     * Only the channel factory can set this; it decides whether leaving the page requests
     * landscape again, and it is passed on to showSubscriptionPage.
     */
    private boolean initializedFromPlayer;

    /**
     * Backing list handed to the adapter; a new empty list is created on each view rebuild, and
     * the query callback appends to it.
     */
    private List<BaseContentItem> serviceItems;

    /**
     * Holds the subscription of the most recent query, so onDestroy can dispose it.
     */
    private Disposable disposable;

    private final Navigator navigator = Components.get(Navigator.class);
    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    protected Translator translator = Components.get(Translator.class);

    /**
     * A single dimension gives the gap for both the horizontal and the vertical decoration.
     */
    private static final int offsetDimenResId = R.dimen.service_selection_space;
    HorizontalOffsetDecoration horizontalOffsetDecoration;
    VerticalOffsetDecoration verticalOffsetDecoration;
    /**
     * Read from the arguments; only the broadcast factory stores it, so it is false for VOD and
     * channel pages.
     */
    boolean timeMachinePlus = false;

    /**
     * VOD page: no player flag is stored, so initializedFromPlayer stays false and closing never
     * forces landscape.
     */
    public static ServiceSelectionPageFragment newInstance(VodItem vodItem) {
        ServiceSelectionPageFragment pageFragment = new ServiceSelectionPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_VOD, vodItem);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /**
     * Channel page; initializedFromPlayer true means the page was opened from the player, and
     * landscape is requested again when it is left.
     */
    public static ServiceSelectionPageFragment newInstance(TvChannel channel, boolean initializedFromPlayer) {
        ServiceSelectionPageFragment pageFragment = new ServiceSelectionPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CHANNEL, channel);
        args.putBoolean(EXTRA_INITIALIZE_FROM_PLAYER, initializedFromPlayer);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /**
     * Broadcast page; with timeMachinePlus true, the broadcast's own product code is ignored and
     * the product code from the app config is queried instead.
     */
    public static ServiceSelectionPageFragment newInstance(Broadcast broadcast, boolean timeMachinePlus) {
        ServiceSelectionPageFragment pageFragment = new ServiceSelectionPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BROADCAST, broadcast);
        args.putBoolean(EXTRA_BROADCAST_TIME_MACHINE_PLUS, timeMachinePlus);

        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept and reused across view recreation unless shouldRefresh is set;
        // getAndSet clears the flag, so one request causes exactly one rebuild.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = inflater.inflate(R.layout.service_selection_page, container, false);

            DeviceUtils.requestDefaultOrientation(getActivity());

            // Without arguments all content fields stay null and the broadcast branch below shows
            // a generic error.
            if (getArguments() != null) {
                vodItem = getArguments().getParcelable(EXTRA_VOD);
                broadcast = getArguments().getParcelable(EXTRA_BROADCAST);
                channel = getArguments().getParcelable(EXTRA_CHANNEL);
                timeMachinePlus = getArguments().getBoolean(EXTRA_BROADCAST_TIME_MACHINE_PLUS);
                initializedFromPlayer = getArguments().getBoolean(EXTRA_INITIALIZE_FROM_PLAYER, false);
            }

            // Stays invisible until a query callback decides to list cards; the paths that
            // redirect to another page or show a dialog never make it visible.
            rootView.setVisibility(View.INVISIBLE);
            initTitle();
            initSubtext();
            initRecyclerView();

            ImageView exit = rootView.findViewById(R.id.service_selection_page_exit);
            VectorChildFinder vector = new VectorChildFinder(getContext(), R.drawable.ico_close, exit);
            ViewUtils.changeDrawableFillColor(vector.findPathByName("icon"), layoutConfig.getIconColor());

            // Close button: restore orientation first, then go back through the navigator's
            // activity, then log a button click with track id button_close.
            exit.setOnClickListener(v -> {
                resetOrientationIfNeeded();
                Components.get(Navigator.class).getActivity().onBackPressed();

                Event event = new Event<>(ApplicationEvent.ButtonClick);
                event.addDetail(ApplicationDetail.TrackId, "button_close");
                Log.event(event);
            });

            // Query the subscription options for the given content.
            if (channel != null) {
                getSubscriptionForChannels();
            } else if (vodItem != null) {
                getSubscriptionOptionsVod();
            } else {
                // Also reached when neither channel nor VOD item was given, so a missing broadcast
                // is reported there.
                getSubscriptionOptionsBroadcast();
            }
        }

        return rootView;
    }

    /**
     * Initialize the list of service option cards.
     */
    private void initRecyclerView() {
        // A fresh list on every rebuild, so cards from an earlier load are not duplicated.
        serviceItems = new ArrayList<>();
        serviceSelectionRecyclerView = rootView.findViewById(R.id.service_selection_container);

        horizontalOffsetDecoration = new HorizontalOffsetDecoration(getContext().getResources().getDimensionPixelSize(offsetDimenResId));
        verticalOffsetDecoration = new VerticalOffsetDecoration(getContext().getResources().getDimensionPixelSize(offsetDimenResId));
        // Must come after both decorations are created, since setupLayoutManager adds one of them
        // and removes the other.
        setupLayoutManager();

        adapter = new ArrayObjectAdapter(serviceItems);

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(SubscriptionOption.class, new SubscriptionOptionCardPresenter(getContext()))
                .addClassPresenter(RentOption.class, new RentCardPresenter(getContext()))
                .addClassPresenter(BuyOption.class, new BuyCardPresenter(getContext()));

        itemBridgeAdapter = new ItemBridgeAdapter(adapter, presenterSelector);
        serviceSelectionRecyclerView.setAdapter(itemBridgeAdapter);
    }

    void setupLayoutManager() {
        // orientationUpdated can call this before the view exists; without this check nothing
        // would be set up yet to configure.
        if (serviceSelectionRecyclerView == null) {
            return;
        }

        // Horizontal cards only on a tablet in landscape; phones in landscape and tablets in
        // portrait get a vertical list.
        if (getContext() != null && DeviceUtils.isTablet(getContext()) && DeviceUtils.isLandscape(getContext())) {
            serviceSelectionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

            // service selection space between two cards
            serviceSelectionRecyclerView.addItemDecoration(horizontalOffsetDecoration);
            // Removing the other orientation's decoration leaves the spacing matching the current
            // direction after a rotation.
            serviceSelectionRecyclerView.removeItemDecoration(verticalOffsetDecoration);

        } else {
            serviceSelectionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

            serviceSelectionRecyclerView.addItemDecoration(verticalOffsetDecoration);
            serviceSelectionRecyclerView.removeItemDecoration(horizontalOffsetDecoration);
        }

        serviceSelectionRecyclerView.invalidate();
    }

    /**
     * When the page was not opened from the player this does nothing, leaving the default
     * orientation requested in onCreateView.
     */
    public void resetOrientationIfNeeded() {
        // Return to landscape when the page was opened from the player.
        if (initializedFromPlayer) {
            DeviceUtils.requestLandscapeOrientation(getActivity());
        }
    }

    public void initTitle() {
        FontTextView titleTextView = rootView.findViewById(R.id.service_selection_title);
        titleTextView.setTextColor(layoutConfig.getFontColor());
        // Title and subtext texts come from the translator by key, colored with the layout font
        // color.
        titleTextView.setText(translator.get("SCREEN_UPSELL_TITLE"));
    }

    public void initSubtext() {
        FontTextView subtextTextView = rootView.findViewById(R.id.service_selection_subtext);
        subtextTextView.setTextColor(layoutConfig.getFontColor());
        subtextTextView.setText(translator.get("SCREEN_UPSELL_SUBTEXT"));
    }

    @Override
    public boolean onBackPressed() {
        // Orientation is restored before the base class handles the back press, matching the close
        // button.
        resetOrientationIfNeeded();
        return super.onBackPressed();
    }

    @Override
    protected void orientationUpdated(int orientation) {
        super.orientationUpdated(orientation);
        // A rotation re-runs the layout choice, so a tablet switches between a horizontal row and
        // a vertical list.
        setupLayoutManager();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a query still running when the fragment goes away, so its callback cannot touch
        // the navigator or views afterwards.
        RxUtils.disposeSafely(disposable);
    }

    /**
     * Get the subscription options of a channel to display them.
     */
    private void getSubscriptionForChannels() {
        // A channel without a subscription product name cannot be queried; a generic error is
        // shown and no request is made.
        if (channel.getSubscriptionProductName() == null) {
            Log.e(TAG, "Cannot open subscription page without valid product code.");
            navigator.showGenericError();
            return;
        }
        // Channels use the TV lookup, keyed by the subscription product name.
        getSubscriptionOptionsByChannelCode(channel.getSubscriptionProductName());
    }

    private void getSubscriptionOptionsVod() {
        if (vodItem == null) {
            Log.e(TAG, "Cannot open subscription page without valid vod item.");
            navigator.showGenericError();
            return;
        }
        // A VOD item without a product code gets a generic error instead of a query.
        if (vodItem.getProductCode() == null) {
            Log.e(TAG, "Cannot open subscription page without valid product code.");
            navigator.showGenericError();
            return;
        }
        getSubscriptionOptionByProductCode(vodItem.getProductCode());
    }

    private void getSubscriptionOptionsBroadcast() {
        if (broadcast == null) {
            Log.e(TAG, "Cannot open subscription page without valid broadcast item.");
            navigator.showGenericError();
            return;
        }

        if (timeMachinePlus) {
            AppConfig appConfig = Components.get(AppConfig.class);
            // The time machine plus product code comes from the product settings, not from the
            // broadcast.
            String productCode = (String) appConfig.getProductSettings().get(PRODUCT_CODE_TIME_MACHINE_PLUS);
            getSubscriptionOptionByProductCode(productCode);

        } else {
            if (broadcast.getProductCode() == null) {
                Log.e(TAG, "Cannot open subscription page without valid product code.");
                navigator.showGenericError();
                return;
            }
            // Other broadcasts use the same TV lookup as channels, with the broadcast's product
            // code as the channel code.
            getSubscriptionOptionsByChannelCode(broadcast.getProductCode());
        }
    }

    /**
     * Load the subscription options for the given product and display them,
     * together with the rent and buy options of the VOD item, if any.
     *
     * @param productCode The product code to load the subscriptions for.
     */
    private void getSubscriptionOptionByProductCode(String productCode) {
        // Store the product code in the subscription utils.
        SubscriptionUtils.setProductCode(productCode);

        // The request runs on an io thread and its result is handled on the main thread, where the
        // views and navigator are used.
        disposable = Components.get(UserAccountHandler.class)
                .getSubscriptionOptionsForProduct(productCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriptionOptions -> {
                    // With no subscriptions the VOD options decide: neither gives the no-product
                    // dialog, only one goes straight to its page, both list a rent and a buy card.
                    if (subscriptionOptions.isEmpty()) {
                        if (!isVodRentable() && !isVodBuyable()) {
                            Log.e(TAG, "No subscription option for product " + productCode);
                            navigator.showNoProductDialog();
                        } else if (isVodBuyable() && !isVodRentable()) {
                            navigator.showBuyOptionPage(vodItem, true);
                        } else if (!isVodBuyable() && isVodRentable()) {
                            navigator.showRentOptionPage(vodItem, true);
                        } else {
                            serviceItems.add(new RentOption(vodItem));
                            serviceItems.add(new BuyOption(vodItem));
                            adapter.setItems(serviceItems);
                            rootView.setVisibility(View.VISIBLE);
                        }
                    } else if (subscriptionOptions.size() == 1 && !isVodRentable() && !isVodBuyable()) {
                        navigator.showSubscriptionPage(subscriptionOptions.get(0), initializedFromPlayer);
                    } else {
                        // Cards are ordered subscriptions first, then rent, then buy; for example
                        // two subscriptions and a rentable, not buyable item give three cards.
                        serviceItems.addAll(subscriptionOptions);

                        if (isVodRentable()) {
                            serviceItems.add(new RentOption(vodItem));
                        }
                        if (isVodBuyable()) {
                            serviceItems.add(new BuyOption(vodItem));
                        }
                        adapter.setItems(serviceItems);
                        rootView.setVisibility(View.VISIBLE);
                    }
                }, throwable -> {
                    // On failure a rentable item goes to its rent page even if it is also buyable;
                    // only a buy-only item goes to the buy page, and with neither a generic error
                    // is shown.
                    Log.e(TAG, "Failed to retrieve subscriptions for product ", throwable);
                    if (!isVodRentable() && !isVodBuyable()) {
                        navigator.showGenericError(throwable);
                    } else if (isVodRentable()) {
                        Log.d(TAG, "Redirecting to rental page ");
                        navigator.showRentOptionPage(vodItem, true);
                    } else {
                        Log.d(TAG, "Redirecting to buying page ");
                        navigator.showBuyOptionPage(vodItem, true);
                    }
                });
    }

    private boolean isVodRentable() {
        // For channel and broadcast pages vodItem is null, so both checks are false and the
        // product callback behaves as a plain subscription list.
        return vodItem != null && vodItem.isRentable();
    }

    private boolean isVodBuyable() {
        // Buying also requires the item to be a TVOD item, not only buyable.
        return vodItem != null && vodItem.isTVod() && vodItem.isBuyable();
    }

    /**
     * Load the subscription options for the given channel code and display them.
     *
     * @param channelCode The channel code to load the subscriptions for.
     */
    private void getSubscriptionOptionsByChannelCode(String channelCode) {
        // Store the channel code in the subscription utils.
        SubscriptionUtils.setChannelCode(channelCode);

        // Same threading as the product query: fetch on io, handle on the main thread.
        disposable = Components.get(UserAccountHandler.class).getSubscriptionOptionsForTv(channelCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriptionOptions -> {
                    // Channel results have no rent or buy fallback: none gives the no-product
                    // dialog, one opens its page directly, more are listed.
                    if (subscriptionOptions.isEmpty()) {
                        Log.e(TAG, "No subscription option for product " + channelCode);
                        navigator.showNoProductDialog();
                    } else if (subscriptionOptions.size() == 1) {
                        navigator.showSubscriptionPage(subscriptionOptions.get(0), initializedFromPlayer);
                    } else {
                        // The page is made visible before the cards are added, which is the
                        // reverse order of the product callback.
                        rootView.setVisibility(View.VISIBLE);
                        serviceItems.addAll(subscriptionOptions);
                        adapter.setItems(serviceItems);
                    }
                }, throwable -> {
                    // Any failure of the channel query shows a generic error carrying the
                    // throwable, then logs it.
                    navigator.showGenericError(throwable);
                    Log.e(TAG, "Failed to retrieve subscriptions for product", throwable);
                });
    }

}
