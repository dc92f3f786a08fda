/*
 * Holds one page of the app config as Gson decodes it: id, title, type, layout, module list and
 * the ids of its subpages. Menu items are built on first request by matching subpage ids against
 * all pages of a ContentConfig, then cached in menuItemList. build lets a caller turn the page
 * into a container for one given module. The Parcelable constructor reads fields in the order
 * writeToParcel writes them, including the cached menu items.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.config.model.page.PageType;
import tv.caldelio.threeready.data.elisa.config.adapter.PageTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.model.LayoutConfigElisa;

/**
 * Simple page model for Elisa page model.
 *
 */
public class PageConfigElisa implements PageConfig {

    @SerializedName("id")
    private String id;

    /**
     * Cache filled by getMenuItems; once set it is not rebuilt here, and it is also carried
     * through the Parcel.
     */
    private List<MenuItemConfig> menuItemList;

    @SerializedName("title")
    private String title;

    @SerializedName("modules")
    private List<ModuleConfig> modules;

    /**
     * Decoded through PageTypeAdapter instead of Gson's default mapping.
     */
    @JsonAdapter(PageTypeAdapter.class)
    @SerializedName("type")
    private PageType type;

    @SerializedName("layout_config")
    private LayoutConfigElisa layoutConfig;

    @SerializedName("subpages")
    private List<String> subPages;

    public PageConfigElisa() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<MenuItemConfig> getMenuItems(ContentConfig config) {
        // The list is built only on the first call, so a ContentConfig passed on a later call is
        // ignored; an empty result is still a non-null list and stays cached.
        if (menuItemList == null) {
            menuItemList = buildSubMenuItems(config, getSubPages());
        }
        return menuItemList;
    }

    @Override
    public List<String> getSubPages() {
        return subPages;
    }

    @Override
    public List<ModuleConfig> getModules() {
        return modules;
    }

    @Override
    public PageConfig build(ModuleConfig fakeModule) {
        // Mutates and returns this page: the title is replaced by the module's title and the
        // module is appended, so calling build twice leaves two added modules.
        title = fakeModule.getTitle();
        if (modules == null) {
            modules = new ArrayList<>();
        }
        modules.add(fakeModule);
        return this;
    }

    @Override
    public PageType getType() {
        return type;
    }

    /**
     * For each subpage id in order, scans every page in config and adds a MenuItemElisa with that
     * page's title and id for each match; ids with no matching page add nothing. Example: subpages
     * [a, x] with config pages a and b gives one item, for a.
     */
    private List<MenuItemConfig> buildSubMenuItems(ContentConfig config, List<String> subMenuPageIds) {
        List<MenuItemConfig> list = new ArrayList<>();

        if (subMenuPageIds == null || subMenuPageIds.isEmpty()) {
            return list;
        }

        for (String subPageId : subMenuPageIds) {
            PageConfig pageConfig;
            for (PageConfig config1 : config.getPageConfigs()) {
                if (Objects.equals(subPageId, config1.getId())) {
                    pageConfig = config1;
                    list.add(new MenuItemElisa(pageConfig.getTitle(), pageConfig.getId(), null));
                }
            }
        }

        return list;
    }

    @Override
    public LayoutConfigElisa getLayoutConfig() {
        return layoutConfig;
    }

    /**
     * Order must match writeToParcel: id, title, type, modules, layout, subpages, then the cached
     * menu items.
     */
    protected PageConfigElisa(Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readParcelable(PageType.class.getClassLoader());
        //noinspection ConstantConditions
        modules = in.readArrayList(ModuleConfig.class.getClassLoader());
        layoutConfig = in.readParcelable(LayoutConfigElisa.class.getClassLoader());
        subPages = in.readArrayList(String.class.getClassLoader());
        //noinspection ConstantConditions
        menuItemList = in.readArrayList(MenuItemConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeParcelable(type, flags);
        dest.writeList(modules);
        dest.writeParcelable(layoutConfig, flags);
        dest.writeList(subPages);
        dest.writeList(menuItemList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PageConfigElisa> CREATOR = new Parcelable.Creator<PageConfigElisa>() {
        @Override
        public PageConfigElisa createFromParcel(Parcel in) {
            return new PageConfigElisa(in);
        }

        @Override
        public PageConfigElisa[] newArray(int size) {
            return new PageConfigElisa[size];
        }
    };
}
