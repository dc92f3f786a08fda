/*
 * Holds one page module's configuration as read from server JSON by Gson and copied through
 * Android parcels. Getters fill gaps with defaults: a missing module type counts as Collection.
 * For a Collection that has a nested collection config, the variant, data type and data source
 * come from that nested config instead of this object's own fields. canDisplay checks optional
 * conditional-display rules against the current weekday, app language and local time of day. The
 * parcel constructor and writeToParcel must read and write the same fields in the same order.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.api.config.model.ConditionalDisplay;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataType;
import tv.caldelio.threeready.api.config.model.page.ModuleStyle;
import tv.caldelio.threeready.api.config.model.page.ModuleType;
import tv.caldelio.threeready.api.config.model.page.ModuleVariant;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.helper.TimeUtils;
import tv.caldelio.threeready.data.elisa.config.adapter.ModuleConfigTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.ModuleDataTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.adapter.ModuleVariantTypeAdapter;
import tv.caldelio.threeready.data.elisa.config.model.ConditionalDisplayElisa;

/**
 * Server representation of module configuration.
 */
public class ModuleConfigElisa implements ModuleConfig {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    /**
     * The adapter turns the JSON "module" value into a ModuleType; when it stays null, getType
     * reports Collection.
     */
    @JsonAdapter(value = ModuleConfigTypeAdapter.class)
    @SerializedName("module")
    private ModuleType type;

    /**
     * The JSON key "type" fills dataType, while the module kind comes from "module" above.
     */
    @JsonAdapter(value = ModuleDataTypeAdapter.class)
    @SerializedName("type")
    private ModuleDataType dataType;

    @JsonAdapter(value = ModuleVariantTypeAdapter.class)
    @SerializedName("variant")
    private ModuleVariant variant;

    @SerializedName("datasource")
    private ModuleDataSourceConfigElisa dataSource;

    /**
     * Nested config of the same class; when getType is Collection and this is set, getVariant,
     * getDataType and getDataSource answer from it, and the same rule repeats down a chain of
     * nested collections.
     */
    @SerializedName("collection")
    private ModuleConfigElisa collection;

    @SerializedName("style")
    private ModuleStyleElisa style;

    @SerializedName("items")
    private List<ModuleItemElisa> items;

    /**
     * Boxed so an absent "min_items" stays null until getMinElements stores the interface default
     * here.
     */
    @SerializedName("min_items")
    private Integer minItems;

    // Read from the "module" entry nested under "config".
    @Flatten("config::module")
    private ModuleConfigElisa subModule;

    @SerializedName("disabled")
    private boolean disabled;

    @SerializedName("conditional_display")
    private ConditionalDisplayElisa conditionalDisplay;

    /**
     * Runtime state changed through setLoading; it is parcelled with the other fields but left out
     * of toString.
     */
    private boolean loading;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ModuleType getType() {
        // Defaulting to Collection also means the delegating getters below treat an untyped module
        // as a collection.
        if (type == null) {
            return ModuleType.Collection;
        }

        return type;
    }

    @Override
    public ModuleVariant getVariant() {
        // For example, with no "module" value and a nested collection whose variant is set, the
        // nested variant is returned and this object's own variant is ignored.
        if (getType() == ModuleType.Collection && collection != null) {
            return collection.getVariant();
        }

        if (variant != null) {
            return variant;
        }

        return ModuleVariant.A1;
    }

    @Override
    public ModuleDataType getDataType() {
        if (getType() == ModuleType.Collection && collection != null) {
            return collection.getDataType();
        }

        if (dataType != null) {
            return dataType;
        }

        // Mixed is the fallback when no data type is found at any level.
        return ModuleDataType.Mixed;
    }

    @Override
    public ModuleDataSourceConfig getDataSource() {
        if (getType() == ModuleType.Collection && collection != null) {
            return collection.getDataSource();
        }

        // Can be null when there is no delegating collection and no "datasource" entry.
        return dataSource;
    }

    @Override
    public List getElements() {
        return null;
    }

    @Override
    public List<ModuleItemElisa> getItems() {
        return items;
    }

    @Override
    public PageConfig buildPage() {
        // Builds a new page config from this module on every call.
        return new PageConfigElisa().build(this);
    }

    @Override
    public ModuleStyle getModuleStyle() {
        return style;
    }

    @Override
    public int getMinElements() {
        // The interface default is cached into the field on the first call, so later calls and
        // parcel copies keep that value.
        if (minItems == null) {
            minItems = ModuleConfig.super.getMinElements();
        }
        return minItems;
    }

    @Override
    public ModuleConfig getCollection() {
        return collection;
    }

