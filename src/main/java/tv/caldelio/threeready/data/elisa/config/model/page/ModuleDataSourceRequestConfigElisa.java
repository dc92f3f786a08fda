/*
 * Holds the request part of a module data source: one method value, parsed through a dedicated
 * Gson adapter and carried across parcels as a single parcelable field.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceMethod;
import tv.caldelio.threeready.data.elisa.config.adapter.ModuleDataSourceMethodTypeAdapter;

public class ModuleDataSourceRequestConfigElisa implements Parcelable {

    /**
     * ModuleDataSourceConfigElisa.getMethod returns this value, or null when the whole "request"
     * entry is absent.
     */
    @SerializedName("method")
    @JsonAdapter(value = ModuleDataSourceMethodTypeAdapter.class)
    private ModuleDataSourceMethod method;

    public ModuleDataSourceMethod getMethod() {
        return method;
    }

    /**
     * Reads the one field written by writeToParcel; both must change together if fields are added.
     */
    protected ModuleDataSourceRequestConfigElisa(Parcel in) {
        method = in.readParcelable(ModuleDataSourceMethod.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(method, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModuleDataSourceRequestConfigElisa> CREATOR = new Creator<ModuleDataSourceRequestConfigElisa>() {
        @Override
        public ModuleDataSourceRequestConfigElisa createFromParcel(Parcel in) {
            return new ModuleDataSourceRequestConfigElisa(in);
        }

        @Override
        public ModuleDataSourceRequestConfigElisa[] newArray(int size) {
            return new ModuleDataSourceRequestConfigElisa[size];
        }
    };
}
