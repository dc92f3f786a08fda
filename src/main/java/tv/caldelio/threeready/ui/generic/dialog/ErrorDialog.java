package tv.caldelio.threeready.ui.generic.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;

public class ErrorDialog extends AlertDialog {

    /**
     * Public so the system can recreate the fragment; create instances with newInstance, which always sets the "model" argument.
     */
    public ErrorDialog() { }

    /**
     * Instantiate a new ErrorDialog.
     *
     * @param title The title of the dialog
     * @param description The description of the dialog
     * @param errorCode The error code of the dialog
     * @return The new instance of the dialog
     */
    public static ErrorDialog newInstance(String title, String description, String errorCode) {
       // Defaults to a single OK button tracked as "button_ok".
       return newInstance(title, description, errorCode,
               "OK_BUTTON", "button_ok");
    }

    /**
     * Instantiate a new ErrorDialog.
     *
     * @param title The title of the dialog
     * @param description The description of the dialog
     * @param errorCode The error code of the dialog
     * @param buttonTextResId buttonTextResId The key to formatted the button text with
     * @return The new instance of the dialog
     */
    public static ErrorDialog newInstance(String title, String description, String errorCode,
                                          String buttonTextResId, String buttonTrackId) {
        // The error code is shown after the "ERR_CODE" hint; the single button closes the dialog
        // because dismissOnBtnClick is true.
        ErrorDialog dialog = new ErrorDialog();

        // Building the dialog model
        DialogModel dialogModel = new Builder()
                .title(title)
                .description(description)
                .hint("ERR_CODE")
                .errorCode(errorCode)
                .addButton(0, buttonTextResId, buttonTrackId)
                .dismissOnBtnClick(true)
                .cancelable(true)
                .buildModel();

        Bundle args = new Bundle();
        args.putParcelable("model", dialogModel);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Instantiate a new ErrorDialog.
     *
     * @param title The title of the dialog
     * @param description The description of the dialog
     * @param errorCode The error code of the dialog
     * @param positiveButtonTextResId The key to formatted the positive button text with
     * @param negativeButtonTextResId The key to formatted the negative button text with
     * @return The new instance of the dialog
     */
    public static ErrorDialog newInstance(String title, String description, String errorCode,
                                          String positiveButtonTextResId, String positiveButtonTrackId,
                                          String negativeButtonTextResId, String negativeButtonTrackId,
                                          BaseButtonDialog.ButtonClickListener listener) {
        // Button 0 has no listener and only closes through dismissOnBtnClick; button 1 also runs
        // the caller's listener.
        ErrorDialog dialog = new ErrorDialog();

        // Building the dialog model
        DialogModel dialogModel = new Builder()
                .title(title)
                .description(description)
                .hint("ERR_CODE")
                .errorCode(errorCode)
                .addButton(0, positiveButtonTextResId, positiveButtonTrackId, true)
                .addButton(1, negativeButtonTextResId, negativeButtonTrackId, false, listener)
                .dismissOnBtnClick(true)
                .cancelable(true)
                .buildModel();

        Bundle args = new Bundle();
        args.putParcelable("model", dialogModel);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Log event
        Event event = new Event(ApplicationEvent.UiError);
        // Logged once per view creation, so a recreated view logs the same error again.
        event.addDetail(ApplicationDetail.ErrorName, dialogModel.getTitle());
        // The logged error code is whatever the model holds, including null if none was given.
        event.addDetail(ApplicationDetail.ErrorCode, dialogModel.getErrorCode());
        Log.event(event);
    }
}
