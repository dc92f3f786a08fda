/*
 * Binds a list of timestamps to timeline labels, each shown as HH:mm in the default locale. A
 * label at exactly local midnight is blanked and given the short width dimension, and every other
 * label gets the normal width. The width is set on the label's parent LinearLayout, not on the
 * TextView. When hidden features are on, every bind paints the label a new random opaque colour.
 */
package tv.caldelio.threeready.ui.epg.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;

/**
 * Timeline adapter
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both are fetched once per adapter, and subclasses can reach them because they are protected.
     */
    protected ApiConfig apiConfig = Components.get(ApiConfig.class);
    protected LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    /**
     * The list is kept by reference, and getList returns this same list.
     */
    private List<Long> timeList;
    /**
     * One Random is shared by all holders of this adapter.
     */
    protected final Random random = new Random();

    public TimelineAdapter(List<Long> timeList) {
        this.timeList = timeList;
    }

    public class EpgTimelineViewHolder extends RecyclerView.ViewHolder {
        /**
         * These are instance fields, so each holder owns its own formatter and Date and reuses
         * them across binds.
         */
        private String FORMAT_TIMELINE_TIME = "HH:mm";
        private Locale sDefaultLocale = Locale.getDefault();
        private SimpleDateFormat sTimelineTimeFormat = new SimpleDateFormat(FORMAT_TIMELINE_TIME, sDefaultLocale);
        private Date sDateObject = new Date();
        TextView timeTv;

        /**
         * itemView must contain timeline_item, and that view's parent must be a LinearLayout,
         * because setTimelineItemParentWidth casts it.
         */
        public EpgTimelineViewHolder(View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.timeline_item);
            timeTv.setTextColor(layoutConfig.getFontColor());

        }

        /**
         * It reuses the holder's Date by calling setTime and rebuilds the Date or formatter only
         * if either is null. A timestamp at 14:30 local time gives "14:30".
         */
        private String formatTimelineTime(long ms) {
            if (sDateObject == null) {
                sDateObject = new Date();
            }
            sDateObject.setTime(ms);

            if (sTimelineTimeFormat == null) {
                sTimelineTimeFormat = new SimpleDateFormat(FORMAT_TIMELINE_TIME, sDefaultLocale);
            }

            return sTimelineTimeFormat.format(sDateObject);
        }

        public void bindData(long item) {
            // Both dimensions are read through the Navigator's current activity on every bind and
            // cut down to whole pixels.
            int normalWith = (int) Components.get(Navigator.class).getActivity().getResources().getDimension(R.dimen.epg_timeline_item_width);
            int shortWith = (int) Components.get(Navigator.class).getActivity().getResources().getDimension(R.dimen.epg_timeline_item_width_short);

            timeTv.setText(formatTimelineTime(item));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(item));
            // The Calendar uses the default time zone, so 00:00 gets a blank, short label while
            // 00:30 gets a normal one.
            if (calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0) {
                // Draw normal label.
                setTimelineItemParentWidth(normalWith);
            } else {
                // Interval starts at 00:00 so show short.
                timeTv.setText("");
                setTimelineItemParentWidth(shortWith);
            }

            // The tag holds the raw timestamp boxed as a Long.
            timeTv.setTag(item);

            if (apiConfig.shouldActivateHiddenFeatures()) {
                // Alpha is fixed at 255, and each colour channel is drawn from 0 to 255.
                int argb = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
                timeTv.setBackgroundColor(argb);
            }
        }

        /**
         * The changed params are set back on the parent so the new width reaches layout.
         */
        private void setTimelineItemParentWidth(int width) {
            LinearLayout linearLayout = (LinearLayout) timeTv.getParent();
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            layoutParams.width = width;
            linearLayout.setLayoutParams(layoutParams);
        }
    }

    public RecyclerView.ViewHolder setViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_epg_timeline, parent, false);
        return new EpgTimelineViewHolder(view);
    }

    public void onBindData(@NonNull RecyclerView.ViewHolder holder, int position) {
        Long item = getItem(position);

        ((EpgTimelineViewHolder) holder).bindData(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, position);
    }

    @Override
    public int getItemCount() {
        return timeList.size();
    }

    public Long getItem(int index) {
        // A negative index returns null, but an index at or past size still throws from List.get.
        if (index < 0) {
            return null;
        }

        return timeList.get(index);
    }

    public List<Long> getList() {
        return timeList;
    }
}
