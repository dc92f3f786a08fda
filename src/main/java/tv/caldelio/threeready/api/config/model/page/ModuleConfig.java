/*
 * Describes one page module as a parcelable: identity, layout type and variant, style, items, data
 * source and a nested collection or sub-module, with the title and loading flag settable after
 * creation.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

import java.util.List;

public interface ModuleConfig extends Parcelable {

    String getId();

    String getTitle();

    void setTitle(String s);

    ModuleVariant getVariant();

    ModuleType getType();

    ModuleDataType getDataType();

    ModuleStyle getModuleStyle();

    List<? extends ModuleItem> getItems();

    ModuleDataSourceConfig getDataSource();

    boolean isLoading();

    void setLoading(boolean isLoading);

    ModuleConfig getCollection();

    ModuleConfig getSubModule();

    List getElements();

    /**
     * Unless overridden, the minimum element count is 1.
     */
    default int getMinElements() {
        return 1;
    }

    default boolean canDisplay() {
        return true;
    }

    PageConfig buildPage();

    default boolean getDisabled() {
        return false;
    }
}
