/*
 * Describes where a module loads its data from. The request method comes from the nested "request"
 * entry, and the request range comes from the "params" filter's offset and size. Parcelling writes
 * the superclass state first, then the request and the params, in that order.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;
import android.util.Range;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceMethod;
import tv.caldelio.threeready.data.elisa.retrofit.model.FilterElisa;

public class ModuleDataSourceConfigElisa extends ModuleDataSourceConfig {

    @SerializedName("request")
    private ModuleDataSourceRequestConfigElisa request;

    @SerializedName("params")
    private FilterElisa params;

    @Override
    public ModuleDataSourceMethod getMethod() {
        // No method is given if the configuration had no "request" entry.
        if (request == null) {
            return null;
        }
        return request.getMethod();
    }

    public FilterElisa getParams() {
        return params;
    }

    @Override
    public Range<Integer> getRequestRange() {
        // With no params or no size, no range is requested and null is returned.
        if (params == null) {
            return null;
        }

        if (params.getSize() == null) {
            return null;
        }

        // The offset defaults to 0, so a size of 20 gives Range.create(0, 20); with offset 40 and
        // size 20 the range becomes 40 to 60.
        if (params.getOffset() == null) {
            return Range.create(0, params.getSize());
        }

        return Range.create(params.getOffset(), params.getOffset() + params.getSize());
    }

    protected ModuleDataSourceConfigElisa(Parcel in) {
        // The superclass reads its own fields first, matching super.writeToParcel being called
        // first on write.
        super(in);
        request = in.readParcelable(ModuleDataSourceRequestConfigElisa.class.getClassLoader());
        params = in.readParcelable(FilterElisa.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(request, flags);
        dest.writeParcelable(params, flags);
    }

    public static final Creator<ModuleDataSourceConfigElisa> CREATOR = new Creator<ModuleDataSourceConfigElisa>() {
        @Override
        public ModuleDataSourceConfigElisa createFromParcel(Parcel in) {
            return new ModuleDataSourceConfigElisa(in);
        }

        @Override
        public ModuleDataSourceConfigElisa[] newArray(int size) {
            return new ModuleDataSourceConfigElisa[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    private static final int MAX_RANGE = 10000;
}
