/*
 * Shows a buttonless dialog with a title and an optional description and hint. Each newInstance
 * overload fills a DialogModel through Builder and parcels it into the fragment arguments under
 * NO_BUTTONS_DIALOG_MODEL. onViewCreated later reads the model back and writes it into the three
 * text views that onCreateView looked up. Because the model travels in the arguments bundle, the
 * texts are rebuilt when the fragment is recreated. The window itself is a plain Dialog using
 * FullDialogTheme.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

/**
 * Alert dialog without buttons, can show
 * title, description and a hint with it.
 */
public class NoButtonsDialog extends BaseDialogFragment {
    /**
     * Argument key under which every newInstance overload stores the parcelled DialogModel and
     * onViewCreated reads it back; writer and reader must use this same constant.
     */
    public static final String NO_BUTTONS_DIALOG_MODEL = "NO_BUTTONS_DIALOG_MODEL";

    protected FontTextView titleView;
    protected FontTextView descriptionView;
    protected FontTextView hintView;

    /**
     * Stores the title exactly as given, without the Translator lookup the two- and three-argument
     * overloads do; description and hint stay null, so their views are never made visible.
     */
    public static NoButtonsDialog newInstance(String title) {
        NoButtonsDialog dialog = new NoButtonsDialog();

        DialogModel model = new Builder()
                .title(title)
                .buildModel();

        Bundle bundle = new Bundle();
        bundle.putParcelable(NO_BUTTONS_DIALOG_MODEL, model);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static NoButtonsDialog newInstance(String title, String description) {
        NoButtonsDialog dialog = new NoButtonsDialog();

        // Each string is looked up through the Translator before it is stored, so the model
        // carries the resolved texts rather than the keys passed in.
        Translator translator = Components.get(Translator.class);
        DialogModel model = new Builder()
                .title(translator.get(title))
                .description(translator.get(description))
                .buildModel();

        Bundle bundle = new Bundle();
        bundle.putParcelable(NO_BUTTONS_DIALOG_MODEL, model);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static NoButtonsDialog newInstance(String title, String description, String hint) {
        NoButtonsDialog dialog = new NoButtonsDialog();

        Translator translator = Components.get(Translator.class);
        DialogModel model = new Builder()
                .title(translator.get(title))
                .description(translator.get(description))
                .hint(translator.get(hint))
                .buildModel();

        Bundle bundle = new Bundle();
        bundle.putParcelable(NO_BUTTONS_DIALOG_MODEL, model);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_buttons_dialog, container, false);

        titleView = view.findViewById(R.id.alert_title);
        descriptionView = view.findViewById(R.id.alert_description);
        hintView = view.findViewById(R.id.alert_hint);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments nothing is filled in and all three views keep what the layout defines.
        if (getArguments() != null) {
            DialogModel model = getArguments().getParcelable(NO_BUTTONS_DIALOG_MODEL);

            // Set model data.
            titleView.setText(model.getTitle());

            // Description and hint are optional: a null value leaves the view's visibility as the
            // layout sets it, and only a non-null text switches it to VISIBLE.
            if (model.getDescription() != null) {
                descriptionView.setText(model.getDescription());
                descriptionView.setVisibility(View.VISIBLE);
            }

            if (model.getHint() != null) {
                hintView.setText(model.getHint());
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.FullDialogTheme);
    }

    /**
     * Returns false whatever isCancelable holds in the model.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * Fluent builder that writes straight into the one DialogModel created in its constructor;
     * buildModel returns that same instance, so setter calls made after buildModel still change
     * the returned model.
     */
    public static class Builder {

        private final DialogModel model;

        public Builder() {
            this.model = new DialogModel();
        }

        public Builder title(String title) {
            this.model.title = title;
            return this;
        }

        public Builder description(String description) {
            this.model.description = description;
            return this;
        }

        public Builder hint(String hint) {
            this.model.hint = hint;
            return this;
        }

        public Builder cancelable(boolean isCancelable) {
            this.model.isCancelable = isCancelable;
            return this;
        }

        public String getDescription() {
            return this.model.description;
        }

        public DialogModel buildModel() {
            return this.model;
        }
    }

    /**
     * Parcelable carrier for the dialog texts and cancel flag; the fields are package-private so
     * Builder can assign them directly.
     */
    protected static class DialogModel implements Parcelable {
        String title;
        String description;
        String hint;
        boolean isCancelable = false;

        public DialogModel() {
        }

        /**
         * Reads fields in the same order writeToParcel writes them (title, description, hint, then
         * one byte for the flag); changing one order without the other would shift every value.
         */
        protected DialogModel(Parcel in) {
            title = in.readString();
            description = in.readString();
            hint = in.readString();
            isCancelable = in.readByte() != 0;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getHint() {
            return hint;
        }

        public boolean isCancelable() {
            return isCancelable;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(hint);
            // The boolean travels as a byte, 1 for true and 0 for false, and the reading
            // constructor treats any non-zero byte as true.
            dest.writeByte((byte) (isCancelable ? 1 : 0));
        }

        /**
         * Used by Bundle.getParcelable to rebuild the model through the Parcel constructor.
         */
        public static final Creator<DialogModel> CREATOR = new Creator<DialogModel>() {
            @Override
            public DialogModel createFromParcel(Parcel in) {
                return new DialogModel(in);
            }

            @Override
            public DialogModel[] newArray(int size) {
                return new DialogModel[size];
            }
        };
    }
}
