package tv.caldelio.threeready.ui.generic.button;

import android.widget.Toast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.generic.contract.VideoQuality;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.exception.RentLimitException;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.contract.ProductState;
import tv.caldelio.threeready.api.vod.VodHandler;
import tv.caldelio.threeready.api.vod.contract.CurrencyType;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.dialog.AlertDialog;
import tv.caldelio.threeready.ui.generic.dialog.BaseDialogFragment;
import tv.caldelio.threeready.ui.generic.dialog.ErrorDialog;
import tv.caldelio.threeready.ui.generic.dialog.GenericErrorDialog;
import tv.caldelio.threeready.ui.toast.ToastElisa;

/**
 * Generate buttons for rent and subscription models.
 */
public class RentAndSubscriptionButtonsBuilder {
    /**
     * Tag used for every log line written from this builder.
     */
    public static final String TAG = RentAndSubscriptionButtonsBuilder.class.getName();

    /**
     * Appended after a formatted price, for example 4.99 becomes "4.99 €".
     */
    public static final String EURO_SUFFIX = " \u20ac";
    /**
     * Product settings key whose value is parsed as a whole number of days.
     */
    public static final String TIME_MACHINE_PLUS = "replay_window_time_machine_plus";

    /**
     * Generate the purchase buttons (buy, rent, subscribe) on the menu.
     *
     * @param menu The adapter on which the button is added.
     * @param vodItem The vod item for which we add the purchase button.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param rentVodOnClickListener OnClickListener to call when rent vod button is clicked.
     * @param buyVodOnClickListener OnClickListener to call when buy vod button is clicked
     * @param onSubscribeClickListener The OnClickListener to call when subscribe button is clicked
     */
    public static void generatePurchaseButton(ArrayObjectAdapter menu, VodItem vodItem,
                                              Translator translator, ActionButtonModel.OnButtonClickListener rentVodOnClickListener,
                                              ActionButtonModel.OnButtonClickListener buyVodOnClickListener,
                                              ActionButtonModel.OnButtonClickListener onSubscribeClickListener) {
        // Already purchased
        if (vodItem.isEntitled()) {
            // Entitled items get no purchase buttons at all, so the menu is left untouched.
            return;
        }

        // The two offer sets are both collected from every variant, whatever its quality.
        Collection<RentOffer> subscriptionOffers = getOffers(vodItem.getVariants(),
                new RentOffer.OfferType[]{RentOffer.OfferType.Subscription});
        Collection<RentOffer> buyOffers = getOffers(vodItem.getVariants(),
                new RentOffer.OfferType[]{RentOffer.OfferType.Transaction});

        // Subscribe is shown by default; both branches below overwrite it.
        boolean showRentButton = false;
        boolean showSubButton = true;
        boolean showBuyButton = false;

        // When transaction offers exist, subscribing follows only the item flag and ignores
        // subscription offers.
        if (buyOffers.size() > 0) {
            boolean hasBuyTVodOffer = false;
            boolean hasRentTVodOffer = false;
            for (RentOffer buyOffer : buyOffers) {
                // A negative rental period marks a permanent purchase; zero or more counts as a
                // rental.
                if (buyOffer.getRentalPeriod() < 0) {
                    hasBuyTVodOffer = true;
                } else {
                    hasRentTVodOffer = true;
                }
            }

            // The buy button also needs the feature flag, so a buy offer alone is not enough.
            showRentButton = hasRentTVodOffer;
            showSubButton = vodItem.isSubscribable();
            showBuyButton = hasBuyTVodOffer && Components.get(FeatureControl.class).hasBuyTVod();
        } else {
            // Without transaction offers, either a subscription offer or the item flag is enough
            // to show subscribe.
            showSubButton = subscriptionOffers.size() > 0 || vodItem.isSubscribable();
        }


        // Only the subscribe button when rent is combined with exactly one of subscribe or buy.
        if (((showSubButton && showRentButton) || (showBuyButton && showRentButton))
                && !(showBuyButton && showSubButton)) {
            // Rent with subscribe, or rent with buy, but not all three, collapses to one order
            // button. For example, rent and buy without subscribe still shows only subscribe.
            createOrderButton(menu, translator, vodItem.getProductCode(), onSubscribeClickListener);
            return;
        }

        // Button order in the menu is buy, rent, subscribe.
        if (showBuyButton) {
            createBuyButton(menu, vodItem, translator, buyVodOnClickListener);
        }

        // Rent button.
        if (showRentButton) {
            // The full transaction list is passed so the rent label can tell one offer from many.
            createRentButton(menu, vodItem, translator, rentVodOnClickListener, buyOffers);
        }

        // Subscribe button.
        if (showSubButton) {
            // With rent hidden this can sit next to buy; all three together still end up here.
            createOrderButton(menu, translator, vodItem.getProductCode(), onSubscribeClickListener);
        }
    }


