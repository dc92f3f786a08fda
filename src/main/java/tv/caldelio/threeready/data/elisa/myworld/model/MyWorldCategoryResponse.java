package tv.caldelio.threeready.data.elisa.myworld.model;

import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.home.model.TitleContent;

public class MyWorldCategoryResponse {
    /**
     * Reads the nested Titles.Title array in the response. This is null if the path is missing.
     */
    @Flatten("Titles::Title")
    private List<TitleContent> titleContents;

    /**
     * Reads Titles.resultCount. If it is missing, Gson leaves the default of 0.
     */
    @Flatten("Titles::resultCount")
    private int resultCount;

    /**
     * @return List of titles in the category.
     */
    public List<TitleContent> getTitleContents() {
        return titleContents;
    }

    /**
     * @return Number of titles reported for the category.
     */
    public int getResultCount() {
        return resultCount;
    }
}
