/*
 * Keeps the guide's jump labels and day selector in step with the grid. The caller reports each
 * label's JumperLocation through the update methods and the current guide time through
 * updateDaySelector. Every click ends in jumpTo, which stops the timeline scroll and moves the
 * guide through the ScrollCallback. The labels and selector lie over the grid, so touches come in
 * through dispatchEventForTimelineView, which passes them to the view under the finger. shownDay
 * is shared state for the day-label texts, their allowed range and the selector, and the
 * constructor sets it from nowTime.
 */
package tv.caldelio.threeready.ui.epg;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.model.EpgDaySelectorModel;
import tv.caldelio.threeready.ui.epg.utils.DateUtils;
import tv.caldelio.threeready.ui.epg.view.EPGView;
import tv.caldelio.threeready.ui.epg.view.EpgDaySelectorView;
import tv.caldelio.threeready.ui.epg.view.PopupDropDownMenu;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils;
import tv.caldelio.threeready.ui.generic.view.BottomDropDownMenu;
import tv.caldelio.threeready.ui.generic.view.JumpLabelView;

/**
 * The guide's ways to move in time: labels jumping to now, to prime time, to the previous day and
 * to the next day, shown at the grid edge their target lies beyond, and the day selector.
 * Jumps are bounded by [timelineStart, timelineEnd]; a day jump leaving it is not offered.
 */
public class TimeJumpers {

    /**
     * Where a jump target lies: NONE when it is visible (no label), LEFT_TO_RIGHT when it lies
     * beyond the right edge, RIGHT_TO_LEFT when it lies beyond the left edge.
     */
    public enum JumperLocation {
        NONE,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT
    }

    // Label order: day labels outermost, then now, then prime time.
    private static final int PREVIOUS_DAY = 0;
    /**
     * Indexes into labels and locations; arrangeLabels walks them from 0 up, which gives the
     * stacking order.
     */
    private static final int NEXT_DAY = 1;
    private static final int NOW = 2;
    private static final int PRIME_TIME = 3;

    private final Context context;
    private final Translator translator = Components.get(Translator.class);
    private final long timelineStart;
    private final long timelineEnd;
    private final EPGView.ScrollCallback scrollCallback;

    private final JumpLabelView[] labels = new JumpLabelView[4];
    /**
     * One location per label index. All start at NONE, so no label shows until its first update.
     */
    private final JumperLocation[] locations = {JumperLocation.NONE, JumperLocation.NONE, JumperLocation.NONE, JumperLocation.NONE};
    private final EpgDaySelectorView daySelector;
    /**
     * Views that receive touches through dispatchEventForTimelineView, searched in insertion
     * order: the labels, then the day selector, then the channel filter. The first visible one
     * under the finger wins.
     */
    private final List<View> touchViews = new ArrayList<>();
    private final List<EpgDaySelectorModel> days = new ArrayList<>();
    /**
     * Reused buffer for getLocationInWindow, shared by isUnder and the dispatch.
     */
    private final int[] location = new int[2];

