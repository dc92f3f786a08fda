/*
 * A Gson response model holding the custom properties found under Category. It reports their count
 * and the channel ids they carry.
 */
package tv.caldelio.threeready.data.elisa.home.model;

import java.util.ArrayList;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.retrofit.model.BaseElisaResponse;
import tv.caldelio.threeready.data.elisa.tv.model.CustomProperty;

/**
 * Model class for a category with {@link CustomProperty} entries.
 */
public class CategoryWithCustomPropertiesElisa extends BaseElisaResponse {
    @Flatten("Category::CustomProperties::CustomProperty")
    private List<CustomProperty> customProperties;

    /**
     * Zero when the properties were absent from the JSON.
     */
    @Override
    public int getResultCount() {
        if (customProperties == null) {
            return 0;
        }
        return customProperties.size();
    }

    /**
     * Returns a new list, empty rather than null when there are no properties. Properties without
     * a channel id are skipped, and duplicates are kept in input order.
     */
    public List<String> getChannels() {
        List<String> channels = new ArrayList<>();
        if (customProperties == null) {
            return channels;
        }
        for (CustomProperty customProperty : customProperties) {
            if (customProperty.getChannelId() != null) {
                channels.add(customProperty.getChannelId());
            }
        }
        return channels;
    }
}
