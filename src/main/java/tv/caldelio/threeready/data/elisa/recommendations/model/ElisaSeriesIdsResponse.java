/*
 * Parses a recommendation response's nested series list and exposes only the series ids as a list
 * of strings.
 */
package tv.caldelio.threeready.data.elisa.recommendations.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

/**
 * Response object when getting a recommendation from the Elisa backend.
 */

public class ElisaSeriesIdsResponse {

    @Flatten("Category::SeriesCollection::Series")
    List<SeriesId> seriesIds;

    public List<String> getSeriesIds() {
        // A response without a series list gives an empty list, never null.
        if (seriesIds == null) {
            return Collections.emptyList();
        }

        List<String> ids = new ArrayList<>();

        // Order is kept, and duplicate or null ids are copied as they are.
        for (SeriesId elisaSeries : seriesIds) {
            ids.add(elisaSeries.id);
        }

        return ids;
    }


    /**
     * Gson target for one series entry; only its id is read.
     */
    public static class SeriesId {
        /**
         * Recommended series id title.
         */
        @SerializedName("id")
        String id;
    }
}
