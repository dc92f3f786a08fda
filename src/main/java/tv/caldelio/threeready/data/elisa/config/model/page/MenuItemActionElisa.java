/*
 * Wraps a menu item's action type, read from the JSON "type" key through
 * MenuItemActionTypeAdapter. It is Parcelable: the type is written as a nested parcelable and read
 * back with MenuItemActionType's class loader, which requires MenuItemActionType to implement
 * Parcelable as well.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.MenuItemAction;
import tv.caldelio.threeready.api.config.model.page.MenuItemActionType;
import tv.caldelio.threeready.data.elisa.config.adapter.MenuItemActionTypeAdapter;

public class MenuItemActionElisa implements MenuItemAction {

    @JsonAdapter(MenuItemActionTypeAdapter.class)
    @SerializedName("type")
    MenuItemActionType type;

    @Override
    public MenuItemActionType getType() {
        return type;
    }

    /**
     * A type that was null when written reads back as null.
     */
    protected MenuItemActionElisa(Parcel in) {
        type = in.readParcelable(MenuItemActionType.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(type, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MenuItemActionElisa> CREATOR = new Parcelable.Creator<MenuItemActionElisa>() {
        @Override
        public MenuItemActionElisa createFromParcel(Parcel in) {
            return new MenuItemActionElisa(in);
        }

        @Override
        public MenuItemActionElisa[] newArray(int size) {
            return new MenuItemActionElisa[size];
        }
    };
}
