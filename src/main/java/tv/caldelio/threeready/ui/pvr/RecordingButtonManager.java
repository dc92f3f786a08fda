/*
 * Builds the single recording action button shown for a broadcast and runs the PVR request behind
 * it. getRecordingButton picks record, delete, stop or cancel from the PVR feature flag, the
 * broadcast's subscribed, recorded and timing state, and the nPVR offer found by getNpvrRentOffer.
 * Stop, cancel and delete ask for confirmation first, and each action then forces an internet
 * check and only goes on when online. The workers call PvrHandler on the io scheduler, handle
 * results on the main thread, publish the change through ChangeNotifier and show a toast. On error
 * they offer a retry that re-enters the public method, and all subscriptions go into the caller's
 * CompositeDisposable.
 */
package tv.caldelio.threeready.ui.pvr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.devs.vectorchildfinder.VectorChildFinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.Locale;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.pvr.PvrHandler;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.vod.model.RentOffer;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.fragment.RecordingSingleDetailFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.dialog.BaseButtonDialog;
import tv.caldelio.threeready.ui.generic.dialog.ErrorDialog;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.settings.fragments.SettingsRecordingOptionsFragment;
import tv.caldelio.threeready.ui.toast.ToastElisa;
import tv.caldelio.threeready.ui.tv.fragment.RecordingPlayerFragment;

/**
 * Manager class to handle the different recording button.
 */
public class RecordingButtonManager {
    private static final String TAG = RecordingButtonManager.class.getName();

    /**
     * This is a key into the app config product settings. Its value is the title prefix that marks
     * nPVR rent offers, and it is also the product passed when fetching subscription options.
     */
    public static final String NPVR_PREFIX =  "npvr_prefix";

    /**
     * Confirms, then cancels the running recording through the same PvrHandler call that
     * cancelRecording uses. The true flag only selects the stopped toast and makes the error retry
     * come back here.
     */
    public static void stopRecording(Broadcast broadcast, CompositeDisposable autoDisposable) {
        final Navigator navigator = Components.get(Navigator.class);
        navigator.showQuestionDialog("ALERT_STOP_RECORDING_TITLE", "ALERT_STOP_RECORDING_BODY",
                (dialog) -> Components.get(InternetStateReceiver.class).forceInternetCheck((hasInternet, error) -> {
                    if (hasInternet) {
                        cancelRec(navigator, broadcast, autoDisposable, dialog, true);
                    }
                }, false));
    }

    /**
     * Same flow as stopRecording with the flag set to false, which gives the canceled toast and a
     * retry into this method.
     */
    public static void cancelRecording(Broadcast broadcast, CompositeDisposable autoDisposable) {
        final Navigator navigator = Components.get(Navigator.class);
        navigator.showQuestionDialog("ALERT_CANCEL_RECORDING_TITLE", "ALERT_CANCEL_RECORDING_BODY",
                (dialog) -> Components.get(InternetStateReceiver.class).forceInternetCheck((hasInternet, error) -> {
                    if (hasInternet) {
                        cancelRec(navigator, broadcast, autoDisposable, dialog, false);
                    }
                }, false));
    }

    /**
     * Runs the confirmation, then the internet check, then deleteRec; the error retry starts again
     * from this confirmation.
     */
    public static void deleteRecording(Broadcast broadcast, CompositeDisposable autoDisposable) {
        final Navigator navigator = Components.get(Navigator.class);
        navigator.showQuestionDialog("ALERT_DELETE_RECORDING_TITLE", "ALERT_DELETE_RECORDING_BODY",
                (dialog) -> Components.get(InternetStateReceiver.class).forceInternetCheck((hasInternet, error) -> {
                    if (hasInternet) {
                        deleteRec(navigator, broadcast, autoDisposable, dialog);
                    }
                }, false));
    }

    /**
     * There is no confirmation step: scheduling goes straight to the internet check and then
     * scheduleRec.
     */
    public static void scheduleRecording(Broadcast broadcast, CompositeDisposable autoDisposable) {
        Components.get(InternetStateReceiver.class).forceInternetCheck((hasInternet, error) -> {
            if (hasInternet) {
                scheduleRec(broadcast, autoDisposable);
            }
        }, false);

    }

