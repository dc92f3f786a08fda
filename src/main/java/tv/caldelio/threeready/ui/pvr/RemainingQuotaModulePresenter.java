/*
 * Fills a progress-bar module with recording quota data. The first item of the data source is cast
 * to RecordingQuota and sets the bar's total, its progress and a suffix showing the quota left. An
 * empty item list leaves the holder unchanged.
 */
package tv.caldelio.threeready.ui.pvr;

import android.content.Context;

import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.pvr.model.RecordingQuota;
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils;
import tv.caldelio.threeready.ui.generic.presenter.ProgressBarModulePresenter;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;

public class RemainingQuotaModulePresenter extends ProgressBarModulePresenter{

    public RemainingQuotaModulePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    @Override
    protected void updateProgress(ViewHolder holder, ModuleDataSource dataSource) {
        // With no items nothing is set, so the bar keeps whatever it showed before; a first item
        // of another type throws ClassCastException.
        if(!dataSource.getItems().isEmpty()) {
            RecordingQuota recordingQuota = (RecordingQuota) dataSource.getItems().get(0);
            holder.progressBarView.setDuration(recordingQuota.getQuota());
            holder.progressBarView.setProgress(recordingQuota.getUsedQuota());
        }
    }

    @Override
    protected void updateSuffix(ViewHolder holder, ModuleDataSource dataSource) {
        if(!dataSource.getItems().isEmpty()) {
            RecordingQuota recordingQuota = (RecordingQuota) dataSource.getItems().get(0);
            // For example, a quota of 3600 with 1200 used gives 2400; if usage exceeds the quota
            // the result is negative.
            long remaining = (recordingQuota.getQuota() - recordingQuota.getUsedQuota());
            holder.suffix.setText(LocaleTimeUtils.getDuration(remaining, translator));
        }
    }
}
