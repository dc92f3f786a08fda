/*
 * Builds the no-internet alert on top of AlertDialog: newInstance assembles a non-cancelable model
 * with the no-internet texts and icon, an optional dismiss button and a try-again button, and
 * stores it in the arguments under "model". The try-again button asks InternetStateReceiver for a
 * fresh check. The dismiss button resets the activity's offline dialog, may pop the back stack and
 * then shows a snackbar. Each time the view is created a UiError event named no_internet is
 * logged.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.home.HomeFragment;

public class NoInternetAlertDialog extends AlertDialog {


    protected Translator translator = Components.get(Translator.class);

    public static NoInternetAlertDialog newInstance(Context context,
                                                    boolean showDismissButton, boolean popBackStack) {
        NoInternetAlertDialog dialog = new NoInternetAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder()
                .title("ERR_NO_INTERNET_TITLE")
                .description("ERR_NO_INTERNET_BODY")
                .icon(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_no_internet, null))
                .dismissOnBtnClick(false)
                .cancelable(false);

        // Only when showDismissButton is true is the button with id 1 added; otherwise the dialog
        // shows just the try-again button.
        if (showDismissButton) {
            builder.addButton(
                    1,
                    "DISMISS_BUTTON",
                    "button_close",
                    true,
                    alertDialog -> {
                        Components.get(Navigator.class).getActivity()
                                .resetOfflineDialog();
                        handleDismiss(popBackStack);
                        showSmallError();
                    });
        }
        builder.addButton(0,
                "TRY_AGAIN_BUTTON",
                "button_try_again",
                false,
                alertDialog -> Components.get(InternetStateReceiver.class).forceInternetCheck());


        AlertDialog.DialogModel model = builder.buildModel();

        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        dialog.setArguments(bundle);

        return dialog;
    }

    private static void handleDismiss(boolean popBackStack) {
        final Navigator navigator = Components.get(Navigator.class);
        // The back stack is popped only when the caller asked for it and the current content
        // fragment is not HomeFragment, so dismissing over the home screen never pops it.
        if (!(navigator.getContentFragment() instanceof HomeFragment)) {
            if (popBackStack) {
                navigator.popBackStack();
            }
        }
    }

    private static void showSmallError() {
        // The Handler is bound to the calling thread's Looper; the snackbar request runs 500 ms
        // later, after the dismiss handling above.
        new Handler().postDelayed(() ->
                Components.get(Navigator.class).showNoInternetSnackbar(), 500);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logged on every view creation, so a recreated dialog logs the event again.
        Event event = new Event<>(ApplicationEvent.UiError);
        event.addDetail(ApplicationDetail.ErrorName, "no_internet");
        Log.event(event);
    }
}
