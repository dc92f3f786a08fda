/*
 * Shows one subscription option and lets the user subscribe to it or unsubscribe from it after a
 * PIN dialog. onCreateView reads the option and the opened-from-player flag from the arguments,
 * and onViewCreated then fills the cover, title, type, description and buttons from that option,
 * so the init methods depend on those arguments having been read first. A button click runs an
 * account call on the io scheduler and handles its result on the main thread. Success invalidates
 * the module caches and leaves the flow, while failure shows an error dialog whose dismissal also
 * leaves it. Leaving goes through exitSubscriptionFlow, which restores landscape when the page was
 * opened from the player and then navigates back.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devs.vectorchildfinder.VectorChildFinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.modular.ModuleDataSourceResolver;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.contract.ProductState;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.utils.SubscriptionUtils;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.ButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.button.VerticalButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.dialog.AlertDialog;
import tv.caldelio.threeready.ui.generic.dialog.BaseDialogFragment;
import tv.caldelio.threeready.ui.generic.dialog.ErrorDialog;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.toast.ToastElisa;

/**
 * Screen which shows details about the subscription (name, price, description, time interval).
 *
 */
public class SubscriptionPageFragment extends BaseFragment {

    private static final String EXTRA_SUBSCRIPTION_OPTION = "EXTRA_SUBSCRIPTION_OPTION";
    private static final String EXTRA_INITIALIZE_FROM_PLAYER = "EXTRA_INITIALIZE_FROM_PLAYER";
    /**
     * Tag values compared with subscriptionOption.getTag() in initType to choose the product type
     * label.
     */
    private static final String TV_ADDITIONS = "TV_ADDITIONS";
    private static final String TV_CHANNEL_BUNDLE = "TV_CHANNEL_BUNDLE";

    /**
     * Resolved from Components when the fragment is constructed, so they are available before any
     * lifecycle callback runs.
     */
    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    private final Translator translator = Components.get(Translator.class);
    private final Navigator navigator = Components.get(Navigator.class);


    private SubscriptionOption subscriptionOption;
    private boolean initializedFromPlayer;

    /**
     * Holds the subscription of the last subscribe or unsubscribe call started from a button, so
     * onDestroy can dispose it.
     */
    Disposable disposable;

