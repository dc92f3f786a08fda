package tv.caldelio.threeready.api.logger;

import java.util.List;

import tv.caldelio.lib.di.Component;

/**
 * Interface definition for handling user interaction events and reporting them the registered report classes.
 *
 */
public interface EventHandler extends Component {

    /**
     * Send a user interaction event to the registered report classes.
     *
     * @param event The event to report.
     */
    void sendEvent(Event event);

    /**
     * Get the list of registered event reporters.
     */
    List<Reporter> getReporters();

}
