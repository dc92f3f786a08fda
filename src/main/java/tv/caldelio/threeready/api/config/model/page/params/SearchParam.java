/*
 * Module data source parameter that carries a search term string through getTerm.
 */
package tv.caldelio.threeready.api.config.model.page.params;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceParam;

public interface SearchParam extends ModuleDataSourceParam {
    String getTerm();
}
