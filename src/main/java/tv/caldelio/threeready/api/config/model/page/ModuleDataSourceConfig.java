/*
 * Holds data-source parameters in a map keyed by each parameter's interface, and leaves the fetch
 * method and request range to subclasses. addParam files a param under an interface taken from its
 * class, and getParam fetches by that same interface Class. Parcels carry only the map; CREATOR
 * rebuilds it inside an anonymous subclass whose getMethod and getRequestRange return null.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Range;

import java.util.HashMap;
import java.util.Map;

/**
 * Configurations used to set up a data source.
 */
public abstract class ModuleDataSourceConfig implements Parcelable {

    protected Map<Class<? extends ModuleDataSourceParam>, ModuleDataSourceParam> inputParams;

    public ModuleDataSourceConfig() {
        inputParams = new HashMap<>();
    }

    protected ModuleDataSourceConfig(Parcel in) {
        inputParams = new HashMap<>();
        in.readMap(inputParams, ModuleDataSourceParam.class.getClassLoader());
    }

    public void addParam(ModuleDataSourceParam param) {
        if (inputParams == null) {
            inputParams = new HashMap<>();
        }
        // The key is the first interface in the param class's own implements clause, so that class
        // must declare at least one. A second param under the same interface replaces the first.
        inputParams.put((Class<ModuleDataSourceParam>) param.getClass().getInterfaces()[0], param);
    }

    public <T extends ModuleDataSourceParam> T getParam(Class<T> type) {
        // Returns null when nothing is stored under exactly that interface Class.
        return inputParams == null ? null : (T) inputParams.get(type);
    }

    public abstract ModuleDataSourceMethod getMethod();

    public abstract Range<Integer> getRequestRange();

    // Region Parcelable implementation

    public static final Creator<ModuleDataSourceConfig> CREATOR = new Creator<ModuleDataSourceConfig>() {
        @Override
        public ModuleDataSourceConfig createFromParcel(Parcel in) {
            return new ModuleDataSourceConfig(in) {
                @Override
                public ModuleDataSourceMethod getMethod() {
                    return null;
                }

                @Override
                public Range<Integer> getRequestRange() {
                    return null;
                }
            };
        }

        @Override
        public ModuleDataSourceConfig[] newArray(int size) {
            return new ModuleDataSourceConfig[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeMap(inputParams);
    }

    // endregion
}