    /**
     * Start of the day currently shown. It is -1 until the constructor's updateDaySelector call,
     * so that first call always goes through.
     */
    private long shownDay = -1;
    /**
     * Parent width the labels were last placed for; -1 also stands in when there is no label at an
     * index.
     */
    private int arrangedWidth = -1;
    /**
     * View that owns the current gesture, from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private View touchTarget;

    /**
     * @param rootView      View holding the labels and the day selector.
     * @param timelineStart Earliest time a jump may reach.
     * @param timelineEnd   Latest time a jump may reach.
     * @param primeTime     Today's prime time, 0 when there is none.
     * @param nowTime       The time the guide opens at.
     */
    public TimeJumpers(View rootView, long timelineStart, long timelineEnd, long primeTime, long nowTime,
                       EPGView.ScrollCallback scrollCallback) {
        this.context = rootView.getContext();
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
        this.scrollCallback = scrollCallback;

        LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

        // Previous day targets the last millisecond before shownDay starts: for shownDay at 00:00
        // on the 5th, the jump goes to 23:59:59.999 on the 4th. Both day labels leave their text
        // to updateDaySelector.
        labels[PREVIOUS_DAY] = initLabel(rootView, R.id.epg_jump_previous_day, layoutConfig.getTimelineIndicatorColor(), null,
                v -> jumpTo(DateUtils.getStartOfDayTime(shownDay) - 1, false));
        // Next day jumps to 00:00 of the day after shownDay.
        labels[NEXT_DAY] = initLabel(rootView, R.id.epg_jump_next_day, layoutConfig.getTimelineIndicatorColor(), null,
                v -> jumpTo(DateUtils.getStartOfNextDay(shownDay), false));
        // Now jumps to the clock time at click time, not to the constructor's nowTime.
        labels[NOW] = initLabel(rootView, R.id.epg_jump_now, layoutConfig.getNowIndicatorColor(),
                translator.get("EPG_TIME_NAME_NOW"),
                v -> jumpTo(System.currentTimeMillis(), false));
        // EPGView swaps today's prime time for the prime time of the day shown.
        labels[PRIME_TIME] = initLabel(rootView, R.id.epg_jump_prime_time, layoutConfig.getPrimeTimeIndicatorColor(),
                primeTime == 0 ? null : translator.get("DAY_NAME_TODAY_TONIGHT"),
                v -> jumpTo(DateUtils.getPrimeTime(), false));

        // The selector is optional; without it there is no day list, and no touches are routed to
        // it.
        daySelector = rootView.findViewById(R.id.epg_day_selector);
        if (daySelector != null) {
            touchViews.add(daySelector);
            // One entry per calendar day, from the day of timelineStart to the last day that
            // starts at or before timelineEnd. A range from 10:00 on the 3rd to 02:00 on the 6th
            // gives the 3rd, 4th, 5th and 6th.
            for (long day = DateUtils.getStartOfDayTime(timelineStart); day <= timelineEnd; day = DateUtils.getStartOfNextDay(day)) {
                days.add(new EpgDaySelectorModel(LocaleTimeUtils.getDayOfMonthLocalized(day, translator), day));
            }
            // Tablets get a wide popup list and other devices a bottom sheet with a title; both
            // show the same days.
            if (DeviceUtils.isTablet(context)) {
                daySelector.setList(new PopupDropDownMenu<>(context, R.dimen.popup_dropdown_width_wide), days);
            } else {
                daySelector.setList(new BottomDropDownMenu<>(context, translator.get("EPG_DATE_PICKER_DIALOG_TITLE")), days);
            }
        }

        // The channel filter shares the header row and gets its touches from here as well.
        View channelFilter = rootView.findViewById(R.id.channel_filter_container);
        // The channel filter is added last, so a label or the selector over the same spot takes
        // the touch first.
        if (channelFilter != null) {
            touchViews.add(channelFilter);
        }

        // Runs last, so it works with the collected days and labels. Because shownDay is -1 here,
        // the call always applies.
        updateDaySelector(nowTime);
    }

    /**
     * Returns null for a label that is not in the layout, and every caller checks for that. A
     * label that is found starts hidden and joins touchViews.
     */
    private JumpLabelView initLabel(View rootView, int id, int color, String text, View.OnClickListener listener) {
        JumpLabelView label = rootView.findViewById(id);
        if (label == null) {
            return null;
        }
        label.setBackgroundColor(color);
        // A null text keeps the layout's own text, as with the prime-time label when primeTime is
        // 0.
        if (text != null) {
            label.setText(text);
        }
        label.setOnClickListener(listener);
        label.setVisibility(View.GONE);
        touchViews.add(label);
        return label;
    }

    private void jumpTo(long time, boolean keepTimeOfDay) {
        // The running scroll is stopped before the move, so its momentum does not carry the grid
        // on past the target.
        scrollCallback.stopTimelineScroll();
        scrollCallback.moveToDate(time, keepTimeOfDay);
    }

