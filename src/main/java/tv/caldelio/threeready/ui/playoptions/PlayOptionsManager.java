package tv.caldelio.threeready.ui.playoptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvEvent;

/**
 * Builds the play option list: at most one event per channel, only events in the replay window,
 * the selected event first and non-entitled events last.
 */
public class PlayOptionsManager {

    /**
     * Get all play options for a broadcast.
     * The events are sorted by start time and applied business logic.
     *
     * @param broadcast for which the options are prepared.
     * @return List of events prepared to use as play option.
     */
    public static List<TvEvent> getEvents(Broadcast broadcast) {
        List<TvEvent> events = new ArrayList<>();
        // This sorts the broadcast's own event list in place, so the caller's broadcast is
        // changed. Start order makes the per-channel choice in applyPriorities see earlier events
        // first.
        sortByStartTime(broadcast);
        applyPriorities(events, broadcast);
        // The sort is stable, so only the selected event moves and the other events keep their
        // order. The next stable sort then pushes a non-entitled selected event below the entitled
        // ones.
        moveTheSelectedOptionInTheFirstPosition(events, broadcast);
        moveNotEntitledOptionsToTheBottom(events);

        return events;
    }

    private static void sortByStartTime(Broadcast broadcast) {
        broadcast.getEvents().sort(Comparator.comparingLong(TvEvent::getStart));
    }

    private static void moveNotEntitledOptionsToTheBottom(List<TvEvent> events) {
        Collections.sort(events, (e1, e2) -> {
            if (e1.isEntitled()) {
                return e2.isEntitled() ? 0 : -1; // place the entitled events above(-1) the not entitled event. If both entitled keep the order (0)
            }
            // Returning 1 even when both events are non-entitled makes the comparator
            // inconsistent. Ties among non-entitled events may therefore not keep their relative
            // order.
            return 1; // e1 not entitled so place it at the end of the list
        });
    }

    private static void moveTheSelectedOptionInTheFirstPosition(List<TvEvent> events, Broadcast broadcast) {
        Collections.sort(events, (o1, o2) -> {
            if (broadcast.getEventId() != null) {
                if (broadcast.getEventId().equals(o1.getId()))
                    return -1;
                if (broadcast.getEventId().equals(o2.getId()))
                    return 1;
            }
            return 0;
        });
    }

    /**
     * Apply the selection logic for each option.
     * Only one play options is allowed per channel so if we have multiple
     * choose the winner based on the set of rules.
     *
     * @param events that will be used as play option.
     * @param broadcast for which we collect the options.
     */
    private static void applyPriorities(List<TvEvent> events, Broadcast broadcast) {
        for (TvEvent event : broadcast.getEvents()) {
            if (!isEventInReplayWindow(broadcast, event)) {
                // Item not in the replay window.
                continue;
            }

            // A blank channel id on the broadcast never counts as the same service, so the
            // live-event rule below is skipped.
            boolean isSameServiceId = !StringUtils.isBlank(broadcast.getChannelId()) &&
                    broadcast.getChannelId().equals(event.getChannelId());

            // Events with a null channel id never match an existing option, so each of them is
            // added as its own option.
            TvEvent existingOption = getPlayOptionByChannelId(events, event.getChannelId());
            if (existingOption == null) {
                events.add(event);
                continue;
            }

            // The broadcast that we are detail of takes priority over any other events.
            if (broadcast.getEventId() != null && broadcast.getEventId().equals(event.getId())) {
                events.remove(existingOption);
                events.add(event);
                continue;
            }

            // Keep the selected event once it is the option for this channel.
            if (broadcast.getEventId() != null && broadcast.getEventId().equals(existingOption.getId())) {
                continue;
            }

            // Live Event of the same channel.
            if (event.isNow() && isSameServiceId) {
                events.remove(existingOption);
                events.add(event);
                continue;
            }

            if (event.isPast()) {
                // Later event in the past
                if (event.getStart() > existingOption.getStart()) {
                    events.remove(existingOption);
                    events.add(event);
                }
                continue;
            }

            // Events that pass the window check never start in the future, so this branch only
            // applies if isFuture disagrees with the start time check.
            if (event.isFuture()) {
                // Sooner event in the future.
                if (event.getStart() < existingOption.getStart()) {
                    events.remove(existingOption);
                    events.add(event);
                }
            }
        }
    }

    /**
     * Try finding an event in the given list that is broadcasted on the given channelId.
     *
     * @param events list to search into for a play option matching.
     * @param channelId The search key.
     * @return The found event if one exists, NULL otherwise.
     */
    private static TvEvent getPlayOptionByChannelId(List<TvEvent> events, String channelId) {
        if (channelId == null) {
            return null;
        }

        for (TvEvent event : events) {
            if (channelId.equals(event.getChannelId())) {
                return event;
            }
        }

        return null;
    }

    /**
     * Check if the event start in the future.
     * @param event to be checked if it is in future.
     * @return True if the given event start in future. False otherwise.
     */
    private static boolean isEventFuture(TvEvent event){
        return event.getStart() > System.currentTimeMillis();
    }

    /**
     * Check if the event is available in the replay window from the given broadcast.
     *
     * @param broadcast Broadcast on which we choose to do some action.
     * @param event Event available in replay(past) that we want to check.
     * @return True if the event can be replayed(play option) from the given broadcast. False otherwise.
     */
    private static boolean isEventInReplayWindow(Broadcast broadcast, TvEvent event) {
        // The window is relative to now. For example, with a 7-day window an event that started 8
        // days ago is excluded. Events still upcoming are excluded too, but one in progress is
        // kept.
        return event.getStart() >= System.currentTimeMillis() - broadcast.getReplayWindow()
                && !isEventFuture(event);
    }
}
