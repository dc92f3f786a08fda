/*
 * Module data source parameter that carries one content item, returned by getItem.
 */
package tv.caldelio.threeready.api.config.model.page.params;

import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceParam;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;

public interface DetailParam extends ModuleDataSourceParam {
    BaseContentItem getItem();
}
