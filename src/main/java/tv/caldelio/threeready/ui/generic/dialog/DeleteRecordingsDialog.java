/*
 * Builds a cancelable confirmation alert from the caller's title and description, with a cancel
 * button that only dismisses and a delete button that runs the caller's listener.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.os.Bundle;

public class DeleteRecordingsDialog extends AlertDialog {

    /**
     * Instantiate a new DeleteRecordingsDialog.
     *
     * @return The new instance of the dialog
     */
    public static DeleteRecordingsDialog newInstance(String title, String description, BaseButtonDialog.ButtonClickListener listener) {
        DeleteRecordingsDialog dialog = new DeleteRecordingsDialog();

        // Building the dialog model
        DialogModel dialogModel = new Builder()
                .title(title)
                .description(description)
                .addButton(0,
                        "CANCEL_BUTTON", "button_cancel", true,
                        dialog1 -> dialog1.dismiss())
                .addButton(1,
                        "DELETE_BUTTON", "button_delete_recordings", false,
                        listener)
                .cancelable(true)
                .buildModel();

        Bundle args = new Bundle();
        // The model is stored in the fragment arguments under the "model" key.
        args.putParcelable("model", dialogModel);
        dialog.setArguments(args);

        return dialog;
    }
}
