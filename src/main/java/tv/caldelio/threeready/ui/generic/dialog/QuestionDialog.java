/*
 * Builds a cancelable yes/no question on AlertDialog, passing title and description as given and
 * storing the model in the arguments under "model".
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.os.Bundle;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;

/**
 * General question dialog with two buttons YES/NO.
 */
public class QuestionDialog extends AlertDialog {

    protected Translator translator = Components.get(Translator.class);

    public static QuestionDialog newInstance(String title, String description, BaseButtonDialog.ButtonClickListener onConfirm) {
        QuestionDialog dialog = new QuestionDialog();

        // The No button (id 0) dismisses the dialog itself because dismissOnBtnClick is false; the
        // Yes button (id 1) only runs onConfirm with the dialog, and this code does not dismiss it
        // afterwards.
        AlertDialog.DialogModel model = new AlertDialog.Builder()
                .title(title)
                .description(description)
                .addButton(0,
                        "BUTTON_NO",
                        "button_no",
                        true,
                        alertDialog -> alertDialog.dismiss())
                .addButton(1,
                        "BUTTON_YES",
                        "button_yes",
                        false,
                        onConfirm)
                .dismissOnBtnClick(false)
                .cancelable(true)
                .buildModel();

        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);

        dialog.setArguments(bundle);

        return dialog;
    }
}
