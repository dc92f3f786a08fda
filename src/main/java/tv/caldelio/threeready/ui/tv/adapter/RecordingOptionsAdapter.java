/*
 * Shows recording action buttons as dropdown rows in the recording options row layout, each
 * labelled with its ActionButtonModel text.
 */
package tv.caldelio.threeready.ui.tv.adapter;

import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;

/**
 * Adapter for the recording options dialog.
 */

public class RecordingOptionsAdapter extends DropDownAdapter<ActionButtonModel> {

    public RecordingOptionsAdapter() {
        // Passes false as the base adapter's checkable flag.
        super(R.layout.recording_options_item, false);
    }

    @Override
    protected String getText(ActionButtonModel item) {
        return item.getText();
    }

    @Override
    protected int getTextId() {
        return R.id.item_title;
    }
}
