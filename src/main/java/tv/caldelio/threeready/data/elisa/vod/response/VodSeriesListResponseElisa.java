/*
 * Maps a series-list reply onto a flat object: the gson-flatten annotations pull the series array
 * and the result count out of the nested SeriesCollection object, so callers read both through
 * plain getters.
 */
package tv.caldelio.threeready.data.elisa.vod.response;

import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.home.model.SeriesContent;
import tv.caldelio.threeready.data.elisa.retrofit.model.BaseElisaResponse;

public class VodSeriesListResponseElisa extends BaseElisaResponse {

    @Flatten("SeriesCollection::Series")
    private List<SeriesContent> contents;

    @Flatten("SeriesCollection::resultCount")
    private int resultCount;

    public List<SeriesContent> getContents() {
        return contents;
    }

    @Override
    public int getResultCount() {
        return resultCount;
    }

}