    /**
     * Follows the day of the given EPG time: selects it in the day selector and, when the day
     * changed, renames the day labels and reports the new day.
     */
    public void updateDaySelector(long currentTime) {
        // Compared by day start, so later calls within the same day return early: 09:00 and 21:00
        // on the same date both map to that day's 00:00.
        long day = DateUtils.getStartOfDayTime(currentTime);
        if (day == shownDay) {
            return;
        }
        shownDay = day;

        if (daySelector != null) {
            for (EpgDaySelectorModel model : days) {
                if (model.getTimestamp() == day) {
                    // Selecting from code must not jump again.
                    daySelector.setOnItemSelected(null);
                    // Selects with the listener removed. When the day is outside the list no entry
                    // matches, and the selector keeps its earlier choice.
                    daySelector.select(model, false);
                    break;
                }
            }
            // The listener is set again after every change. It compares against shownDay, so
            // picking the day already shown does nothing.
            daySelector.setOnItemSelected((index, model, selectedByUser) -> {
                // Another day keeps the time of day shown.
                if (model.getTimestamp() != shownDay) {
                    jumpTo(model.getTimestamp(), true);
                }
            });
        }

        if (labels[PREVIOUS_DAY] != null) {
            // day - 1 is the last millisecond of the previous day, so its day start gives the
            // previous day.
            labels[PREVIOUS_DAY].setText(getDividerDayName(DateUtils.getStartOfDayTime(day - 1)));
        }
        if (labels[NEXT_DAY] != null) {
            labels[NEXT_DAY].setText(getDividerDayName(DateUtils.getStartOfNextDay(day)));
        }

        // The new day is reported after both labels are renamed.
        scrollCallback.timeJumpersUpdated(day);
    }

    public void updateJumpToNow(JumperLocation location) {
        // Now and prime time are offered wherever the caller places them, with no range check.
        update(NOW, location);
    }

    public void updateJumpToPrimeTime(JumperLocation location) {
        update(PRIME_TIME, location);
    }

    /**
     * The previous day is offered only when it starts within the jump range.
     */
    public void updateJumpToPreviousDay(JumperLocation location) {
        // Compares against the start of timelineStart's day, so a range that begins mid-day still
        // allows that day. With timelineStart at 14:00 on the 3rd and shownDay the 4th, the 3rd is
        // offered.
        boolean allowed = DateUtils.getStartOfDayTime(shownDay - 1) >= DateUtils.getStartOfDayTime(timelineStart);
        update(PREVIOUS_DAY, allowed ? location : JumperLocation.NONE);
    }

    /**
     * The next day is offered only when it starts within the jump range.
     */
    public void updateJumpToNextDay(JumperLocation location) {
        // The next day's own start must lie within timelineEnd. With timelineEnd at 02:00 on the
        // 6th and shownDay the 5th, the 6th (starting at 00:00) is offered. With timelineEnd at
        // 23:59 on the 5th it is not.
        boolean allowed = DateUtils.getStartOfNextDay(shownDay) <= timelineEnd;
        update(NEXT_DAY, allowed ? location : JumperLocation.NONE);
    }

    /**
     * Labels are placed again when a location changed or the labels' parent got another width
     * (it has none before its first layout).
     */
    private void update(int index, JumperLocation location) {
        JumpLabelView label = labels[index];
        // Width of the label's parent, or -1 when there is no label.
        int width = label == null ? -1 : ((View) label.getParent()).getWidth();
        // arrangedWidth is shared by all four labels, so a changed width places them all again;
        // work is skipped only when both the location and the width are unchanged.
        if (locations[index] == location && width == arrangedWidth) {
            return;
        }
        locations[index] = location;
        arrangedWidth = width;
        // All labels are placed again, because each one's position depends on which of the others
        // are visible.
        arrangeLabels();
    }

