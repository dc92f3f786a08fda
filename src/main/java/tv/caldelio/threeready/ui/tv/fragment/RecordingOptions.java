/*
 * Shows a popup that lists recording actions, one row per ActionButtonModel, with a close button.
 * Picking a row logs a ButtonClick event with that item's track id, runs the item's click listener
 * and then dismisses the popup. After building the content, init measures it without constraints
 * and caches its natural width. getMeasuredWidth returns that width so a caller can size or place
 * the popup.
 */
package tv.caldelio.threeready.ui.tv.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.tv.adapter.RecordingOptionsAdapter;

public class RecordingOptions extends PopupWindow {

    private final Context context;

    /**
     * Cache the view measured width.
     */
    private int measuredWidth;

    /**
     * The constructor builds the content at once, so getMeasuredWidth holds a value as soon as the
     * object exists.
     */
    public RecordingOptions(Context context, List<ActionButtonModel> buttons) {
        super(context);
        this.context = context;
        // A transparent backdrop and a small elevation, as in the other option popups.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElevation(2);
        init(buttons);
    }

    /**
     * Creates the view for the recording options dialog.
     */
    public View init(List<ActionButtonModel> buttons) {
        // init is public and returns the content view. Calling it again inflates a new view,
        // replaces the content and caches the width again.
        DeviceUtils.hideActionBar(Components.get(Navigator.class).getActivity());

        // Inflated without a parent, because it becomes the popup content through setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.recording_options_view, null);

        RecyclerView optionsRecyclerView = view.findViewById(R.id.options_recycler_view);

        ImageView button = view.findViewById(R.id.closeButton);
        // Recolours the close icon's "icon" path with the configured icon colour.
        VectorChildFinder closeDrawableVector = new VectorChildFinder(view.getContext(), R.drawable.ico_close, button);
        VectorDrawableCompat.VFullPath row = closeDrawableVector.findPathByName("icon");
        ViewUtils.changeDrawableFillColor(row, Components.get(LayoutConfig.class).getIconColor());

        // Closing dismisses the popup and logs a ButtonClick event tagged "button_close".
        button.setOnClickListener(v -> {
            dismiss();
            Event<ApplicationEvent, ApplicationDetail> event = new Event<>(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(event);
        });

        RecordingOptionsAdapter adapter = new RecordingOptionsAdapter();
        // Rows appear in the order of the buttons list.
        adapter.setItems(buttons);

        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        optionsRecyclerView.setAdapter(adapter);

        // Inside the callback the event is logged first with the item's own track id, then the
        // button's action runs, and the popup is dismissed only after that action returns; if the
        // action throws, dismiss is not reached.
        adapter.setCategorySelectedListener((pos, item, fromUser) -> {
            Event<ApplicationEvent, ApplicationDetail> event = new Event<>(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, item.getTrackId());
            Log.event(event);

            item.getClickListener().onButtonClick();
            dismiss();
        });

        // On phones the popup is full screen at 95% alpha over the configured background colour;
        // otherwise it is a rounded card.
        if (DeviceUtils.isPhone(context)) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            view.setBackgroundColor(Components.get(LayoutConfig.class).getBackgroundColor());
            view.setAlpha(0.95f);
        }else {
            View rootLayout = view.findViewById(R.id.dropdown_root);
            // A missing root view is tolerated here and leaves the default background.
            if (rootLayout != null) {
                rootLayout.setBackgroundResource(R.drawable.rounded_corner_8dp);
                ((GradientDrawable) rootLayout.getBackground()).setColor(Components.get(LayoutConfig.class)
                        .getDropdownBackgroundColor());
                //Remove recycler view hierarchy rectangle
                ImageView rectangle = view.findViewById(R.id.drop_down_recycler_view_rectangle);
                if (rectangle != null) {
                    rectangle.setVisibility(View.GONE);
                }
            }
        }

        setContentView(view);
        // Measuring with UNSPECIFIED in both directions yields the content's natural size with no
        // limits, before the popup is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Width in pixels; it keeps its last value until init runs again.
        measuredWidth = view.getMeasuredWidth();

        return view;
    }

    /**
     * Returns the width cached by the latest init call.
     */
    public int getMeasuredWidth() {
        return measuredWidth;
    }
}
