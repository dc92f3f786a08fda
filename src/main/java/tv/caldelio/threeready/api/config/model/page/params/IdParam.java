/*
 * Module data source parameter that carries one string id through getId.
 */
package tv.caldelio.threeready.api.config.model.page.params;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceParam;

public interface IdParam extends ModuleDataSourceParam {
    String getId();
}
