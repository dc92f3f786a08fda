/*
 * Gson response for one series. It flattens the series id, its title entries and their count out
 * of the nested Series and Titles objects, and getResultCount returns the parsed
 * Series::Titles::resultCount value instead of counting the list.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.home.model.TitleContent;
import tv.caldelio.threeready.data.elisa.retrofit.model.BaseElisaResponse;

public class ElisaSeriesResponse extends BaseElisaResponse {
    @Flatten("Series::id")
    private String id;

    @Flatten("Series::Titles::Title")
    private List<TitleContent> titleContents;

    @Flatten("Series::Titles::resultCount")
    private int resultCount;

    public String getId() {
        return id;
    }

    public List<TitleContent> getTitleContents() {
        return titleContents;
    }

    @Override
    public int getResultCount() {
        return resultCount;
    }
}