    /**
     * Shows the labels whose target is out of view, stacked from the grid's left edge (after the
     * channel column) or from the right edge, each facing its target.
     */
    private void arrangeLabels() {
        // The left stack starts just right of the channel column; rightX is read from the first
        // visible label's parent.
        float leftX = context.getResources().getDimensionPixelOffset(R.dimen.epg_channel_width);
        float rightX = -1;
        for (int i = 0; i < labels.length; i++) {
            JumpLabelView label = labels[i];
            if (label == null) {
                continue;
            }
            if (locations[i] == JumperLocation.NONE) {
                label.setVisibility(View.GONE);
                continue;
            }
            if (rightX < 0) {
                rightX = ((View) label.getParent()).getWidth();
            }
            // Measured without limits to get the label's natural width before placing it.
            label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = label.getMeasuredWidth();
            // Targets beyond the left edge stack rightwards from leftX: with a 200 px channel
            // column and widths 80 and 60, the labels land at x 200 and 280.
            if (locations[i] == JumperLocation.RIGHT_TO_LEFT) {
                label.setFacing(JumpLabelView.Facing.LEFT);
                label.setX(leftX);
                leftX += width;
            } else {
                // Targets beyond the right edge stack leftwards from the parent's right edge: in a
                // 1000 px parent, widths 80 and 60 give x 920 and 860, with the lower index
                // outermost.
                label.setFacing(JumpLabelView.Facing.RIGHT);
                rightX -= width;
                label.setX(rightX);
            }
            label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands a touch of the EPG view to the label, day selector or channel filter under it. A
     * gesture that starts on one of them stays with it until it ends.
     *
     * @return True when one of these views took the touch.
     */
    public boolean dispatchEventForTimelineView(MotionEvent event) {
        // A new gesture picks its target again. Later events skip the search and go to the same
        // view, even after the finger leaves it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
            for (View view : touchViews) {
                if (view.getVisibility() == View.VISIBLE && isUnder(view, event)) {
                    touchTarget = view;
                    break;
                }
            }
        }

        // A local copy, because touchTarget is cleared below on UP or CANCEL, yet that last event
        // must still be delivered.
        View target = touchTarget;
        if (target == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchTarget = null;
        }

        // A copy is sent with raw coordinates made local to the target: a raw x of 540 with the
        // target at window x 500 gives 40. The copy is recycled once the synchronous dispatch
        // returns.
        MotionEvent targetEvent = MotionEvent.obtain(event);
        target.getLocationInWindow(location);
        targetEvent.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
        target.dispatchTouchEvent(targetEvent);
        targetEvent.recycle();
        // True whenever a target exists, whether or not that view consumed the event.
        return true;
    }

    private boolean isUnder(View view, MotionEvent event) {
        view.getLocationInWindow(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        // Half-open bounds: a point exactly on the right or bottom edge counts as outside.
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    /**
     * Name of a day on a day label: yesterday, today and tomorrow by name, other days by weekday
     * ("last" weekday for past days).
     */
    private String getDividerDayName(long day) {
        // Names are relative to the real current day, not to the day shown.
        long today = DateUtils.getStartOfDayTime(System.currentTimeMillis());
        if (day == today) {
            return translator.get("DAY_NAME_DIVIDER_TODAY");
        }
        // today - 1 falls in yesterday, so its day start is the start of yesterday.
        if (day == DateUtils.getStartOfDayTime(today - 1)) {
            return translator.get("DAY_NAME_DIVIDER_YESTERDAY");
        }
        if (day == DateUtils.getStartOfNextDay(today)) {
            return translator.get("DAY_NAME_DIVIDER_TOMORROW");
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        String[] weekdays = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting SUNDAY indexes
        // this array from 0: a Wednesday gives 4 - 1 = 3.
        String weekday = weekdays[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        // Past days use the LAST_ key, for example DAY_NAME_DIVIDER_LAST_MONDAY; later days use
        // the plain key.
        return translator.get((day < today ? "DAY_NAME_DIVIDER_LAST_" : "DAY_NAME_DIVIDER_") + weekday);
    }
}
