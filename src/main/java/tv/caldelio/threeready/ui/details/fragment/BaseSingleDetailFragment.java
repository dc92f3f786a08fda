/*
 * Renders a details page for a single content item. Before the page is shown, each module's data
 * source, and the data source of any module opened by a module item's action, receives a
 * DetailParam whose getItem reads the item field at call time. As a result, data sources see
 * whatever item has been assigned by the time they ask. itemId is attached to the page-view log.
 * Missing config or modules fall back to the base displayPage.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.os.Parcel;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.config.model.page.params.DetailParam;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.logger.Log;

/**
 * Base details screen fragment for a single item.
 */
public class BaseSingleDetailFragment<TItem extends ContentItem> extends BaseDetailFragment {
    protected TItem item;
    protected TItem completeItem;
    protected String itemId;

    @Override
    protected void displayPage() {
        PageConfig pageConfig = contentConfig.getPageById(getModularPageId());
        if (pageConfig != null && pageConfig.getModules() != null) {
            for (ModuleConfig module : pageConfig.getModules()) {
                if (module.getDataSource() != null) {
                    // The anonymous param returns the field, not a copy taken now, so an item
                    // assigned after displayPage is still seen.
                    module.getDataSource().addParam(new DetailParam() {
                        @Override
                        public BaseContentItem getItem() {
                            return item;
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    });
                }

                if (module.getItems() != null) {
                    for (ModuleItem moduleItem : module.getItems()) {
                        // Only actions that open a module with its own data source get the
                        // parameter; getModuleAction is expected to be non-null.
                        if (moduleItem.getModuleAction().getModule() != null
                                && moduleItem.getModuleAction().getModule().getDataSource() != null) {
                            moduleItem.getModuleAction().getModule().getDataSource().addParam(new DetailParam() {
                                @Override
                                public BaseContentItem getItem() {
                                    return item;
                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {

                                }
                            });
                        }
                    }
                }
            }
            // Parameters are attached first so they are in place when the modules are rendered.
            getModularPageView().displayPage(pageConfig, true);
            onLoadedStopTrace(pageConfig);
            Log.pageView(getModularPageId(), itemId);
        } else {
            // The base version repeats the config lookup and does nothing when it is null.
            super.displayPage();
        }
    }

    protected TItem getItem() {
        return item;
    }
}
