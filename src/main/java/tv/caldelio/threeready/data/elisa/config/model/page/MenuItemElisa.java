/*
 * A menu entry with title, id and icon strings, either read from the JSON keys "title", "id" and
 * "icon" or built through the public constructor. As a Parcelable, it writes the three strings in
 * title, id, icon order and reads them back in that same order.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;

public class MenuItemElisa implements MenuItemConfig {

    @SerializedName("title")
    private String menuTitle;

    @SerializedName("id")
    private String menuId;

    @SerializedName("icon")
    private String menuIcon;

    /**
     * Stores the arguments as given, so null values are accepted and are parcelled as null
     * strings.
     */
    public MenuItemElisa(String menuTitle, String menuId, String menuIcon) {
        this.menuTitle = menuTitle;
        this.menuId = menuId;
        this.menuIcon = menuIcon;
    }

    @Override
    public String getMenuTitle() {
        return menuTitle;
    }

    @Override
    public String getMenuId() {
        return menuId;
    }

    @Override
    public String getMenuIcon() {
        return menuIcon;
    }

    /**
     * All three fields are strings, so swapping two reads here without changing writeToParcel
     * would silently exchange those values instead of failing.
     */
    protected MenuItemElisa(Parcel in) {
        menuTitle = in.readString();
        menuId = in.readString();
        menuIcon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuTitle);
        dest.writeString(menuId);
        dest.writeString(menuIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this CREATOR to rebuild a MenuItemElisa from a parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<MenuItemElisa> CREATOR = new Parcelable.Creator<MenuItemElisa>() {
        @Override
        public MenuItemElisa createFromParcel(Parcel in) {
            return new MenuItemElisa(in);
        }

        @Override
        public MenuItemElisa[] newArray(int size) {
            return new MenuItemElisa[size];
        }
    };
}