    /**
     * The confirmation dialog is dismissed right after the request is subscribed, not when it
     * finishes, so the toast or the error appears after the dialog is gone.
     */
    private static void cancelRec(Navigator navigator, Broadcast broadcast, CompositeDisposable autoDisposable, BaseButtonDialog dialog, boolean isStopRecButtonPressed) {
        final Translator translator =  Components.get(Translator.class);
        autoDisposable.add(Components.get(PvrHandler.class).cancelRecording(broadcast)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                            // Publishes the change on this event's recording URI so that listeners
                            // on recording changes can refresh.
                            ChangeNotifier.notify(ChangeNotifier.recordingUri(broadcast.getEventId()), 1);
                            String notificationText;
                            if (isStopRecButtonPressed) {
                                notificationText = "NOTIFICATION_RECORDING_STOPPED";
                            } else {
                                notificationText = "NOTIFICATION_RECORDING_CANCELED";
                            }
                            ToastElisa.makeText(navigator.getActivity(), translator.get(notificationText), Toast.LENGTH_LONG).show();
                        }
                        , e -> navigator.showGenericError(e, () -> {
                            if (isStopRecButtonPressed) {
                                stopRecording(broadcast, autoDisposable);
                            } else {
                                cancelRecording(broadcast, autoDisposable);
                            }
                        })));
        dialog.dismiss();
    }

    private static void deleteRec(Navigator navigator, Broadcast broadcast, CompositeDisposable autoDisposable, BaseButtonDialog dialog) {
        final Translator translator =  Components.get(Translator.class);
        autoDisposable.add(Components.get(PvrHandler.class).deleteRecording(broadcast)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                            ChangeNotifier.notify(ChangeNotifier.recordingUri(broadcast.getEventId()), 1);
                            ToastElisa.makeText(navigator.getActivity(), translator.get("NOTIFICATION_RECORDING_DELETED"), Toast.LENGTH_LONG).show();
                            // After a delete from the player, two back-stack pops leave both the
                            // player and the recording detail behind. From the detail page a
                            // single back press closes it, and any other screen stays where it is.
                            if (navigator.getContentFragment() instanceof RecordingPlayerFragment) {
                                navigator.backToFragmentBefore(RecordingPlayerFragment.class.getName());
                                navigator.backToFragmentBefore(RecordingSingleDetailFragment.class.getName());
                            } else if (navigator.getContentFragment() instanceof RecordingSingleDetailFragment) {
                                navigator.getActivity().onBackPressed();
                            }
                        },
                        e -> navigator.showGenericError(e, () -> deleteRecording(broadcast, autoDisposable))));
        dialog.dismiss();
    }

    private static void scheduleRec(Broadcast broadcast, CompositeDisposable autoDisposable) {
        Navigator navigator = Components.get(Navigator.class);
        Translator translator =  Components.get(Translator.class);
        autoDisposable.add(Components.get(PvrHandler.class).scheduleRecording(broadcast)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            ChangeNotifier.notify(ChangeNotifier.recordingUri(broadcast.getEventId()), 1);
                            String toastMsg = translator.get("NOTIFICATION_RECORDING_SCHEDULED");
                            // A broadcast that is already airing starts recording at once, so its
                            // toast says started instead of scheduled.
                            if (broadcast.isNow()) {
                                toastMsg = translator.get("NOTIFICATION_RECORDING_STARTED");
                            }
                            ToastElisa.makeText(navigator.getActivity(), toastMsg, Toast.LENGTH_LONG).show();
                        },
                        e -> {
                            // Storage quota is detected by a case-insensitive substring test on
                            // the backend message. For example, "Recording QuotaExceeded"
                            // lowercases to a string containing "quotaexceeded" and opens the
                            // storage-full dialog, whose second button leads to the recording
                            // settings page.
                            if (e instanceof BackendException) {
                                if (((BackendException) e).getErrorMessage().toLowerCase(Locale.ROOT).contains("QuotaExceeded".toLowerCase(Locale.ROOT))) {
                                    navigator.showDialog(ErrorDialog.newInstance("ERR_RECORDING_STORAGE_FULL_TITLE",
                                            "ERR_RECORDING_STORAGE_FULL_BODY",
                                            null,
                                            "CLOSE_BUTTON",
                                            "button_close",
                                            "MANAGE_RECORDINGS_BUTTON",
                                            "button_manage_recordings",
                                            dlg -> {
                                                Components.get(Navigator.class).showSettingsPage(SettingsRecordingOptionsFragment.class);
                                            }));
                                } else {
                                    // Other backend errors pass the exception to the error display
                                    // and retry through scheduleRecording, which repeats the
                                    // internet check.
                                    navigator.showGenericError(e, () -> scheduleRecording(broadcast, autoDisposable));
                                }
                            } else {
                                // Errors that are not backend errors get the generic error without
                                // the exception, but still with a retry.
                                navigator.showGenericError(() -> scheduleRecording(broadcast, autoDisposable));
                            }
                        }));
    }

    /**
     * Redirect to subscriptions page when the NPVR is not owned.
     */
    public static void subscribe(CompositeDisposable autoDisposable) {
        Navigator navigator = Components.get(Navigator.class);
        // Looks up subscription options for the product named under NPVR_PREFIX and opens the page
        // for the first option, even when several are returned. An empty list is handled like a
        // failure: it is logged and a retry is offered.
        autoDisposable.add(Components.get(UserAccountHandler.class)
                .getSubscriptionOptionsForProduct((String) Components.get(AppConfig.class).getProductSettings().get(NPVR_PREFIX))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriptionOptions -> {
                    if (subscriptionOptions.isEmpty()) {
                        Log.e(TAG, "No subscription option for " + Components.get(AppConfig.class).
                                getProductSettings().get(NPVR_PREFIX));
                        navigator.showGenericError(() -> subscribe(autoDisposable));
                    } else {
                        navigator.showSubscriptionPage(subscriptionOptions.get(0), false);
                    }
                }, e -> {
                    navigator.showGenericError(e, () -> subscribe(autoDisposable));
                    Log.e(TAG, "Failed to retrieve subscriptions for ["
                            + Components.get(AppConfig.class).getProductSettings().get(NPVR_PREFIX)
                            + "]", e);
                }));
    }

    /**
     * Get the action button which should be used for a recording.
     * @param broadcast The broadcast recording for which we get the button.
     * @param rentOfferId The rent offer id for the broadcast.
     * @param requireEntitlement True if entitlement is required for showing the button, otherwise false.
     * @param autoDisposable Disposable.
     * @param context Context.
     * @return The recording button.
     */
    public static ActionButtonModel getRecordingButton(Broadcast broadcast, String rentOfferId, boolean requireEntitlement, CompositeDisposable autoDisposable, Context context) {
        // Returns null when PVR is off, when the broadcast is neither subscribed nor recorded, or
        // when no case below matches, so callers must handle a null button.
        if (!Components.get(FeatureControl.class).hasPvr()) {
            return null;
        }

        if (!broadcast.isSubscribed() && !broadcast.isRecorded()) {
            return null;
        }

        Translator translator =  Components.get(Translator.class);
        RentOffer currentOffer = getNpvrRentOffer(broadcast, rentOfferId);
        boolean offerExists = currentOffer != null;
        // isEnabled is true only when an nPVR offer was found and the user is entitled to it.
        boolean isEnabled = offerExists && currentOffer.isEntitled();

        // The ImageView only carries the vector, so that its two named fill paths can be tinted
        // with the configured icon color; its drawable then becomes the button icon.
        ImageView imageView = new ImageView(context);
        VectorChildFinder recordingButtonVector = new VectorChildFinder(context, R.drawable.ico_recording, imageView);
        ViewUtils.changeDrawableFillColor(recordingButtonVector.findPathByName("icon_fill_0"), Components.get(LayoutConfig.class).getIconColor());
        ViewUtils.changeDrawableFillColor(recordingButtonVector.findPathByName("icon_fill_1"), Components.get(LayoutConfig.class).getIconColor());
        Drawable drawable = imageView.getDrawable();

        // A recorded broadcast reaches the delete, stop and cancel cases even when no nPVR offer
        // was found.
        if (offerExists || broadcast.isRecorded()) {
            boolean hasNpvrUpsell = Components.get(FeatureControl.class).hasNpvrUpsell();

            // Record is offered for a broadcast that is not past and not recorded, when the user
            // is entitled or the upsell feature is on. Example: an offer that is found but not
            // entitled, with upsell on and requireEntitlement false, gives a record button whose
            // click opens the subscription page. With requireEntitlement true the method returns
            // null, because the else-if cases are skipped once this condition matched.
            if (!broadcast.isPast() && !broadcast.isRecorded() && (isEnabled || hasNpvrUpsell)) {
                if (!requireEntitlement || isEnabled) {
                    final boolean finalIsEnabled = isEnabled;
                    return new ActionButtonModel.Builder()
                            .text(translator.get("RECORD_BUTTON"))
                            .trackId("button_record")
                            .isSecondaryButton(true)
                            .leftDrawable(drawable)
                            .clickListener(() -> Components.get(InternetStateReceiver.class).forceInternetCheck((hasInternet, error) -> {
                                if (hasInternet) {
                                    // Not being entitled here means the button came from the
                                    // upsell path, so the click leads to subscribing instead of
                                    // scheduling.
                                    if (!finalIsEnabled) {
                                        subscribe(autoDisposable);
                                    } else {
                                        scheduleRecording(broadcast, autoDisposable);
                                    }
                                }}, false))
                            .build();
                }
            } else if (broadcast.isPast() && broadcast.isRecorded()) {
                // Each remaining case needs the broadcast to be recorded; its timing picks delete
                // for past, stop for now and cancel for future.
                return new ActionButtonModel.Builder()
                        .text(translator.get("DELETE_RECORDING_BUTTON"))
                        .trackId("button_delete_recording")
                        .isSecondaryButton(true)
                        .leftDrawable(drawable)
                        .clickListener(() -> deleteRecording(broadcast, autoDisposable))
                        .build();
            } else if (broadcast.isNow() && broadcast.isRecorded()) {
                return new ActionButtonModel.Builder()
                        .text(translator.get("STOP_RECORDING_BUTTON"))
                        .trackId("button_stop_recording")
                        .isSecondaryButton(true)
                        .leftDrawable(drawable)
                        .clickListener(() -> stopRecording(broadcast, autoDisposable))
                        .build();
            } else if (broadcast.isFuture() && broadcast.isRecorded()) {
                return new ActionButtonModel.Builder()
                        .text(translator.get("CANCEL_RECORDING_BUTTON"))
                        .trackId("button_cancel_recording")
                        .isSecondaryButton(true)
                        .leftDrawable(drawable)
                        .clickListener(() -> cancelRecording(broadcast, autoDisposable))
                        .build();
            }
        }

        return null;
    }

    /**
     * Retrieves the nPVR rent offer for the given broadcast.
     * @param broadcast A broadcast that has at least one nPVR rent offer.
     * @param rentOfferId The rent offer id for a broadcast.
     * @return nPVR rent offer of the broadcast if any, otherwise null.
     */
    public static RentOffer getNpvrRentOffer(Broadcast broadcast, String rentOfferId) {
        // A blank rentOfferId lets every event be searched. Otherwise only the event whose ID
        // equals rentOfferId is considered, and events with a null ID are skipped.
        for (TvEvent tvEvent : broadcast.getEvents()) {
            if (!StringUtils.isBlank(rentOfferId)
                    && (tvEvent.getId() == null || !tvEvent.getId().equals(rentOfferId))) {
                continue;
            }

            // Offers of events the user is not entitled to are never examined.
            if (tvEvent.isEntitled()) {
                Collections.reverse(tvEvent.getOffers());
                // Returns the first offer met by this loop whose title starts with the configured
                // prefix. The result is null when nothing matches, including when the broadcast
                // has no events.
                for (RentOffer rentOffer : tvEvent.getOffers()) {
                    if (rentOffer.getTitle().startsWith((String) Components.get(AppConfig.class).getProductSettings().get(NPVR_PREFIX))) {
                        return rentOffer;
                    }
                }
            }
        }

        return null;
    }

}
