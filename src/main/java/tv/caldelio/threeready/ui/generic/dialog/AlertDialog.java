/*
 * Full-screen dialog fragment that shows a translated title, a description with an optional bold
 * part, an error-code hint line, an optional icon and a list of buttons. The Builder fills a
 * DialogModel, build() puts it into the fragment arguments, and onCreate reads it back.
 * onCreateView finds the views, onViewCreated fills them from the model after BaseButtonDialog has
 * attached the buttons, and onStart stretches the window over the whole screen. orientationUpdated
 * swaps the content's side margins between portrait and landscape values.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.DimenRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

/**
 * Alert dialog with optional title, description, hint, icon and buttons.
 *
 */
public class AlertDialog extends BaseButtonDialog {

    /**
     * Root content layout whose left and right margins orientationUpdated rewrites.
     */
    protected ConstraintLayout alertDialogConstraint;
    protected FontTextView titleView;
    protected FontTextView descriptionView;
    protected FontTextView hintView;
    protected RecyclerView buttonContainer;
    protected ImageView iconView;
    /**
     * Holds the same arguments entry that BaseButtonDialog reads into its own model field. It is
     * typed as this class's DialogModel so getErrorCode can be reached.
     */
    protected DialogModel dialogModel;

    protected Translator translator = Components.get(Translator.class);

