/*
 * Extends the base menu item with an external action and an internal action type. Both are decoded
 * by Gson and carried through Parcels after the fields of MenuItemElisa. The parent's Parcel data
 * comes first in both directions, so the constructor reads action and internalAction only after
 * super(in) has consumed the parent's part.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.MenuItemAction;
import tv.caldelio.threeready.api.config.model.page.MenuItemInternalActionType;
import tv.caldelio.threeready.api.config.model.page.SettingsMenuItemConfig;
import tv.caldelio.threeready.data.elisa.config.adapter.MenuItemInternalActionTypeAdapter;

/**
 * Model to implement setting menu items for Elisa projects.
 *
 */
public class SettingsMenuItemElisa extends MenuItemElisa implements SettingsMenuItemConfig {

    @SerializedName("action")
    MenuItemActionElisa action;

    /**
     * Decoded through MenuItemInternalActionTypeAdapter instead of Gson's default mapping.
     */
    @JsonAdapter(MenuItemInternalActionTypeAdapter.class)
    @SerializedName("action_internal")
    MenuItemInternalActionType internalAction;

    @Override
    public MenuItemAction getAction() {
        return action;
    }

    @Override
    public MenuItemInternalActionType getInternalAction() {
        return internalAction;
    }

    protected SettingsMenuItemElisa(Parcel in) {
        super(in);
        // Reads follow writeToParcel: the action, then the internal action, each after the
        // parent's data.
        action = in.readParcelable(MenuItemAction.class.getClassLoader());
        internalAction = in.readParcelable(MenuItemInternalActionType.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent must write first, because the Parcel constructor calls super(in) before it
        // reads this class's two fields.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(action, flags);
        dest.writeParcelable(internalAction, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SettingsMenuItemElisa> CREATOR = new Parcelable.Creator<SettingsMenuItemElisa>() {
        @Override
        public SettingsMenuItemElisa createFromParcel(Parcel in) {
            return new SettingsMenuItemElisa(in);
        }

        @Override
        public SettingsMenuItemElisa[] newArray(int size) {
            return new SettingsMenuItemElisa[size];
        }
    };
}
