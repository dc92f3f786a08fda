/*
 * Renders a details page in the context of a series and one of its episodes. Before the page is
 * shown, each module's data source, and the data source of any module opened by a module item's
 * action, receives a parameter exposing seriesId and episodeId. Both values are read when a data
 * source asks for them. getEpisodeId blocks on the episodeSelected latch until it is counted down,
 * so such requests wait for an episode choice. Missing config or modules fall back to the base
 * displayPage.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.config.model.page.params.SeriesDetailParam;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.logger.Log;

/**
 * Class for series details.
 * Updates the module items data source with the id of the episode to be considered.
 */

public class BaseSeriesDetailFragment<TItem extends ContentItem> extends BaseDetailFragment {
    String seriesId;
    String episodeId;
    /**
     * A count of one means a single countDown releases every waiting getEpisodeId call, and later
     * calls return at once; the latch cannot be reset.
     */
    CountDownLatch episodeSelected = new CountDownLatch(1);

    @Override
    protected void displayPage() {
        PageConfig pageConfig = contentConfig.getPageById(getModularPageId());
        if (pageConfig != null && pageConfig.getModules() != null) {
            // Parameters are attached before displayPage so they are already in place when the
            // modules are rendered.
            updateParams(pageConfig.getModules());
            getModularPageView().displayPage(pageConfig, true);
            onLoadedStopTrace(pageConfig);
            Log.pageView(getModularPageId(), seriesId);
        } else {
            // The base version looks the config up again and does nothing when it is null.
            super.displayPage();
        }
    }

    protected void updateParams(List<? extends ModuleConfig> modules) {
        for (ModuleConfig module : modules) {
            if (module.getDataSource() != null) {
                module.getDataSource().addParam(new SeriesDetailParam() {
                    @Override
                    public String getSeriesId() {
                        // Returns the field as it is at call time, not at registration, so later
                        // assignments to seriesId are seen.
                        return seriesId;
                    }

                    @Override
                    public String getEpisodeId() {
                        try {
                            // Blocks the calling thread until the latch opens, so it must not run
                            // on a thread that is itself needed to count the latch down.
                            episodeSelected.await();
                        } catch (InterruptedException e) {
                            // After an interruption the current episodeId is returned anyway,
                            // which may still be null.
                            Log.e(TAG, "Failure while waiting for episode to be selected", e);
                        }
                        return episodeId;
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
                    // Only item actions that open a module with its own data source get the
                    // parameter; getModuleAction itself is expected to be non-null.
                    if (moduleItem.getModuleAction().getModule() != null
                            && moduleItem.getModuleAction().getModule().getDataSource() != null) {
                        moduleItem.getModuleAction().getModule().getDataSource().addParam(new SeriesDetailParam() {
                            @Override
                            public String getSeriesId() {
                                return seriesId;
                            }

                            @Override
                            public String getEpisodeId() {
                                try {
                                    episodeSelected.await();
                                } catch (InterruptedException e) {
                                    Log.e(TAG, "Failure while waiting for episode to be selected", e);
                                }
                                return episodeId;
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

    }

}
