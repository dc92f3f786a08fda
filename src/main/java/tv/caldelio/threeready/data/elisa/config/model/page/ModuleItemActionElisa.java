/*
 * Describes what an item does when chosen: an action type plus the targets that type may use.
 * These include a page, a package, a deep link, a nested module config, an action string with uri
 * and extras, and several id fields. Values come from JSON through Gson, with the type converted
 * by its own adapter. The getters return the stored fields unchanged, and the parcel constructor
 * and writeToParcel keep one field order.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleItemAction;
import tv.caldelio.threeready.api.config.model.page.ModuleItemActionType;
import tv.caldelio.threeready.data.elisa.config.adapter.ModuleItemActionTypeAdapter;

public class ModuleItemActionElisa implements ModuleItemAction {

    /**
     * Converted from the JSON "type" value by ModuleItemActionTypeAdapter and exposed through
     * getActionType.
     */
    @SerializedName("type")
    @JsonAdapter(value = ModuleItemActionTypeAdapter.class)
    private ModuleItemActionType type;
    @SerializedName("page_id")
    private String pageId;
    @SerializedName("package")
    private String packageName;
    @SerializedName("deep_link")
    private String deepLink;
    /**
     * A full module config, parcelled recursively together with its own nested collection and
     * sub-module.
     */
    @SerializedName("module")
    private ModuleConfigElisa moduleConfig;
    @SerializedName("action")
    private String action;
    @SerializedName("uri")
    private String uri;
    /**
     * String-to-string map that getExtras returns as is, so callers share this instance.
     */
    @SerializedName("extras")
    private HashMap<String, String> extras;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("menu_tab_id")
    private String menuTabId;
    @SerializedName("subpage_id")
    private String subpageId;
    @SerializedName("collection_id")
    private String collectionId;

    @Override
    public ModuleItemActionType getActionType() {
        return type;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getDeepLink() {
        return deepLink;
    }

    @Override
    public String getMenuTabId() {
        return menuTabId;
    }

    @Override
    public String getSubpageId() {
        return subpageId;
    }

    @Override
    public String getCollectionId() {
        return collectionId;
    }

    @Override
    public ModuleConfig getModule() {
        return moduleConfig;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return extras;
    }

    @Override
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Reads fields in the order writeToParcel writes them; collectionId is last on both sides.
     */
    protected ModuleItemActionElisa(Parcel in) {
        type = in.readParcelable(ModuleItemActionType.class.getClassLoader());
        pageId = in.readString();
        packageName = in.readString();
        deepLink = in.readString();
        moduleConfig = in.readParcelable(ModuleConfigElisa.class.getClassLoader());
        action = in.readString();
        uri = in.readString();
        // readHashMap yields a raw map whose entries are taken here as strings; it pairs with
        // writeMap below.
        extras = in.readHashMap(String.class.getClassLoader());
        categoryId = in.readString();
        menuTabId = in.readString();
        subpageId = in.readString();
        collectionId  = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(type, flags);
        dest.writeString(pageId);
        dest.writeString(packageName);
        dest.writeString(deepLink);
        dest.writeParcelable(moduleConfig, flags);
        dest.writeString(action);
        dest.writeString(uri);
        dest.writeMap(extras);
        dest.writeString(categoryId);
        dest.writeString(menuTabId);
        dest.writeString(subpageId);
        dest.writeString(collectionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator Android uses to rebuild actions, including those nested in ModuleItemElisa
     * parcels.
     */
    public static final Creator<ModuleItemActionElisa> CREATOR = new Creator<ModuleItemActionElisa>() {
        @Override
        public ModuleItemActionElisa createFromParcel(Parcel in) {
            return new ModuleItemActionElisa(in);
        }

        @Override
        public ModuleItemActionElisa[] newArray(int size) {
            return new ModuleItemActionElisa[size];
        }
    };
}
