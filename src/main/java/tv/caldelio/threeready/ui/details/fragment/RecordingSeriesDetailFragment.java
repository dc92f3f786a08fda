package tv.caldelio.threeready.ui.details.fragment;

import android.os.Bundle;

import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;

/**
 * Fragment to display the details of a PVR series.
 */

public class RecordingSeriesDetailFragment extends BaseSeriesDetailFragment<Recording> {
    private static final String EXTRA_SERIES_ID = "EXTRA_SERIES_ID";
    private static final String EXTRA_SERIES_ITEM = "EXTRA_SERIES_ITEM";

    /**
     * Set only when the caller passed a complete series; it is null after the id-only factory.
     */
    private CompleteTvSeries<Recording> seriesItem;

    /**
     * Retrieve a new instance of the detail page.
     *
     * @param seriesId The unique identifier of the series to display.
     * @return The created fragment.
     */
    public static RecordingSeriesDetailFragment newInstance(String seriesId) {
        RecordingSeriesDetailFragment fragment = new RecordingSeriesDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SERIES_ID, seriesId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Retrieve a new instance of the detail page.
     *
     * @param completeSeries The series item to display.
     * @return The created fragment.
     */
    public static RecordingSeriesDetailFragment newInstance(CompleteTvSeries<Recording> completeSeries) {
        RecordingSeriesDetailFragment fragment = new RecordingSeriesDetailFragment();
        Bundle args = new Bundle();
        // Only the parcelable is stored; onCreate takes the series id from it.
        args.putParcelable(EXTRA_SERIES_ITEM, completeSeries);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            seriesItem = getArguments().getParcelable(EXTRA_SERIES_ITEM);
            if (seriesItem != null) {
                // The id taken from the passed series wins over any EXTRA_SERIES_ID argument.
                seriesId = seriesItem.getId();
            } else {
                seriesId = getArguments().getString(EXTRA_SERIES_ID);
            }
        }
    }
}
