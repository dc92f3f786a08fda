/*
 * Keeps one current time and a set of observers. setState passes a pixel step to every observer,
 * and resetAllObservers tells each observer to let go before emptying the set. Observers are kept
 * in registration order and are never stored twice. The set is copied before each pass, so a
 * callback may add or remove observers without breaking the loop.
 */
package tv.caldelio.threeready.ui.epg.observable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Shared horizontal state of the guide: the current EPG time (the time shown displayOffset right
 * of the grid's left edge) and the timeline's scroll steps, which every registered broadcast row
 * repeats so all rows stay in step with the timeline.
 */
public class EpgStateHolder {

    /**
     * A broadcast row that follows the timeline.
     */
    public interface Observer {
        /**
         * The timeline scrolled horizontally by dx pixels.
         */
        void onStateChanged(int dx);

        /**
         * The holder dropped this observer; it registers again when it is bound next.
         */
        void onReset();
    }

    /**
     * Fixed at construction; the holder never acts on it and only reports it through
     * shouldScrollToLastPosition.
     */
    private final boolean scrollToLastPosition;
    private final Set<Observer> observers = new LinkedHashSet<>();
    /**
     * False until the first setCurrentTime; before that, getCurrentTime returns 0.
     */
    private boolean initialized;
    private long currentTime;

    /**
     * @param scrollToLastPosition True when a new guide should reopen at the time stored here
     *                             rather than at the wall-clock time.
     */
    public EpgStateHolder(boolean scrollToLastPosition) {
        this.scrollToLastPosition = scrollToLastPosition;
    }

    /**
     * @return True once a current time has been stored.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public boolean shouldScrollToLastPosition() {
        return scrollToLastPosition;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        initialized = true;
    }

    /**
     * Passes a horizontal timeline step on to every registered row.
     */
    public void setState(int dx) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onStateChanged(dx);
        }
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Drops every row after a jump in time; rows register again when they are bound for the new
     * time.
     */
    public void resetAllObservers() {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onReset();
        }
        // Cleared after the callbacks, so an observer that registered again inside onReset is
        // dropped as well.
        observers.clear();
    }
}
