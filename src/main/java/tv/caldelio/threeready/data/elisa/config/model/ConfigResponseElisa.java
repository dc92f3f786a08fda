package tv.caldelio.threeready.data.elisa.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Server response for a config request.
 */
public class ConfigResponseElisa {

    /**
     * The config object sits under the "data" key of the response.
     */
    @SerializedName("data")
    private ConfigElisa config;

    public ConfigElisa getConfig() {
        return config;
    }
}