    /**
     * Generate the rent buttons if they are available.
     * @param menu The adapter on which the button is added.
     * @param item The vod item for which we add the rent buttons.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param onCloseListener OnCloseListener called when the purchase succeeds.
     */
    public static void generateRentButtons(ArrayObjectAdapter menu, VodItem item,
                                           Translator translator,
                                           GenericErrorDialog.OnCloseListener onCloseListener) {
        // Already purchased
        if (item.isEntitled()) {
            // Entitled items need no rent buttons.
            return;
        }

        // Separate the transaction offers by videoQualities.
        RentOffer.OfferType[] offerTypes = {RentOffer.OfferType.Transaction};
        // A variant lands in one quality bucket only, chosen by its highest quality.
        Map<RentOffer, VodVariant> uhdRentOffers =
                getOffersByVideoQuality(item.getVariants(), offerTypes, VideoQuality.UHD_4K);
        Map<RentOffer, VodVariant> hdRentOffers =
                getOffersByVideoQuality(item.getVariants(), offerTypes, VideoQuality.HD);
        // Buy and rent offers are both type Transaction, so the rent and buy builders see the same
        // offers.
        Map<RentOffer, VodVariant> sdRentOffers =
                getOffersByVideoQuality(item.getVariants(), offerTypes, VideoQuality.SD);


        // Optimisation - Do the ui magic only if we have valid offers.
        if (!hdRentOffers.isEmpty() || !sdRentOffers.isEmpty() || !uhdRentOffers.isEmpty()) {
            // UHD buttons.
            createRentButtons(menu, item, translator, uhdRentOffers, VideoQuality.UHD_4K, onCloseListener);

            // HD buttons.
            createRentButtons(menu, item, translator, hdRentOffers, VideoQuality.HD, onCloseListener);

            // SD buttons.
            createRentButtons(menu, item, translator, sdRentOffers, VideoQuality.SD, onCloseListener);
        }
    }

    /**
     * Generate the buy buttons if they are available.
     * @param menu The adapter on which the button is added.
     * @param item The vod item for which we add the buy buttons.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param onCloseListener OnCloseListener for error dialog if the purchase fails.
     */
    public static void generateBuyButtons(ArrayObjectAdapter menu, VodItem item,
                                           Translator translator,
                                           GenericErrorDialog.OnCloseListener onCloseListener) {
        // Already purchased
        if (item.isEntitled()) {
            // Entitled items need no buy buttons.
            return;
        }

        // Separate the transaction offers by videoQualities.
        RentOffer.OfferType[] offerTypes = {RentOffer.OfferType.Transaction};
        // The maps share the rent name but hold the same transaction offers used for rent buttons.
        Map<RentOffer, VodVariant> uhdRentOffers =
                getOffersByVideoQuality(item.getVariants(), offerTypes, VideoQuality.UHD_4K);
        Map<RentOffer, VodVariant> hdRentOffers =
                getOffersByVideoQuality(item.getVariants(), offerTypes, VideoQuality.HD);
        Map<RentOffer, VodVariant> sdRentOffers =
                getOffersByVideoQuality(item.getVariants(), offerTypes, VideoQuality.SD);


        // Optimisation - Do the ui magic only if we have valid offers.
        if (!hdRentOffers.isEmpty() || !sdRentOffers.isEmpty() || !uhdRentOffers.isEmpty()) {
            // UHD buttons.
            createBuyButtons(menu, item, translator, uhdRentOffers, VideoQuality.UHD_4K, onCloseListener);

            // HD buttons.
            createBuyButtons(menu, item, translator, hdRentOffers, VideoQuality.HD, onCloseListener);

            // SD buttons.
            createBuyButtons(menu, item, translator, sdRentOffers, VideoQuality.SD, onCloseListener);
        }
    }

