/*
 * One language option. Gson maps name from the JSON key "name" through its default field naming.
 * The url and isDefault fields come from the "url" and "default" keys, and setName lets code build
 * entries by hand.
 */
package tv.caldelio.threeready.data.elisa.config.model.language;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.language.Language;

/**
 * Represent a language option.
 */
public class LanguageElisa implements Language {
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("default")
    private boolean isDefault;

    @Override
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }
}
