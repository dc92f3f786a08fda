/*
 * Module data source parameter that carries a sorting value as a string.
 */
package tv.caldelio.threeready.api.config.model.page.params;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceParam;

public interface SortingParam extends ModuleDataSourceParam {
    String getSorting();
}
