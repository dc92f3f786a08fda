/*
 * Base dialog fragment that turns a parcelled DialogModel's ButtonModel list into
 * ActionButtonModel items in a RecyclerView supplied by the subclass. onCreate reads the model
 * from the arguments. onViewCreated picks a horizontal or vertical presenter selector, attaches an
 * ItemBridgeAdapter over the actions list and adds each button. A press runs the button's own
 * listener, then the inherited dialogListener, then an optional dismiss. The model also supplies
 * cancelability and priority.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.ButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.button.VerticalButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

/**
 * Abstract dialog fragment which support to add buttons.
 *
 */

public abstract class BaseButtonDialog extends BaseDialogFragment {

    /**
     * Belongs to the fragment instance and outlives its views, which is why onViewCreated clears
     * it before refilling.
     */
    protected ArrayObjectAdapter actions = new ArrayObjectAdapter();
    protected ItemBridgeAdapter itemBridgeAdapter;
    protected DialogModel model;

    protected Translator translator = Components.get(Translator.class);

    public static final String EXTRA_DIALOG_MODEL = "model";

    /**
     * Ids that callers may give buttons; the pressed button's id is passed to
     * dialogListener.onButtonClick.
     */
    public static final int OPTION_1_BTN_ID = 0;
    public static final int OPTION_2_BTN_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments carry a model under EXTRA_DIALOG_MODEL; getArguments() is used
        // without a null check.
        model = getArguments().getParcelable(EXTRA_DIALOG_MODEL);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<ButtonModel> buttonModels = new ArrayList<>(model.getButtons());

        // Tablets and any device in landscape get ButtonPresenterSelector. Only a non-tablet in
        // portrait gets VerticalButtonPresenterSelector.
        if (DeviceUtils.isTablet(getActivity()) || DeviceUtils.isLandscape(getContext())) {
            itemBridgeAdapter = new ItemBridgeAdapter(actions, new ButtonPresenterSelector(getActivity()));
        } else {
            itemBridgeAdapter = new ItemBridgeAdapter(actions, new VerticalButtonPresenterSelector(getActivity()));
        }

        // The adapter must be set before the loop, because addButton calls
        // itemBridgeAdapter.notifyDataSetChanged.
        getButtonsContainer().setAdapter(itemBridgeAdapter);

