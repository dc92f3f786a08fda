/*
 * Module data source parameter that carries both a series id and an episode id as strings.
 */
package tv.caldelio.threeready.api.config.model.page.params;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceParam;

public interface SeriesDetailParam extends ModuleDataSourceParam {
    String getSeriesId();
    String getEpisodeId();
}
