/*
 * Module data source parameter that carries a list of string ids, returned by getIdList.
 */
package tv.caldelio.threeready.api.config.model.page.params;

import java.util.List;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceParam;

public interface IdListParam extends ModuleDataSourceParam {
    List<String> getIdList();
}
