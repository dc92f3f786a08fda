/*
 * Builds a cancelable sign-out confirmation with cancel and sign-out buttons, both of which
 * dismiss the dialog on click. The title and description are passed as literal key strings,
 * without going through the translator.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.os.Bundle;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

public class LogoutAlertDialog extends AlertDialog {

    protected Translator translator = Components.get(Translator.class);

    /**
     * Instantiate a new alert dialog.
     *
     * @return The new instance of the dialog
     */
    public static LogoutAlertDialog newInstance() {
        LogoutAlertDialog dialog = new LogoutAlertDialog();

        // Building the dialog model
        DialogModel dialogModel = new Builder()
                .title("SCREEN_SIGNOUT_HEADER")
                .description("SCREEN_SIGNOUT_BODY")
                .addButton(0, "CANCEL_BUTTON", "button_cancel", true)
                .addButton(1, "SIGNOUT_BUTTON", "button_sign_out", false,
                        baseDialogFragment -> {
                            // Sign-out first reloads every fragment on the back stack and then
                            // shows the login screen, passing true.
                            Navigator mNavigator = Components.get(Navigator.class);
                            ViewUtils.reloadAllFragmentsFromBackStack();
                            mNavigator.showLoginScreen(true);
                        })
                .dismissOnBtnClick(true)
                .cancelable(true)
                .buildModel();

        Bundle args = new Bundle();
        args.putParcelable("model", dialogModel);
        dialog.setArguments(args);

        return dialog;
    }
}
