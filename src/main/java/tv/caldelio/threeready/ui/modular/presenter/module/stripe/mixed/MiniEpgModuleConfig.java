/*
 * Describes a fixed stripe module of variant A1 whose data type is mixed and whose items are
 * loaded with the now/next method. The type, variant, data type and data source are constants,
 * while the id, title, collection, page, items, style, elements and sub module are all null. The
 * loading flag is the only mutable state, and it is the only value written to and read back from a
 * Parcel, as one byte.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Range;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceMethod;
import tv.caldelio.threeready.api.config.model.page.ModuleDataType;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.ModuleStyle;
import tv.caldelio.threeready.api.config.model.page.ModuleType;
import tv.caldelio.threeready.api.config.model.page.ModuleVariant;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.helper.CloneUtils;

/**
 * Represents a custom view config for mini epg broadcast items A1.
 *
 */
public class MiniEpgModuleConfig implements ModuleConfig {

    /**
     * Only mutable field, and the only one that is parceled, so any new state also needs matching
     * write and read steps below.
     */
    boolean loading;

    @Override
    public ModuleType getType() {
        return ModuleType.Stripe;
    }

    @Override
    public ModuleVariant getVariant() {
        return ModuleVariant.A1;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public MiniEpgModuleConfig() {
    }


    // Data source defines the method and the range to load the data with.
    private final ModuleDataSourceConfig moduleDataSourceConfig = new ModuleDataSourceConfig() {
        // The data source is created once per config, but its request range is rebuilt on each
        // call.
        @Override
        public ModuleDataSourceMethod getMethod() {
            return ModuleDataSourceMethod.NowNext;
        }

        @Override
        public Range<Integer> getRequestRange() {
            // Reads the page size from the ApiConfig component at call time, so with a page size
            // of 20 the range is [0, 20], whose width of 20 the mini EPG presenter takes as its
            // items per page.
            return new Range<>(0,
                    Components.get(ApiConfig.class).getDefaultModulePageSize());

        }
    };


    @Override
    public ModuleDataSourceConfig getDataSource() {
        return moduleDataSourceConfig;
    }

    @Override
    public ModuleDataType getDataType() {
        return ModuleDataType.Mixed;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public ModuleConfig getCollection() {
        return null;
    }

    @Override
    public PageConfig buildPage() {
        return null;
    }

    @Override
    public List<? extends ModuleItem> getItems() {
        return null;
    }

    @Override
    public ModuleStyle getModuleStyle() {
        return null;
    }

    @Override
    public List getElements() {
        return null;
    }

    @Override
    public ModuleConfig getSubModule() {
        return null;
    }

    /**
     * Has no effect, and getTitle keeps returning null.
     */
    @Override
    public void setTitle(String title) {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and size written here must match the Parcel constructor, which reads back
        // exactly one byte.
        dest.writeByte(CloneUtils.booleanToByte(loading));
    }

    protected MiniEpgModuleConfig(Parcel in) {
        // Restores the loading flag, the only state that was written.
        loading = CloneUtils.byteToBoolean(in.readByte());
    }

    /**
     * Used by the Parcelable mechanism to rebuild configs through the Parcel constructor.
     */
    public static final Parcelable.Creator<MiniEpgModuleConfig> CREATOR = new Parcelable.Creator<MiniEpgModuleConfig>() {
        @Override
        public MiniEpgModuleConfig createFromParcel(Parcel source) {
            return new MiniEpgModuleConfig(source);

        }

        @Override
        public MiniEpgModuleConfig[] newArray(int size) {
            return new MiniEpgModuleConfig[size];
        }
    };

}
