/*
 * Holds a list query for the backend: filter conditions, paging, a search term and sort
 * directions. Gson writes it to JSON through custom adapters, and it can be passed between Android
 * components as a Parcelable. A chain starts at FilterBuilder.newBuilder(offset, size), adds a
 * term, sorts and field conditions, and ends with build. Build folds the collected and/or
 * conditions into the filter map and hands the builder's references to a new FilterElisa.
 */
package tv.caldelio.threeready.data.elisa.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.caldelio.threeready.data.elisa.config.controlcenter.ControlCenterFilterJsonAdapter;
import tv.caldelio.threeready.data.elisa.config.controlcenter.ControlCenterSortJsonAdapter;
import tv.caldelio.threeready.data.elisa.config.controlcenter.ControlCenterTermJsonAdapter;

public class FilterElisa implements Parcelable {
    @JsonAdapter(ControlCenterFilterJsonAdapter.class)
    @SerializedName("filter")
    private Map<String, Object> filter;

    @SerializedName("offset")
    private Integer offset;

    @SerializedName("size")
    private Integer size;

    @JsonAdapter(ControlCenterTermJsonAdapter.class)
    @SerializedName("term")
    private String term;

    @JsonAdapter(ControlCenterSortJsonAdapter.class)
    @SerializedName("sort")
    private Map<String, String> sort;

    /**
     * Takes the builder's map references as they are, so the built object shares its filter and
     * sort maps with the builder; later calls on the same builder change this object too.
     */
    protected FilterElisa(FilterBuilder filterBuilder) {
        filter = filterBuilder.filter;
        offset = filterBuilder.offset;
        size = filterBuilder.size;
        term = filterBuilder.term;
        sort = filterBuilder.sort;
    }

    public Map<String, Object> getFilter() {
        return filter;
    }

    public Map<String, String> getSort() {
        return sort;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getSize() {
        return size;
    }

    /**
     * Must read in the same order that writeToParcel writes: filter, offset, size, term, sort;
     * reordering either side assigns values to the wrong fields. readValue is used for the Integer
     * fields so that a null offset or size survives the round trip.
     */
    protected FilterElisa(Parcel in) {
        filter = in.readHashMap(String.class.getClassLoader());
        offset = (Integer) in.readValue(Integer.class.getClassLoader());
        size = (Integer) in.readValue(Integer.class.getClassLoader());
        term = in.readString();
        sort = in.readHashMap(String.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(filter);
        dest.writeValue(offset);
        dest.writeValue(size);
        dest.writeString(term);
        dest.writeMap(sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterElisa> CREATOR = new Creator<FilterElisa>() {
        @Override
        public FilterElisa createFromParcel(Parcel in) {
            return new FilterElisa(in);
        }

        @Override
        public FilterElisa[] newArray(int size) {
            return new FilterElisa[size];
        }
    };

    public static class FilterBuilder {
        /**
         * Most recent builder from newBuilder; builder methods return and write to their own
         * builder.
         */
        static FilterBuilder instance = new FilterBuilder();
        private Map<String, Object> filter = new HashMap<>();
        private Map<String, String> sort = new HashMap<>();

        private ArrayList<Map<String, Object>> andFilters = new ArrayList<>();
        private ArrayList<Map<String, Object>> orFilters = new ArrayList<>();

        private Integer offset;
        private Integer size;
        private String term;

        /**
         * Creates a new builder and records it as the most recent instance; each chain keeps
         * writing to its own builder.
         */
        public static FilterBuilder newBuilder(Integer offset, Integer size) {
            FilterBuilder builder = new FilterBuilder();
            builder.offset = offset;
            builder.size = size;
            instance = builder;

            return builder;
        }

        public FilterBuilder withTerm(String term) {
            this.term = term;

            return this;
        }

        /**
         * Each field holds one direction; adding the same field again replaces the earlier "asc"
         * or "desc".
         */
        public FilterBuilder addSort(String sortField, boolean ascendingOrder) {
            sort.put(sortField, ascendingOrder ? "asc" : "desc");
            return this;
        }

        public FilterBuilder addSortFields(Map<String, String> value) {
            sort.putAll(value);
            return this;
        }

        /**
         * A null map is ignored; keys already present, including "and" or "or", are overwritten,
         * and build later replaces those two keys if any conditions were added.
         */
        public FilterBuilder addFilters(Map<String, Object> filters) {
            if(filters != null) {
                filter.putAll(filters);
            }
            return this;
        }

        /**
         * The comparator must not be null, since equals is called on it. With "in" the value goes
         * directly under the field, e.g. ("genre", "in", list) gives {genre: list}; any other
         * comparator nests it, e.g. ("year", "gte", 2000) gives {year: {gte: 2000}}. Each call
         * appends one such map to the and list.
         */
        public FilterBuilder addAndField(String mField, String mComparator, Object mValue) {
            Map<String, Object> filterField = new HashMap<>();

            if(mComparator.equals("in")) {
                filterField.put(mField, mValue);
            } else {
                Map<String,Object> filterFieldValue = new HashMap<>();
                filterFieldValue.put(mComparator, mValue);
                filterField.put(mField, filterFieldValue);
            }

            this.andFilters.add(filterField);

            return this;
        }

        /**
         * Builds the same shape as addAndField, but appends the entry to the or list.
         */
        public FilterBuilder addOrField(String mField, String mComparator, Object mValue) {
            Map<String, Object> filterField = new HashMap<>();

            if(mComparator.equals("in")) {
                filterField.put(mField, mValue);
            } else {
                Map<String,Object> filterFieldValue = new HashMap<>();
                filterFieldValue.put(mComparator, mValue);
                filterField.put(mField, filterFieldValue);
            }

            this.orFilters.add(filterField);

            return this;
        }

        /**
         * Each key is written only when its list is non-empty, so a builder with no field
         * conditions leaves the filter map without "and" or "or".
         */
        public FilterElisa build() {
            if(andFilters.size() > 0) {
                filter.put("and", andFilters);
            }
            if(orFilters.size() > 0) {
                filter.put("or", orFilters);
            }
            // Built from this builder only.
            return new FilterElisa(this);
        }

    }
}
