/*
 * Top-level config that Gson builds from the data section of a config response, holding the API,
 * content, layout, feature-control and app sub-configs, each its own Elisa model. The raw JSON
 * text is not parsed into a field; it is supplied afterwards through setJson and returned by
 * asJson. The getters expose the sub-configs through their api interfaces. When parcelled, the raw
 * JSON goes first and then the five sub-configs, each writing itself, and the Parcel constructor
 * reads them back in the same sequence.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.config.model.LayoutConfig;

/**
 * Server side config to tell the app how to behave and which features are enabled.
 * Consists of:
 * APIConfig: server side api config
 * ContentConfig: main menu, page and settings menu config.
 * LayoutConfig: layout config.
 * FeatureControl: Feature switches for the app features.
 * AppConfig: App side config. (epg,player config).
 */
public class ConfigElisa implements Config {

    /**
     * Both Expose flags are false, so when Gson honours Expose it neither reads nor writes this
     * raw text. In that case parsing leaves it unset, and it is filled only by setJson or a
     * parcel.
     */
    @Expose(deserialize = false, serialize = false)
    private String json;

    @SerializedName("api_config")
    private ApiConfigElisa apiConfig;

    @SerializedName("content_config")
    private ContentConfigElisa contentConfig;

    @Expose
    @SerializedName("feature_control")
    private FeatureControlElisa featureControl;

    @SerializedName("layout_config")
    private LayoutConfigElisa layoutConfig;

    @Expose
    @SerializedName("app_config")
    private AppConfigElisa appConfig;


    @Override
    public String asJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    @Override
    public ContentConfig getContentConfig() {
        return contentConfig;
    }

    @Override
    public FeatureControl getFeatureControl() {
        return featureControl;
    }

    @Override
    public LayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout is written before feature control, although the fields are declared the other way
     * round. The constructor below reads in the same order, and that order must be kept whenever
     * fields change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.json);
        dest.writeParcelable(this.apiConfig, flags);
        dest.writeParcelable(this.contentConfig, flags);
        dest.writeParcelable(this.layoutConfig, flags);
        dest.writeParcelable(this.featureControl, flags);
        dest.writeParcelable(this.appConfig, flags);
    }

    protected ConfigElisa(Parcel in) {
        this.json = in.readString();
        this.apiConfig = in.readParcelable(ApiConfigElisa.class.getClassLoader());
        this.contentConfig = in.readParcelable(ContentConfigElisa.class.getClassLoader());
        this.layoutConfig = in.readParcelable(LayoutConfigElisa.class.getClassLoader());
        this.featureControl = in.readParcelable(FeatureControlElisa.class.getClassLoader());
        this.appConfig = in.readParcelable(AppConfigElisa.class.getClassLoader());
    }

    public static final Parcelable.Creator<ConfigElisa> CREATOR = new Parcelable.Creator<ConfigElisa>() {
        @Override
        public ConfigElisa createFromParcel(Parcel source) {
            return new ConfigElisa(source);
        }

        @Override
        public ConfigElisa[] newArray(int size) {
            return new ConfigElisa[size];
        }
    };

}