    /**
     * Generate subscribe/order button for a broadcast.
     * @param menu The menu on which the button should be added.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param broadcast The broadcast for which the button is generated.
     * @param clickListener OnClickListener to call when we select the channel order button.
     * @param buyClickListener OnClickListener to call when we select the replay window plus order button.
     */
    public static void generateSubscribeButton(ArrayObjectAdapter menu, Broadcast broadcast,
                                               Translator translator,
                                               ActionButtonModel.OnButtonClickListener clickListener,
                                               ActionButtonModel.OnButtonClickListener buyClickListener) {
        // Subscribe for replay window plus.
        if (broadcast != null && broadcast.isSubscribed()) {
            // Replay window plus is only considered for broadcasts already subscribed; this branch
            // always returns.
            String replayWindow = Components.get(AppConfig.class)
                    .getProductSettings()
                    .get(TIME_MACHINE_PLUS);

            // Without the setting, a subscribed broadcast gets no button.
            if (replayWindow != null) {
                // The product code may be null; it is passed through to the order check as is.
                String tmp = Components.get(AppConfig.class)
                        .getProductSettings()
                        .get("product_code_time_machine_plus");
                // The setting must be a decimal integer, or this throws NumberFormatException.
                int replayLength = Integer.parseInt(replayWindow);
                // Only past broadcasts that have fallen out of the current replay window are
                // offered the upgrade.
                if (broadcast.isPast() && broadcast.isOutsideOfReplayWindow()) {
                    // Whole days are compared; a window of 7.5 days in milliseconds truncates to
                    // 7.
                    long currentReplay = TimeUnit.MILLISECONDS.toDays(
                                    Components.get(ReplayWindowInfo.class).getReplayWindow());
                    // If the current window already matches the plus length, the upgrade is
                    // assumed owned.
                    if (currentReplay != replayLength) {
                        createOrderButton(menu, translator, tmp, buyClickListener);
                    }
                }
            }

            // Returning here keeps a subscribed broadcast from also getting a channel order
            // button.
            return;
        }

        // Subscribe for channel.
        if (broadcast == null || (!(broadcast.getHasReplay() && broadcast.isPast()) && !broadcast.isNow())) {
            // A channel order needs a running broadcast, or a past one with replay.
            return;
        }

        // The channel product code comes from the broadcast itself.
        createOrderButton(menu, translator, broadcast.getProductCode(), clickListener);
    }