    @Override
    public ModuleConfig getSubModule() {
        return subModule;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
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
    public boolean getDisabled() {
        return disabled;
    }

    @Override
    public boolean canDisplay() {
        // When conditionalDisplay is null, every check is skipped and the method returns true at
        // the end.
        if (conditionalDisplay != null) {
            long currentTime = System.currentTimeMillis();
            boolean isCurrentTimeOk = false;
            boolean isCurrentLanguageOk = false;
            boolean isCurrentDateOk = false;

            if (conditionalDisplay.getDays() != null) {
                // The weekday is formatted with Locale.US so it reads, for example, "Monday" on
                // any device, and is matched case-insensitively against the configured days; an
                // empty days list never enters the loop, leaves the flag false and hides the
                // module.
                String currentDay = new SimpleDateFormat("EEEE", Locale.US).format(currentTime);

                for (String day : conditionalDisplay.getDays()) {
                    isCurrentDateOk = currentDay.equalsIgnoreCase(day);
                    if (isCurrentDateOk) {
                        break;
                    }
                }
            } else {
                isCurrentDateOk = true;
            }

            if (conditionalDisplay.getLanguages() != null) {
                // Languages follow the same scheme: a null list passes, an empty list fails, and
                // otherwise one case-insensitive match with the app language is enough.
                String currentLanguageCode = LocaleUtils.getApplicationLanguage();

                for (String language : conditionalDisplay.getLanguages()) {
                    isCurrentLanguageOk = language.equalsIgnoreCase(currentLanguageCode);
                    if (isCurrentLanguageOk) {
                        break;
                    }
                }
            } else {
                isCurrentLanguageOk = true;
            }

            // Floors the current time to the start of the day in the device's default time zone,
            // so the difference below is milliseconds since local midnight.
            long currentTimeInMilli = TimeUtils.builder(TimeZone.getDefault())
                    .set(currentTime).floor(TimeUnit.DAYS).get();
            // For example, at 14:30 local time this is 14.5 × 3,600,000 = 52,200,000.
            long currentTimeInDay = currentTime - currentTimeInMilli;

            if (conditionalDisplay.getTime() != null) {
                // Both bounds are inclusive and compared as milliseconds since local midnight; a
                // window whose start is after its end never matches.
                if (currentTimeInDay >= conditionalDisplay.getTime().getStart()
                        && currentTimeInDay <= conditionalDisplay.getTime().getEnd()) {
                    isCurrentTimeOk = true;
                }
            } else {
                isCurrentTimeOk = true;
            }

            // The day, language and time checks must all pass; a rule that is not given counts as
            // passed.
            return isCurrentDateOk && isCurrentLanguageOk && isCurrentTimeOk;
        }

        return true;
    }

    @Override
    public String toString() {
        // Prints only title, the raw type fields and disabled, so a null type shows as null even
        // though getType reports Collection.
        return "ModuleConfig{" +
                "title='" + title + '\'' +
                ", type=" + type +
                ", dataType=" + dataType +
                ", variant=" + variant +
                ", disabled=" + disabled +
                '}';
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field.
     */
    protected ModuleConfigElisa(Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readParcelable(ModuleType.class.getClassLoader());
        dataType = in.readParcelable(ModuleDataType.class.getClassLoader());
        variant = in.readParcelable(ModuleVariant.class.getClassLoader());
        dataSource = in.readParcelable(ModuleDataSourceConfigElisa.class.getClassLoader());
        collection = in.readParcelable(ModuleConfigElisa.class.getClassLoader());
        style = in.readParcelable(ModuleStyleElisa.class.getClassLoader());
        items = in.readArrayList(ModuleItemElisa.class.getClassLoader());
        // readValue pairs with writeValue and keeps a null minItems null.
        minItems = (Integer) in.readValue(Integer.class.getClassLoader());
        subModule = in.readParcelable(ModuleConfigElisa.class.getClassLoader());
        disabled = CloneUtils.byteToBoolean(in.readByte());
        conditionalDisplay = in.readParcelable(ConditionalDisplay.class.getClassLoader());
        loading = CloneUtils.byteToBoolean(in.readByte());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeParcelable(type, flags);
        dest.writeParcelable(dataType, flags);
        dest.writeParcelable(variant, flags);
        dest.writeParcelable(dataSource, flags);
        dest.writeParcelable(collection, flags);
        dest.writeParcelable(style, flags);
        dest.writeList(items);
        dest.writeValue(minItems);
        dest.writeParcelable(subModule, flags);
        dest.writeByte(CloneUtils.booleanToByte(disabled));
        dest.writeParcelable(conditionalDisplay, flags);
        dest.writeByte(CloneUtils.booleanToByte(loading));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances, including the nested collection and
     * sub-module configs read through readParcelable.
     */
    public static final Creator<ModuleConfigElisa> CREATOR = new Creator<ModuleConfigElisa>() {
        @Override
        public ModuleConfigElisa createFromParcel(Parcel in) {
            return new ModuleConfigElisa(in);
        }

        @Override
        public ModuleConfigElisa[] newArray(int size) {
            return new ModuleConfigElisa[size];
        }
    };
}
