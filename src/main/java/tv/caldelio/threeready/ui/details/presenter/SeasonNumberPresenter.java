/*
 * Shows one season label per item in a season selector list and reports clicks on it. When a
 * holder is created, its title gets the configured font colour and a rounded background that
 * changes with the selected and pressed states; binding only sets the label text. A click first
 * passes the holder's view and label to the listener given at construction, then logs a
 * button-click event whose track id is built from the label. Items are identified by a hash of the
 * label string.
 */
package tv.caldelio.threeready.ui.details.presenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;

public class SeasonNumberPresenter extends BasePresenter<SeasonNumberPresenter.ViewHolder, String> {

    /**
     * Read from the component registry once per presenter instance; it supplies the colours used
     * for every holder this presenter creates.
     */
    protected final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    private final OnItemClickListener<String> clickListener;

    public SeasonNumberPresenter(Context context, OnItemClickListener<String> onItemClickListener) {
        super(context);
        clickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.season_number_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder) {
        holder.title.setTextColor(layoutConfig.getFontColor());

        // Set the background of the selected and pressed season tab.
        StateListDrawable tabBg = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, so selected is added before
        // pressed: a selected item that is also pressed shows the 0.2 variant. With neither state
        // set, no entry matches and the title has no background.
        int[] states0 = {android.R.attr.state_selected};
        int[] states1 = {android.R.attr.state_pressed};
        tabBg.addState(states0, ViewUtils.roundedCornerDrawable(context,
                ColorUtils.applyTransparencyToColor(layoutConfig.getHighContrast(), 0.2f),
                context.getResources().getDimension(R.dimen.season_list_item_radius)));
        tabBg.addState(states1, ViewUtils.roundedCornerDrawable(context,
                ColorUtils.applyTransparencyToColor(layoutConfig.getHighContrast(), 0.09f),
                context.getResources().getDimension(R.dimen.season_list_item_radius)));

        holder.title.setBackground(tabBg);
    }

    @Override
    public void onBindHolder(ViewHolder holder, String item) {
        holder.title.setText(item);
    }

    @Override
    public void onClicked(ViewHolder holder, String item) {
        // The listener is optional; the tracking event below is logged whether or not one was
        // given.
        if (clickListener != null) {
            clickListener.onItemClick(holder.view, item);
        }

        Event seasonSelectLog = new Event<>(ApplicationEvent.ButtonClick);
        // Spaces left after the snake-case conversion become underscores, so the track id carries
        // no blanks.
        seasonSelectLog.addDetail(ApplicationDetail.TrackId,"season_selector_" +
                StringUtils.camelCaseToSnakeCase(item).replace(' ', '_'));
        Log.event(seasonSelectLog);
    }

    @Override
    public long getStableId(String item) {
        // Objects.hash wraps the label in a one-element array, giving 31 plus the label's hash.
        // Two equal labels therefore get the same id, and a null label gives 31.
        return Objects.hash(item);
    }

    static class ViewHolder extends Presenter.ViewHolder {

        final TextView title;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.season_number_title);

            // Set a background color for the selected view.
            StateListDrawable tagBg = new StateListDrawable();
            // Only the selected state gets a drawable here, white adjusted with factor 0.09.
            // Components.get is called again because this static nested class cannot reach the
            // presenter's layoutConfig field.
            tagBg.addState(new int[]{android.R.attr.state_selected},
                    new ColorDrawable(ColorUtils.applyTransparencyToColor(Components.get(LayoutConfig.class).getWhiteColor(), 0.09f)));
            view.setBackground(tagBg);
        }
    }
}