    /**
     * Get instance from dialog model.
     *
     * @param dialogModel Holds and displays data
     * @param dialog Dialog instance which will display the data
     * @return Data bound to the dialog
     */
    static AlertDialog newInstance(DialogModel dialogModel, AlertDialog dialog) {
        Bundle bundle = new Bundle();
        // Both this onCreate and BaseButtonDialog.onCreate call getArguments() without a null
        // check, so a dialog must get its arguments through this method before the fragment is
        // created.
        bundle.putParcelable(BaseButtonDialog.EXTRA_DIALOG_MODEL, dialogModel);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog(savedInstanceState);

        // Runs after super.onCreate, which has already read the base model from the same key.
        dialogModel = getArguments().getParcelable(BaseButtonDialog.EXTRA_DIALOG_MODEL);
    }

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.FullDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by getLayoutId must contain all six ids. The views found here are used
        // in onViewCreated without null checks. getLayoutId is package-private, so only subclasses
        // in this package can swap the layout.
        View view = inflater.inflate(getLayoutId(), container, false);
        titleView = view.findViewById(R.id.alert_title);
        descriptionView = view.findViewById(R.id.alert_description);
        hintView = view.findViewById(R.id.alert_hint);
        buttonContainer = view.findViewById(R.id.alert_button_container);
        iconView = view.findViewById(R.id.alert_icon);
        alertDialogConstraint = view.findViewById(R.id.alert_dialog_constraint);
        return view;
    }

    int getLayoutId() {
        return R.layout.alert_dialog_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Calling super first lets BaseButtonDialog attach the adapter and add the buttons to
        // buttonContainer, which onCreateView has already found.
        super.onViewCreated(view, savedInstanceState);

        LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

        // Update window opacity and style.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                ColorDrawable colorDrawable = new ColorDrawable(layoutConfig.getBackgroundColor());
                // 255 * 0.9 gives 229.5, and the int cast truncates it to 229, so the background
                // is about 90% opaque.
                colorDrawable.setAlpha((int) (255 * 0.9f));
                window.setBackgroundDrawable(colorDrawable);
            }
        }

        titleView.setTextColor(layoutConfig.getFontColor());
        descriptionView.setTextColor(layoutConfig.getFontColor());

        // Set title text.
        if (TextUtils.isEmpty(dialogModel.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(translator.get(dialogModel.getTitle()));
        }

        // Set error code if exists.
        if (TextUtils.isEmpty(dialogModel.getErrorCode())) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            String code = translator.get(dialogModel.getHint()) + " " + dialogModel.getErrorCode();
            hintView.setText(code);
        }

        // Set whatever the visibility, so the dimmed look holds whenever the hint is shown.
        hintView.setAlpha(0.7f);

        // Set description substring text.
        String description = translator.get(dialogModel.getDescription());
        // The bold substring is passed to setTextWithBold as stored, without going through the
        // translator, while the description around it is translated.
        if(StringUtils.isBlank(dialogModel.getDescriptionBoldSubstring())){
        descriptionView.setText(description);
        } else {
        descriptionView.setTextWithBold(description, dialogModel.getDescriptionBoldSubstring());
        }

        // Hide button panel if no buttons were set.
        if (dialogModel.getButtons() == null || dialogModel.getButtons().isEmpty()) {
            buttonContainer.setVisibility(View.GONE);
        }

        // The icon is a Drawable kept only in memory on the model.
        if(dialogModel.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(dialogModel.getIcon());
            iconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Show the dialog in full screen.

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Done in onStart, when the dialog's window exists, so the fragment stretches to
            // MATCH_PARENT in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected RecyclerView getButtonsContainer() {
        // BaseButtonDialog uses this for its adapter and for hideButtons and showButtons. It is
        // null until onCreateView has run.
        return buttonContainer;
    }

    @Override
    protected void orientationUpdated(int orientation) {
        super.orientationUpdated(orientation);

        Context context = getContext();
        // Orientation changes can arrive before the view is created or while no context is
        // attached; in that case there is nothing to adjust.
        if (context == null || alertDialogConstraint == null) {
            return;
        }

        // The choice is made on the resource id, which is then resolved to pixels and applied to
        // both sides, so the content stays horizontally centred.
        @DimenRes int horizontalPadding = (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                R.dimen.alert_dialog_content_margin_portrait : R.dimen.alert_dialog_content_margin_landscape;

        // The cast requires the constraint layout's parent to supply margin-capable layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) alertDialogConstraint.getLayoutParams();
        params.leftMargin = context.getResources().getDimensionPixelOffset(horizontalPadding);
        params.rightMargin = context.getResources().getDimensionPixelOffset(horizontalPadding);
        alertDialogConstraint.setLayoutParams(params);
    }

    /**
     * Adds errorCode to the base model. The parcel holds the base fields first and errorCode last,
     * and the constructor reads them in that same order.
     */
    protected static class DialogModel extends BaseButtonDialog.DialogModel {

        /**
         * Its own CREATOR means unparcelling yields this subclass with errorCode restored, not the
         * base model.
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

        String errorCode;

        public DialogModel() {}

        protected DialogModel(Parcel in) {
            super(in);
            errorCode = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(errorCode);
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Each setter mutates the one model created in the constructor and returns this for chaining.
     * build() wraps that same instance, so two build() calls share one model.
     */
    public static class Builder {
        private final DialogModel model;

        public Builder() {
            model = new DialogModel();
        }

        public AlertDialog.Builder errorCode(String errorCode) {
            model.errorCode = errorCode;
            return this;
        }

        public AlertDialog.Builder dismissOnBtnClick(boolean dismissOnBtnClick) {
            model.dismissOnBtnClick = dismissOnBtnClick;
            return this;
        }

        public AlertDialog.Builder addButton(int id, String text, String trackId) {
            // Uses the four-argument ButtonModel, so the button is primary and has no per-button
            // listener.
            model.buttons.add(new ButtonModel(id, text, trackId,false));
            return this;
        }

        public AlertDialog.Builder addButton(int id, String text, String trackId, boolean secondary) {
            model.buttons.add(new ButtonModel(id, text, trackId, secondary));
            return this;
        }

        public AlertDialog.Builder addButton(int id, String text, String trackId, boolean secondary, ButtonClickListener clickListener) {
            // The per-button listener runs before the dialog-level listener when the button is
            // pressed.
            model.buttons.add(new ButtonModel(id, text, trackId, secondary, clickListener));
            return this;
        }

        public AlertDialog.Builder title(String title) {
            model.title = title;
            return this;
        }

        public AlertDialog.Builder description(String description) {
            model.description = description;
            return this;
        }

        public AlertDialog.Builder descriptionBoldSubstring(String boldSubstring) {
            model.descriptionBoldSubstring = boldSubstring;
            return this;
        }

        public AlertDialog.Builder hint(String hint) {
            model.hint = hint;
            return this;
        }

        public AlertDialog.Builder secondaryDescription(String secondaryDescription) {
            model.secondaryDescription = secondaryDescription;
            return this;
        }

        public AlertDialog.Builder icon(Drawable icon) {
            model.icon = icon;
            return this;
        }

        public AlertDialog.Builder cancelable(boolean isCancelable) {
            model.isCancelable = isCancelable;
            return this;
        }
        public AlertDialog.Builder priority(int priority) {
            // Overrides the model default of 100, which BaseButtonDialog.getPriority reports.
            model.priority = priority;
            return this;
        }

        protected DialogModel buildModel() {
            return model;
        }

        /**
         * Returns the raw description as given, before any translation.
         */
        public String getDescription() {
            return model.description;
        }

        public AlertDialog build() {
            return newInstance(buildModel(), new AlertDialog());
        }
    }
}