        // Without this clear, a recreated view would append to the old items. Two buttons would
        // become four after a second onViewCreated.
        actions.clear();
        for (ButtonModel button : buttonModels) {
            addButton(button);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Add a new button to the dialog.
     *
     * @param button to be added
     */
    protected void addButton(ButtonModel button) {
        // The text is translated at display time; the model keeps the untranslated key.
        actions.add(new ActionButtonModel.Builder()
                .text(translator.get(button.getText()))
                .trackId(button.getTrackId())
                .isSecondaryButton(button.isSecondary())
                .clickListener(() -> {
                    // The order is fixed: the per-button listener first, then the dialog listener
                    // with the button id, then the optional dismiss.
                    if (button.getClickListener() != null){
                        button.getClickListener().onButtonClick(this);
                    }
                    if (dialogListener != null) {
                        dialogListener.onButtonClick(button.getId(), BaseButtonDialog.this);
                    }

                    // The flag is read from the model when the button is pressed, not when it is
                    // added.
                    if (model.dismissOnBtnClick()) {
                        dismiss();
                    }

                })
                .build());

        // Refreshes the whole list once per added button.
        itemBridgeAdapter.notifyDataSetChanged();
    }


    /**
     * Get the recyclerView where the buttons should be displayed.
     */
    protected abstract RecyclerView getButtonsContainer();

    /**
     * INVISIBLE keeps the container's space, so the layout does not shift when showButtons
     * restores it.
     */
    public void hideButtons() {
        getButtonsContainer().setVisibility(View.INVISIBLE);
    }

    public void showButtons() {
        getButtonsContainer().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isCancelable() {
        // Before onCreate has read the model, this falls back to the inherited value.
        return model != null ? model.isCancelable() : super.isCancelable();
    }

    @Override
    public int getPriority() {
        return model != null ? model.getPriority() : super.getPriority();
    }

    protected static class DialogModel implements Parcelable {

        String title;
        String description;
        String descriptionBoldSubstring;
        String hint;
        String secondaryDescription;
        Drawable icon;
        /**
         * The defaults apply when the builder leaves them unset: cancelable, priority 100 and no
         * dismiss on button click.
         */
        boolean isCancelable = true;
        int priority = 100;

        List<ButtonModel> buttons = new ArrayList<>();
        boolean dismissOnBtnClick = false;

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

        public DialogModel() {

        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Icons and per-button
         * click listeners are not parcelled, so after recreation they are null.
         */
        protected DialogModel(Parcel in) {
            title = in.readString();
            description = in.readString();
            descriptionBoldSubstring = in.readString();
            hint = in.readString();
            secondaryDescription = in.readString();
            isCancelable = in.readByte() != 0;
            priority = in.readInt();
            dismissOnBtnClick = in.readByte() != 0;
            int buttonCount = in.readInt();
            for (int i = 0; i < buttonCount; i++) {
                // Java evaluates arguments left to right, so the id, text, trackId and secondary
                // flag are read in the order writeToParcel writes them.
                buttons.add(new ButtonModel(in.readInt(), in.readString(), in.readString(), in.readByte() != 0));
            }
        }

        public List<ButtonModel> getButtons() {
            return buttons;
        }

        public boolean dismissOnBtnClick() {
            return dismissOnBtnClick;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
        public String getDescriptionBoldSubstring() {
            return descriptionBoldSubstring;
        }

        public String getHint() {
            return hint;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getSecondaryDesc() {
            return secondaryDescription;
        }

        public boolean isCancelable() {
            return isCancelable;
        }

        public int getPriority() {
            return priority;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(descriptionBoldSubstring);
            dest.writeString(hint);
            dest.writeString(secondaryDescription);
            dest.writeByte((byte) (isCancelable ? 1 : 0));
            dest.writeInt(priority);
            dest.writeByte((byte) (dismissOnBtnClick ? 1 : 0));
            // The count comes first so the reader knows how many records follow. Two buttons give
            // the int 2, then two groups of id, text, trackId and flag byte.
            dest.writeInt(buttons.size());
            for (ButtonModel button : buttons) {
                dest.writeInt(button.getId());
                dest.writeString(button.getText());
                dest.writeString(button.getTrackId());
                dest.writeByte((byte) (button.isSecondary() ? 1 : 0));
            }
        }
    }

    /**
     * Serializable so that ButtonModel, which holds one, can stay Serializable.
     */
    public interface ButtonClickListener extends Serializable {
        void onButtonClick(BaseButtonDialog dialog);
    }

    public static class ButtonModel implements Serializable {
        private final int id;
        private final String text;
        private final String trackId;
        private final boolean secondary;
        /**
         * The only non-final field; only the five-argument constructor sets it.
         */
        private ButtonClickListener buttonClickListener;

        public ButtonModel(int id, String text, String trackId, boolean secondary) {
            this.id = id;
            this.text = text;
            this.trackId = trackId;
            this.secondary = secondary;
        }

        public ButtonModel(int id, String text, String trackId, boolean secondary, ButtonClickListener buttonClickListener) {
            this.id = id;
            this.text = text;
            this.trackId = trackId;
            this.secondary = secondary;
            this.buttonClickListener = buttonClickListener;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getTrackId() {
            return trackId;
        }

        public boolean isSecondary() {
            return secondary;
        }

        /**
         * Null for buttons made with the four-argument constructor, which addButton's click
         * handler checks before calling it.
         */
        public ButtonClickListener getClickListener() {
            return buttonClickListener;
        }
    }
}