    /**
     * Puts the option into the arguments bundle as a Parcelable, so it can be read back in
     * onCreateView after the fragment is recreated.
     */
    public static SubscriptionPageFragment newInstance(SubscriptionOption subscriptionOption, boolean initializedFromPlayer) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_SUBSCRIPTION_OPTION, subscriptionOption);
        arguments.putBoolean(EXTRA_INITIALIZE_FROM_PLAYER, initializedFromPlayer);

        SubscriptionPageFragment fragment = new SubscriptionPageFragment();
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated layout when the view is recreated; getAndSet(false) clears the
        // refresh flag, so one refresh request causes exactly one reinflation.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = inflater.inflate(R.layout.subscription_option_page, container, false);
        }

        // Requests the default orientation while this page is open; resetOrientationIfNeeded
        // switches back to landscape on exit when the page came from the player.
        DeviceUtils.requestDefaultOrientation(getActivity());

        // Without arguments, subscriptionOption stays null and the init calls in onViewCreated
        // would fail when they dereference it.
        if (getArguments() != null) {
            subscriptionOption  = getArguments().getParcelable(EXTRA_SUBSCRIPTION_OPTION);
            initializedFromPlayer  = getArguments().getBoolean(EXTRA_INITIALIZE_FROM_PLAYER,false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each init method looks up its views through rootView, so they must run after
        // onCreateView has set it.
        initCovers(subscriptionOption);

        initTitle();

        initType();

        initDescription();

        initActionButtons();

        ImageView close = view.findViewById(R.id.subscription_page_exit);

        // Tints only the vector path named "icon" inside the close drawable with the configured
        // icon color.
        ViewUtils.changeDrawableFillColor(new VectorChildFinder(getContext(), R.drawable.ico_close, close)
                        .findPathByName("icon"),
                layoutConfig.getIconColor());

        // Exits first and then logs a ButtonClick event tracked as "button_close".
        close.setOnClickListener(v -> {
            exitSubscriptionFlow();

            Event selectItem = new Event(ApplicationEvent.ButtonClick);
            selectItem.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(selectItem);
        });

    }
    /**
     * Initialize the page title.
     */
    public void initTitle(){
        String title;

        // A subscribed option gets the unsubscribe confirmation header and any other option gets
        // the subscribe one; both fill the service_name placeholder with the option title.
        if (subscriptionOption.isSubscribed()){
            title = translator.get("SCREEN_UNSUBSCRIBE_CONFIRMATION_HEADER", new HashMap<String, String>() {{
                put("service_name", subscriptionOption.getTitle());
            }});
        } else {
            title = translator.get("SCREEN_SUBSCRIBE_CONFIRMATION_HEADER", new HashMap<String, String>() {{
                put("service_name", subscriptionOption.getTitle());
            }});
        }

        FontTextView titleTextView = rootView.findViewById(R.id.subscription_page_title);
        titleTextView.setTextColor(layoutConfig.getFontColor());
        titleTextView.setText(title);
    }

    /**
     * Initialize the product type.
     */
    public void initType(){
        FontTextView type  = rootView.findViewById(R.id.subscription_type);
        type.setTextColor(layoutConfig.getFontColor());

        // getTag() must not be null, or equals throws. A tag matching neither constant leaves the
        // type view with whatever text the layout gives it.
        if (subscriptionOption.getTag().equals(TV_CHANNEL_BUNDLE)){
            type.setText(translator.get("TYPE_TV_PACKAGE"));
        } else if (subscriptionOption.getTag().equals(TV_ADDITIONS)){
            type.setText(translator.get("TYPE_ADDITIONAL_SERVICE"));
        }

    }

    /**
     * Initialize the description from the subscription options.
     */
    public void initDescription(){
        // Short description
        FontTextView description = rootView.findViewById(R.id.subscription_description);
        // The description view is made visible only for a non-blank short description; otherwise
        // its visibility stays as the layout defines it.
        if (!StringUtils.isBlank(subscriptionOption.getShortDescription())) {
            description.setVisibility(View.VISIBLE);
            description.setTextColor(layoutConfig.getFontColor());
            description.setText(subscriptionOption.getShortDescription());
        }
    }

    /**
     * Initiate the action buttons(un/subscribe etc.) over the page.
     */
    public void initActionButtons() {
        // Create the action buttons.
        RecyclerView actionButtonsContainer = rootView.findViewById(R.id.subscription_button_container);
        // The adapter gets exactly one button: unsubscribe when already subscribed, subscribe
        // otherwise.
        ArrayObjectAdapter buttonsAdapter = new ArrayObjectAdapter();

        if (subscriptionOption.isSubscribed()) {
            buttonsAdapter.add(new ActionButtonModel.Builder()
                    .text(translator.get("UNSUBSCRIBE_BUTTON"))
                    .trackId("button_unsubscribe")
                    .clickListener(() -> {
                        // The account call starts only once the PIN dialog reports back through
                        // this callback, and its subscription replaces the previous one in
                        // disposable.
                        navigator.showPinDialog(pin -> disposable = Components.get(UserAccountHandler.class)
                                .unsubscribeFromProduct(subscriptionOption.getId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {
                                    // After a successful unsubscribe, the cached module data is
                                    // invalidated so other screens load fresh data, and then the
                                    // flow exits.
                                    ToastElisa.makeText(getContext(), translator.get("NOTIFICATION_UNSUBSCRIBE_SUCCESS_BODY"), Toast.LENGTH_LONG).show();
                                    Components.get(ModuleDataSourceResolver.class).invalidateCaches();
                                    exitSubscriptionFlow();
                                }, exception -> {
                                    Log.e(TAG, "Failed to retrieve unsubscribe option for product", exception);

                                    // A BackendException passes its numeric error code as a string
                                    // to the dialog; any other error shows the dialog without a
                                    // code. False selects the unsubscribe texts.
                                    if (exception instanceof BackendException) {
                                        showSubscriptionError(String.valueOf(((BackendException) exception).getErrorCode()), false);
                                    } else {
                                        showSubscriptionError(null, false);
                                    }
                                }));
                    }).build());
        } else {
            buttonsAdapter.add(new ActionButtonModel.Builder()
                    .text(translator.get("SUBSCRIBE_FOR_PRICE_BUTTON", new HashMap<String, String>() {{
                        // The price placeholder combines the option price, the euro sign and the
                        // translated month word; a price of 4.99 gives "4.99 €/" followed by that
                        // word.
                        put("price", subscriptionOption.getPrice() + " €" + "/" +  translator.get("SUBSCRIPTION_PERIOD_MONTH"));
                    }}))
                    .trackId("button_subscribe")
                    .clickListener(() -> {
                        navigator.showPinDialog(pin -> disposable = Components.get(UserAccountHandler.class)
                                .orderProduct(subscriptionOption.getId(), subscriptionOption.getProductCode())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(purchaseResponse -> {
                                    // An order counts as successful only when the response carries
                                    // a non-blank cart id. Otherwise it is logged and the
                                    // subscribe error is shown without a code.
                                    if (!StringUtils.isBlank(purchaseResponse.cartId())) {
                                        ToastElisa.makeText(getContext(), translator.get("NOTIFICATION_SUBSCRIBE_SUCCESS_BODY"), Toast.LENGTH_LONG).show();
                                        Components.get(ModuleDataSourceResolver.class).invalidateCaches();
                                        // The flow exits right away, while the product-state check
                                        // below finishes later on the main thread.
                                        exitSubscriptionFlow();

                                        //Reload the content fragment after a successful subscription.
                                        if (subscriptionOption.getProductCode() != null) {
                                            // Re-queries the product state with true as the second
                                            // argument and acts only when the result is
                                            // Subscribed.
                                            Components.get(UserAccountHandler.class)
                                                    .isSubscribedToProduct(subscriptionOption.getProductCode(), true)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(productState -> {
                                                        if (productState == ProductState.Subscribed) {
                                                            // The current content fragment is reloaded only when
                                                            // it is a BaseDetailFragment.
                                                            if (navigator.getContentFragment() instanceof BaseDetailFragment) {
                                                                navigator.getContentFragment().reloadFragment();
                                                            }

                                                            // For a channel product code, the TV cache is
                                                            // cleared and channel observers are notified; for
                                                            // any other product, every fragment on the back
                                                            // stack is reloaded instead.
                                                            if (SubscriptionUtils.isChannelCode(subscriptionOption.getProductCode())) {
                                                                // onErrorComplete turns a cache-clearing failure
                                                                // into completion, so the empty subscribe() has no
                                                                // error to receive.
                                                                Components.get(TvHandler.class).clearTvCache().onErrorComplete().subscribe();
                                                                ChangeNotifier.notify(ChangeNotifier.channelUri(), 1);
                                                            } else {
                                                                ViewUtils.reloadAllFragmentsFromBackStack();
                                                            }
                                                        }
                                                    }, throwable ->
                                                            Log.e(TAG, "Error while checking purchased products", throwable)
                                                    );
                                        }
                                    } else {
                                        Log.e(TAG, "No subscription option for product " + subscriptionOption.getId());
                                        showSubscriptionError(null, true);
                                    }
                                }, exception -> {
                                    Log.e(TAG, "Failed to retrieve subscriptions for product", exception);

                                    if (exception instanceof BackendException) {
                                        showSubscriptionError(String.valueOf(((BackendException) exception).getErrorCode()), true);
                                    } else {
                                        showSubscriptionError(null, true);
                                    }
                                }));
                    }).build());
        }

        // Tablets use ButtonPresenterSelector and other devices use
        // VerticalButtonPresenterSelector for the same button model.
        actionButtonsContainer.setAdapter(DeviceUtils.isTablet(getContext()) ?
                new ItemBridgeAdapter(buttonsAdapter, new ButtonPresenterSelector(getContext())) :
                new ItemBridgeAdapter(buttonsAdapter, new VerticalButtonPresenterSelector(getContext()))
        );
        // The button container is made visible only after its adapter has been set.
        actionButtonsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Display the error code received in case of failure for un/subscription.
     * After the error is dismissed the subscription flow is exited.
     * @param errorCode The errorCode received on un/subscription call.
     */
    public void showSubscriptionError(
            String errorCode,
            boolean subscribe
    ) {
        String title;
        String body;

        // The subscribe flag picks the title and body keys passed to the dialog; errorCode may be
        // null, as in the non-backend failure cases.
        if (subscribe) {
            title = "ERR_SUBSCRIBE_GENERIC_TITLE";
            body = "ERR_SUBSCRIBE_GENERIC_BODY";
        } else {
            title = "ERR_UNSUBSCRIBE_GENERIC_TITLE";
            body = "ERR_UNSUBSCRIBE_GENERIC_BODY";
        }

        AlertDialog errorDialog = ErrorDialog.newInstance(
                title,
                body,
                errorCode);
        // Dismissing the error dialog also exits the flow, so the user never returns to this page
        // after a failure.
        errorDialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                exitSubscriptionFlow();
            }
        });
        // Shown through the Navigator resolved from Components, which is the same lookup used for
        // the navigator field.
        Components.get(Navigator.class).showDialog(errorDialog);
    }

    /**
     * Exits the subscription flow.
     */
    public void exitSubscriptionFlow() {
        // Orientation is reset before navigating away, so the previous screen starts in landscape
        // when this page was opened from the player.
        resetOrientationIfNeeded();
        FragmentManager fragmentManager;

        // getParentFragmentManager throws when the fragment is not attached to a manager; in that
        // case the flow simply pops the back stack.
        try {
            fragmentManager = getParentFragmentManager();
        } catch (Exception exception) {
            navigator.popBackStack();
            return;
        }

        // When a ServiceSelectionPageFragment is found under its class-name tag, navigation
        // returns to the fragment before it, so the selection page is left as well. Otherwise only
        // this page is popped.
        if (fragmentManager.findFragmentByTag(ServiceSelectionPageFragment.class.getName()) != null) {
            navigator.backToFragmentBefore(ServiceSelectionPageFragment.class.getName());
        } else {
            // Exit back to the fragment before the subscription.
            navigator.popBackStack();
        }
    }

    /**
     * Hands the SubscriptionOption itself to Glide as the model, shows the landscape fallback
     * while loading and on error, and clears the request when the view detaches.
     */
    protected void initCovers(SubscriptionOption item) {
        ImageView logo = rootView.findViewById(R.id.subscription_landscape_cover);
        Glide.with(getContext())
                .load(item)
                .placeholder(R.drawable.landscape_fallback)
                .error(R.drawable.landscape_fallback)
                .into(logo)
                .clearOnDetach();
    }

    /**
     * Reset the app orientation to landscape in case the subscription was opened from the player.
     */
    public void resetOrientationIfNeeded() {
        if (initializedFromPlayer) {
            DeviceUtils.requestLandscapeOrientation(getActivity());
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back press takes the same exit path as the close button.
        exitSubscriptionFlow();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes only the subscription held in disposable.
        RxUtils.disposeSafely(disposable);
    }
}
