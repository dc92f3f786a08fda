/*
 * Static helpers with three jobs. They turn durations into pixels and back through one scale read
 * from resources. They give the start and end of the scrollable timeline as whole local days
 * around now. They pick the broadcast a channel row starts at. Each conversion reads the dimension
 * again, so it follows the current resources.
 */
package tv.caldelio.threeready.ui.epg.utils;

import android.content.Context;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.R;

/**
 * Conversions between time and pixels in the guide. One timeline item
 * (R.dimen.epg_timeline_item_width) spans 30 minutes, and broadcast cells use the same scale so
 * they line up with the timeline.
 */
public class Utils {

    private static final long TIMELINE_ITEM_DURATION = TimeUnit.MINUTES.toMillis(30);

    private Utils() {
    }

    private static double pxPerMillisecond(Context context) {
        // Example: a 240 px item gives 240 / 1,800,000 px per ms, so one hour is 480 px.
        return context.getResources().getDimension(R.dimen.epg_timeline_item_width) / TIMELINE_ITEM_DURATION;
    }

    public static int convertMillisecondsToPx(long milliseconds, Context context) {
        return (int) Math.round(milliseconds * pxPerMillisecond(context));
    }

    public static long convertPxToMilliseconds(int px, Context context) {
        // Both directions round, so a round trip can drift slightly: at 240 px per 30 minutes, one
        // pixel stands for 7,500 ms.
        return Math.round(px / pxPerMillisecond(context));
    }

    public static float convertDpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return Local midnight of the first day the past visibility reaches.
     */
    public static long initTimelineStart(long pastVisibility) {
        // Example: two days of past visibility at 15:00 gives the midnight that starts the day two
        // days before today.
        return DateUtils.getStartOfDayTime(System.currentTimeMillis() - pastVisibility);
    }

    /**
     * @return Local midnight after the last day the future visibility reaches.
     */
    public static long initTimelineEnd(long futureVisibility) {
        return DateUtils.getStartOfNextDay(System.currentTimeMillis() + futureVisibility);
    }

    /**
     * The row position a channel list is scrolled to for the given time: the first broadcast,
     * from position 1 on, that has not ended by then, else the last one. Position 0 is skipped
     * when there are more, since ProgramsAdapter draws it with no width. -1 for an empty list.
     */
    public static int getInitialPositionInProgramList(long time, List<Broadcast> broadcasts) {
        // An empty list gives -1 and a single broadcast gives 0.
        if (broadcasts.size() < 2) {
            return broadcasts.size() - 1;
        }
        for (int i = 1; i < broadcasts.size(); i++) {
            // The comparison is strict, so a broadcast ending exactly at the time counts as ended.
            // Example: ends at 10:00, 11:00 and 12:00 with time 11:00 give position 2.
            if (broadcasts.get(i).getEnd() > time) {
                return i;
            }
        }
        return broadcasts.size() - 1;
    }

    /**
     * @return The pixel distance from the given time to the program start: negative when the
     * program started before it.
     */
    public static int getInitialProgramOffsetPx(long time, long programStart, Context context) {
        // Example: a program that started 15 minutes before the time gives -120 px at 240 px per
        // 30 minutes.
        return convertMillisecondsToPx(programStart - time, context);
    }
}
