/*
 * A Gson model for a page of titles, carrying the entries, the server's result count and whether
 * more results exist.
 */
package tv.caldelio.threeready.data.elisa.home.model;

import java.util.List;

import org.itishka.gsonflatten.Flatten;

/**
 * Wrapper class for a TITLES response.
 */
public class TitlesResponse {
    @Flatten("Titles::Title")
    private List<TitleContent> titleContents;

    @Flatten("Titles::resultCount")
    private Integer resultCount;

    @Flatten("Titles::moreResources")
    private Boolean moreResources;

    public List<TitleContent> getTitleContents() {
        return titleContents;
    }

    public Integer getResultCount() {
        return resultCount;
    }

    /**
     * A missing moreResources flag reads as false instead of null.
     */
    public Boolean getMoreResources() {
        return moreResources == null ? false : moreResources;
    }
}