    /**
     * Create a button from the subscription models.
     * @param menu The adapter where the button should be added.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param productCode The code of the product to order.
     * @param buyVodOnClickListener OnClickListener to call when the product can be ordered.
     */
    private static void createOrderButton(ArrayObjectAdapter menu,
                                          Translator translator, String productCode,
                                          ActionButtonModel.OnButtonClickListener buyVodOnClickListener) {
        // The subscription state is checked on each click, not when the button is built.
        menu.add(new ActionButtonModel.Builder()
                .text(translator.get("ORDER_BUTTON", new HashMap<>()))
                .trackId("button_order")
                .clickListener(() -> Components.get(UserAccountHandler.class).isSubscribedToProduct(productCode, false)
                        .firstOrError()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(productState -> {
                            // While a subscription is still being processed, a toast is shown and
                            // the listener is not called.
                            if (productState == ProductState.Subscribing) {
                                ToastElisa.makeText(Components.get(Navigator.class).getActivity(),
                                                translator.get("NOTIFICATION_NO_PRODUCTS_BODY"),
                                                Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                // Any other state, including already subscribed, goes on to the
                                // order flow.
                                buyVodOnClickListener.onButtonClick();
                            }
                        }, throwable -> {
                            // A failed lookup still lets the user order, so errors never block the
                            // button.
                            buyVodOnClickListener.onButtonClick();
                            Log.e(TAG, "Error while checking purchased products", throwable);
                        })
                ).build());
    }

    /**
     * Create the rent button from the vodItem model.
     * @param adapter The adapter where the button should be added.
     * @param vodItem The vodItem for which the button is generated.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param onClickListener Click listener to be called when the button is clicked.
     * @param rentOffers Transaction offers of the vod. A single offer shows the exact price instead of a starting price.
     */
    private static void createRentButton(ArrayObjectAdapter adapter, VodItem vodItem,
                                         Translator translator, ActionButtonModel.OnButtonClickListener onClickListener,
                                         Collection<RentOffer> rentOffers) {
        // Rent VOD button.
        List<VodVariant> rentableVariants = vodItem.getRentableVariants();
        // With no rentable variants no button is added, even if showRentButton was true.
        if (rentableVariants.size() > 0) {
            // Calculate min price.
            double minPrice = getMinPriceInEuro(rentableVariants, RentOffer.OfferType.Transaction);
            String text;
            // A zero minimum also happens when no transaction offers exist, which gives the free
            // label.
            if (minPrice == 0) {
                text = translator.get(vodItem.isEpisode() ? "RENT_EPISODE_FOR_FREE_BUTTON" : "RENT_FOR_FREE_BUTTON");
            } else {
                // The price wording changes with the size of the offer collection passed in, not
                // the number of rentable variants.
                text = rentOffers.size() == 1
                        ? translator.get("RENT_FOR_PRICE_BUTTON",
                                         new HashMap<String, String>() {{
                                             // Placeholder key is price_euros here but
                                             // minimum_price_euros below; each must match its
                                             // translation.
                                             put("price_euros", StringUtils.formatPrice(minPrice) + EURO_SUFFIX);
                                         }})
                        : translator.get("RENT_FROM_PRICE_BUTTON",
                                         new HashMap<String, String>() {{
                                             put("minimum_price_euros",
                                                     StringUtils.formatPrice(minPrice) + EURO_SUFFIX);
                                         }});
            }
            adapter.add(new ActionButtonModel.Builder()
                    .text(text)
                    .trackId("button_rent")
                    .clickListener(onClickListener)
                    .build());
        }
    }

    /**
     * Create rent buttons (SD, HD, 4K) depending on vodItem rent offers.
     * @param adapter The adapter to which the buttons should be added.
     * @param item The vodItem for which the buttons are generated.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param offerMap Map between the vod rent offer and the vodItem variant. These entries are used for generating the buttons.
     * @param videoQuality The video quality for which the buttons are generated.
     * @param onCloseListener OnCloseListener called when the purchase succeeds.
     */
    private static void createRentButtons(ArrayObjectAdapter adapter, VodItem item,
                                          Translator translator,
                                          Map<RentOffer, VodVariant> offerMap, VideoQuality videoQuality,
                                          GenericErrorDialog.OnCloseListener onCloseListener) {
        // Retrieve the vod variant entries and sort them by price.
        Comparator<Map.Entry<RentOffer, VodVariant>> entryComparator = Comparator.comparingDouble(rentOfferVodVariantEntry ->
                rentOfferVodVariantEntry.getKey().getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount());
        // The TreeMap order is replaced by price order, cheapest first.
        List<Map.Entry<RentOffer, VodVariant>> entries = new ArrayList<>(offerMap.entrySet());
        // This is a stable sort, so equal prices keep their TreeMap order.
        entries.sort(entryComparator);

        // One button is added per offer, so several offers of one quality give several buttons.
        for (Map.Entry<RentOffer, VodVariant> variantEntry : entries) {
            double price = variantEntry.getKey().getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount();

            // Set button text according to price.
            String text;
            // Only an exact 0.0 counts as free.
            if (price == 0) {
                text = translator.get(item.isEpisode() ? "RENT_EPISODE_FOR_FREE_BUTTON" : "RENT_FOR_FREE_BUTTON");
            } else {
                // Episodes use one episode label whatever the quality.
                if (videoQuality == VideoQuality.UHD_4K) {
                    text = translator.get((item.isEpisode() ?
                                           "RENT_EPISODE_FOR_PRICE_BUTTON" : "RENT_4K_FOR_PRICE_BUTTON"),
                                          new HashMap<String, String>() {{
                                              put("price", StringUtils.formatPrice(price) + " \u20ac");
                                          }});
                } else if (videoQuality == VideoQuality.HD) {
                    text = translator.get(item.isEpisode() ?
                                          "RENT_EPISODE_FOR_PRICE_BUTTON" : "RENT_HD_FOR_PRICE_BUTTON",
                                          new HashMap<String, String>() {{
                                              put("price", StringUtils.formatPrice(price) + " \u20ac");
                                          }});
                } else {
                    text = translator.get((item.isEpisode() ?
                                           "RENT_EPISODE_FOR_PRICE_BUTTON" : "RENT_SD_FOR_PRICE_BUTTON"),
                                          new HashMap<String, String>() {{
                                              put("price", StringUtils.formatPrice(price) + " \u20ac");
                                          }});
                }
            }

            // The navigator is fetched once here and captured for the click and its callbacks.
            Navigator navigator = Components.get(Navigator.class);
            // Only the first button in the adapter is primary; later ones, across quality groups
            // too, are secondary.
            adapter.add(new ActionButtonModel.Builder()
                    .text(text)
                    .trackId("button_rent_"
                            + videoQuality.name())
                    .isSecondaryButton(adapter.size() > 0)
                    .clickListener(() -> navigator.showPinDialog(pin -> Components.get(VodHandler.class)
                            .rentVodItem(variantEntry.getKey())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        // The disposable is dropped, so the request cannot be
                                        // cancelled from here.
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            // Ignored
                                        }

                                        @Override
                                        public void onComplete() {
                                            // Success order: toast, close listener, start
                                            // playback, then refresh the item in the background.
                                            Log.d(TAG, "VOD purchased");

                                            ToastElisa.makeText(navigator.getActivity(), translator.get("NOTIFICATION_PURCHASE_SUCCESS_BODY"), Toast.LENGTH_LONG).show();

                                            // The close listener is optional; it runs before
                                            // playback starts.
                                            if (onCloseListener != null) {
                                                onCloseListener.onClose();
                                            }

                                            // Play the purchased vod item.
                                            navigator.showVodPlayer(item, variantEntry.getValue());

                                            // Variants are reloaded so the entitlement on the
                                            // shared item is up to date.
                                            Components.get(VodHandler.class).getVodMovie(item.getId())
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe((LoggedSingleConsumer<VodItem>) updatedItem -> {
                                                        // The variant list is replaced in place, so other
                                                        // holders of this item see the new variants.
                                                        item.getVariants().clear();
                                                        ((List<VodVariant>) item.getVariants()).addAll(updatedItem.getVariants());
                                                        // Observers of this item's purchase URI are told it
                                                        // changed after the variants are swapped.
                                                        ChangeNotifier.notify(ChangeNotifier.purchasedUri(item.getId()), 1);
                                                    });
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.e(TAG, "Exception for purchase VOD ", e);

                                            String errorCode;
                                            ErrorDialog dialog;
                                            // RentLimitException is checked first; if it extends
                                            // BackendException, the order here matters.
                                            if (e instanceof RentLimitException) {
                                                errorCode = String.valueOf(((RentLimitException) e).getErrorCode());
                                                dialog = ErrorDialog.newInstance(
                                                        "ERR_RENTAL_LIMIT_ERROR_TITLE",
                                                        "ERR_RENTAL_LIMIT_ERROR_BODY",
                                                        errorCode);
                                            } else if (e instanceof BackendException) {
                                                errorCode = String.valueOf(((BackendException) e).getErrorCode());
                                                dialog = ErrorDialog.newInstance(
                                                        "ERR_RENTAL_GENERIC_TITLE",
                                                        "ERR_RENTAL_GENERIC_BODY",
                                                        errorCode);
                                            } else {
                                                // Errors of other types are only logged; no dialog
                                                // is shown.
                                                return;
                                            }

                                            navigator.showDialog(dialog);
                                        }
                                    }))).build());
        }
    }

    /**
     * Create the buy button from the vodItem model.
     * @param adapter The adapter where the button should be added.
     * @param vodItem The vodItem for which the button is generated.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param onClickListener Click listener to be called when the button is clicked.
     */
    private static void createBuyButton(ArrayObjectAdapter adapter, VodItem vodItem,
                                        Translator translator, ActionButtonModel.OnButtonClickListener onClickListener) {
        // Buy VOD button.
        List<VodVariant> buyVariants = vodItem.getBuyableVariants();
        // A null list from getBuyableVariants is accepted here, unlike the rent path.
        if (buyVariants != null && buyVariants.size() > 0) {
            // Calculate min price.
            double minPrice = getMinPriceInEuro(buyVariants, RentOffer.OfferType.Transaction);

            // Make and set the button text.
            String text = translator.get("BUY_FOR_PRICE_BUTTON",
                    new HashMap<String, String>() {{
                        // No free label on this path; a zero minimum shows as a zero price.
                        put("price", StringUtils.formatPrice(minPrice) + " \u20ac");
                    }});

            adapter.add(new ActionButtonModel.Builder()
                    .text(text)
                    .trackId("button_buy")
                    .clickListener(onClickListener)
                    .build());
        }
    }

    /**
     * Create buy buttons (SD, HD, 4K) depending on vodItem rent offers.
     * @param adapter The adapter to which the buttons should be added.
     * @param item The vodItem for which the buttons are generated.
     * @param translator The translator which should be used to resolve translations form the vodItem api.
     * @param offerMap Map between the vod rent offer and the vodItem variant. These entries are used for generating the buttons.
     * @param videoQuality The video quality for which the buttons are generated.
     * @param onCloseListener OnCloseListener for error dialog if the purchase fails.
     */
    private static void createBuyButtons(ArrayObjectAdapter adapter, VodItem item,
                                          Translator translator,
                                          Map<RentOffer, VodVariant> offerMap, VideoQuality videoQuality,
                                          GenericErrorDialog.OnCloseListener onCloseListener) {
        // Retrieve the vod variant entries and sort them by price.
        Comparator<Map.Entry<RentOffer, VodVariant>> entryComparator = Comparator.comparingDouble(rentOfferVodVariantEntry ->
                rentOfferVodVariantEntry.getKey().getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount());
        // Offers are ordered by euro price before the buttons are added.
        List<Map.Entry<RentOffer, VodVariant>> entries = new ArrayList<>(offerMap.entrySet());
        entries.sort(entryComparator);

        for (Map.Entry<RentOffer, VodVariant> variantEntry : entries) {
            double price = variantEntry.getKey().getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount();

            // Set button text according to price.
            String text;
            // Buy buttons show the price even when it is zero; there is no free label.
            if (videoQuality == VideoQuality.UHD_4K) {
                text = translator.get((item.isEpisode() ? "BUY_EPISODE_FOR_PRICE_BUTTON" : "BUY_4K_FOR_PRICE_BUTTON"),
                        new HashMap<String, String>() {{
                            put("price", StringUtils.formatPrice(price) + " \u20ac");
                        }});
            } else if (videoQuality == VideoQuality.HD) {
                text = translator.get(item.isEpisode() ? "BUY_EPISODE_FOR_PRICE_BUTTON" : "BUY_HD_FOR_PRICE_BUTTON",
                        new HashMap<String, String>() {{
                            put("price", StringUtils.formatPrice(price) + " \u20ac");
                        }});
            } else {
                text = translator.get((item.isEpisode() ? "BUY_EPISODE_FOR_PRICE_BUTTON" : "BUY_SD_FOR_PRICE_BUTTON"),
                        new HashMap<String, String>() {{
                            put("price", StringUtils.formatPrice(price) + " \u20ac");
                        }});
            }

            // The navigator is captured once for the click and its callbacks.
            Navigator navigator = Components.get(Navigator.class);
            adapter.add(new ActionButtonModel.Builder()
                    .text(text)
                    .trackId("button_buy_" + videoQuality.name())
                    .isSecondaryButton(adapter.size() > 0)
                    .clickListener(() -> navigator.showPinDialog(pin -> Components.get(VodHandler.class)
                            .rentVodItem(variantEntry.getKey())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        // The disposable is not kept, so the purchase cannot be
                                        // cancelled.
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            // Ignored
                                        }

                                        @Override
                                        public void onComplete() {
                                            // On success, the close listener runs before the
                                            // player opens.
                                            Log.d(TAG, "VOD purchased");

                                            ToastElisa.makeText(navigator.getActivity(), translator.get("NOTIFICATION_PURCHASE_SUCCESS_BODY"), Toast.LENGTH_LONG).show();

                                            if (onCloseListener != null) {
                                                onCloseListener.onClose();
                                            }

                                            // Play the purchased vod item.
                                            navigator.showVodPlayer(item, variantEntry.getValue());

                                            // Variants are refreshed so the shared item shows the
                                            // new entitlement.
                                            Components.get(VodHandler.class).getVodMovie(item.getId())
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe((LoggedSingleConsumer<VodItem>) updatedItem -> {
                                                        item.getVariants().clear();
                                                        ((List<VodVariant>) item.getVariants()).addAll(updatedItem.getVariants());
                                                        ChangeNotifier.notify(ChangeNotifier.purchasedUri(item.getId()), 1);
                                                    });
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.e(TAG, "Exception for purchase VOD ", e);

                                            String errorCode;
                                            AlertDialog dialog;
                                            // Rent limit is checked before the generic backend
                                            // failure.
                                            if (e instanceof RentLimitException) {
                                                errorCode = String.valueOf(((RentLimitException) e).getErrorCode());
                                                dialog = ErrorDialog.newInstance(
                                                        "ERR_RENTAL_LIMIT_ERROR_TITLE",
                                                        "ERR_RENTAL_LIMIT_ERROR_BODY",
                                                        errorCode);
                                            } else if (e instanceof BackendException) {
                                                errorCode = String.valueOf(((BackendException) e).getErrorCode());
                                                dialog = ErrorDialog.newInstance(
                                                        "ERR_RENTAL_GENERIC_TITLE",
                                                        "ERR_RENTAL_GENERIC_BODY",
                                                        errorCode);
                                            } else {
                                                // Other errors are only logged and get no dialog.
                                                return;
                                            }

                                            // The close listener also runs when the error dialog
                                            // is dismissed, unlike the rent path.
                                            dialog.setDialogListener(new BaseDialogFragment.DialogListener() {
                                                @Override
                                                public void onDismiss(BaseDialogFragment fragment) {
                                                    if (onCloseListener != null) {
                                                        onCloseListener.onClose();
                                                    }
                                                }
                                            });

                                            navigator.showDialog(dialog);
                                        }
                                    }))).build());
        }
    }

    /**
     * Find the offers for the given types.
     *
     * @param vodItemVariants The vod item variants which contains the offers.
     * @param offerTypes The type of offers to retrieve.
     */
    public static Collection<RentOffer> getOffers(List<? extends VodVariant> vodItemVariants, RentOffer.OfferType[] offerTypes) {
        if (vodItemVariants == null || vodItemVariants.isEmpty()) {
            return Collections.emptyList();
        }

        List<RentOffer.OfferType> allowedOfferTypes = Collections.emptyList();
        if (offerTypes != null) {
            allowedOfferTypes = Arrays.asList(offerTypes);
        }

        List<RentOffer> result = new ArrayList<>();
        for (VodVariant variant : vodItemVariants) {
            if (offerTypes == null) {
                continue;
            }

            for (RentOffer rentOffer : variant.getOffers()) {
                if (allowedOfferTypes.contains(rentOffer.getType())) {
                    result.add(rentOffer);
                }
            }
        }

        return result;
    }

    /**
     * Find the offers for the given types and video quality.
     *
     * @param vodItemVariants The vod item variants which contains the offers.
     * @param offerTypes The type of offers to retrieve.
     * @param videoQuality The video quality of the offers.
     *
     * @return TreeMap(RentOffer, VodVariant) contains the matching offers mapped to their variant.
     */
    private static Map<RentOffer, VodVariant> getOffersByVideoQuality(List<? extends VodVariant> vodItemVariants,
                                                                      RentOffer.OfferType[] offerTypes, VideoQuality videoQuality) {
        if (vodItemVariants == null || vodItemVariants.isEmpty()) {
            return Collections.emptyMap();
        }

        List<RentOffer.OfferType> allowedOfferTypes = Collections.emptyList();
        if (offerTypes != null) {
            allowedOfferTypes = Arrays.asList(offerTypes);
        }

        TreeMap<RentOffer, VodVariant> offerVariantMap = new TreeMap<>();
        for (VodVariant variant : vodItemVariants) {
            if (videoQuality != null && variant.getHighestQuality() != videoQuality) {
                continue;
            }

            if (offerTypes == null) {
                continue;
            }

            for (RentOffer rentOffer : variant.getOffers()) {
                if (allowedOfferTypes.contains(rentOffer.getType())) {
                    offerVariantMap.put(rentOffer, variant);
                }
            }
        }

        return offerVariantMap;
    }

    /**
     * Calculate the minimum price from the given variant.
     * @param vodItemVariants The items variant for which the min price is evaluated.
     * @return The minimum euro price of the offers of the given type, or 0 if there are none.
     */
    private static double getMinPriceInEuro(List<VodVariant> vodItemVariants, RentOffer.OfferType offerType) {
        double minPrice = Double.MAX_VALUE;
        for (RentOffer rentOffer : getOffers(vodItemVariants, new RentOffer.OfferType[]{offerType})) {
            double price = rentOffer.getPriceForCurrency(CurrencyType.Euro).getCurrencyAmount();
            if (price < minPrice) {
                minPrice = price;
            }
        }

        return minPrice == Double.MAX_VALUE ? 0 : minPrice;
    }
}
