/*
 * A Gson response model for one category, holding its title and series entries in separate lists
 * along with the server's count for each. getCategoryContents combines the two lists for callers
 * that handle both kinds through CategoryContent.
 */
package tv.caldelio.threeready.data.elisa.home.model;

import java.util.ArrayList;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.retrofit.model.BaseElisaResponse;

/**
 * Model class for gathering Series and Title content.
 */
public class ElisaCategoryResponse extends BaseElisaResponse {

    @Flatten("Category::id")
    private String id;

    @Flatten("Category::Name")
    private String name;

    @Flatten("Category::Titles::Title")
    private List<TitleContent> titleContents;

    /**
     * Taken from the response's resultCount, so it can differ from the size of titleContents.
     */
    @Flatten("Category::Titles::resultCount")
    private int titleCount;

    @Flatten("Category::SeriesCollection::Series")
    private List<SeriesContent> seriesContents;

    @Flatten("Category::SeriesCollection::resultCount")
    private int seriesCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TitleContent> getTitleContents() {
        return titleContents;
    }

    public List<SeriesContent> getSeriesContents() {
        return seriesContents;
    }

    /**
     * Titles come first, then series, in a new list each time. A list missing from the JSON is
     * skipped, so the result is never null.
     */
    public List<? extends CategoryContent> getCategoryContents() {
        List<CategoryContent> result = new ArrayList<>();

        if(getTitleContents() != null){
            result.addAll(getTitleContents());
        }
        if(getSeriesContents() != null){
            result.addAll(getSeriesContents());
        }
        return result;
    }

    /**
     * The sum of the two server counts, not of the list sizes. For example, 3 titles and 2 series
     * give 5.
     */
    @Override
    public int getResultCount() {
        return titleCount + seriesCount;
    }

}
