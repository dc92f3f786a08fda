/*
 * Describes a fixed progress-bar page module for the recording quota. Every getter returns a
 * constant or null, except the loading flag, which is the only mutable state. The data source asks
 * for the RecordingQuota method. Parceling carries only that one flag, so a rebuilt instance gives
 * the same answers as the original everywhere else.
 */
package tv.caldelio.threeready.ui.pvr;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Range;

import java.util.List;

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

public class RemainingQuotaModuleConfig implements ModuleConfig {
    /**
     * Rebuilds instances from a parcel through the protected constructor; newArray only allocates
     * an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<RemainingQuotaModuleConfig> CREATOR = new Parcelable.Creator<RemainingQuotaModuleConfig>() {
        @Override
        public RemainingQuotaModuleConfig createFromParcel(Parcel in) {
            return new RemainingQuotaModuleConfig(in);
        }

        @Override
        public RemainingQuotaModuleConfig[] newArray(int size) {
            return new RemainingQuotaModuleConfig[size];
        }
    };

    /**
     * Package-private, so classes in this package can read it directly; it is the only value
     * writeToParcel writes.
     */
    boolean loading;

    /**
     * Reads exactly one byte, matching the single byte written in writeToParcel; any new field
     * must be read here in the same order it is written.
     */
    protected RemainingQuotaModuleConfig(Parcel in) {
        loading = CloneUtils.byteToBoolean(in.readByte());
    }

    @Override
    public String getTitle() {
        return "SCREEN_RECORDINGS_INDICATOR";
    }

    /**
     * Ignores its argument, so getTitle keeps returning the same constant after any call.
     */
    @Override
    public void setTitle(String title) {
    }

    @Override
    public ModuleType getType() {
        return ModuleType.ProgressBar;
    }

    @Override
    public ModuleVariant getVariant() {
        return ModuleVariant.A1;
    }

    @Override
    public ModuleDataType getDataType() {
        return ModuleDataType.RecordingQuota;
    }

    /**
     * Built once per instance and handed out by getDataSource, so every caller shares this object;
     * it is not parceled and is recreated with each new instance.
     */
    private final ModuleDataSourceConfig moduleDataSourceConfig = new ModuleDataSourceConfig() {
        @Override
        public ModuleDataSourceMethod getMethod() {
            return ModuleDataSourceMethod.RecordingQuota;
        }

        @Override
        public Range<Integer> getRequestRange() {
            // A new range is created on each call; android.util.Range includes both bounds, so
            // with both set to 0 it holds the single value 0.
            return new Range<>(0, 0);
        }
    } ;

    /**
     * This getter and the other structural getters (sub-module, collection, elements, items, page,
     * id) return null, so callers need a null check before using their result.
     */
    @Override
    public ModuleStyle getModuleStyle() {
        return null;
    }

    @Override
    public ModuleConfig getSubModule() {
        return null;
    }

    @Override
    public ModuleConfig getCollection() {
        return null;
    }

    @Override
    public List getElements() {
        return null;
    }

    @Override
    public List<? extends ModuleItem> getItems() {
        return null;
    }

    @Override
    public ModuleDataSourceConfig getDataSource() {
        return moduleDataSourceConfig;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public PageConfig buildPage() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the one byte that the parcel constructor reads back; describeContents returns 0
        // because no file descriptors are written.
        dest.writeByte(CloneUtils.booleanToByte(loading));
    }
}
