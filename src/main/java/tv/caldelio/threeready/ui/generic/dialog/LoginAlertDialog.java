/*
 * Builds a cancelable alert for a failed login, with one try-again button that only closes the
 * dialog. The title and description are passed as literal key strings, without going through the
 * translator.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.os.Bundle;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;

public class LoginAlertDialog extends AlertDialog {

    protected Translator translator = Components.get(Translator.class);

    /**
     * Instantiate a new alert dialog.
     *
     * @return The new instance of the dialog
     */
    public static LoginAlertDialog newInstance() {
        LoginAlertDialog dialog = new LoginAlertDialog();

        // Building the dialog model
        DialogModel dialogModel = new Builder()
                .title("SCREEN_LOGIN_FAILED_HEADER")
                .description("SCREEN_LOGIN_FAILED_BODY")
                .addButton(0, "SCREEN_LOGIN_FAILED_TRY_AGAIN_BUTTON", "button_try_again")
                .dismissOnBtnClick(true)
                .cancelable(true)
                .buildModel();

        Bundle args = new Bundle();
        args.putParcelable("model", dialogModel);
        dialog.setArguments(args);

        return dialog;
    }
}
