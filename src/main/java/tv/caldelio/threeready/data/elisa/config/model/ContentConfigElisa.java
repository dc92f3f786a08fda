/*
 * Holds the three content lists from the config JSON: main menu items, page configs and settings
 * menu items. The getters return the live list objects. Each list starts empty from its field
 * initialiser, and the Parcel constructor fills those same instances with readList, in the order
 * writeToParcel wrote them.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.data.elisa.config.model.page.MenuItemElisa;
import tv.caldelio.threeready.data.elisa.config.model.page.PageConfigElisa;
import tv.caldelio.threeready.data.elisa.config.model.page.SettingsMenuItemElisa;

/**
 * Content config holding the main menu, the page configs and the settings menu.
 */
public class ContentConfigElisa implements ContentConfig {

    @SerializedName("main_menu")
    private final List<MenuItemElisa> mainMenuItemList = new ArrayList<>();

    @SerializedName("configs")
    private final List<PageConfigElisa> pageConfigs = new ArrayList<>();

    @SerializedName("settings_menu")
    private final List<SettingsMenuItemElisa> settingsMenuItems = new ArrayList<>();

    @Override
    public List<MenuItemElisa> getMainMenuItems() {
        return mainMenuItemList;
    }

    /**
     * Returned as a wildcard list of PageConfig, so callers can read the Elisa page configs but
     * cannot add to the list through this type.
     */
    @Override
    public List<? extends PageConfig> getPageConfigs() {
        return pageConfigs;
    }

    @Override
    public List<? extends SettingsMenuItemElisa> getSettingsMenuItems() {
        return settingsMenuItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mainMenuItemList);
        dest.writeList(this.pageConfigs);
        dest.writeList(this.settingsMenuItems);
    }

    /**
     * readList appends into an existing list, so it relies on the field initialisers above having
     * already run. The final fields cannot be reassigned here, which is why the lists are filled
     * in place rather than replaced.
     */
    protected ContentConfigElisa(Parcel in) {
        in.readList(this.mainMenuItemList, MenuItemElisa.class.getClassLoader());
        in.readList(this.pageConfigs, PageConfigElisa.class.getClassLoader());
        in.readList(this.settingsMenuItems, MenuItemElisa.class.getClassLoader());
    }

    public static final Parcelable.Creator<ContentConfigElisa> CREATOR = new Parcelable.Creator<ContentConfigElisa>() {
        @Override
        public ContentConfigElisa createFromParcel(Parcel source) {
            return new ContentConfigElisa(source);
        }

        @Override
        public ContentConfigElisa[] newArray(int size) {
            return new ContentConfigElisa[size];
        }
    };
}
