/*
 * Keeps Firebase Performance traces in a map keyed by name so other code can start and stop them
 * by that name. A trace must first be registered with replaceTrace; start and stop look it up and
 * do nothing for a name never registered.
 */
package tv.caldelio.threeready.ui.generic;

import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

import tv.caldelio.lib.di.Component;

/**
 * Component that holds the traces by name
 * so they can be started and stopped.
 */
public class KpiMeasurements implements Component {
    public static final String VIDEO_START_TIME = "video_start_time";
    /**
     * One trace per name: registering again under a name drops the earlier trace from the map
     * without stopping it.
     */
    private final Map<String, Trace> traceMeasurements = new HashMap<>();

    public static final String FULL_LOAD = "_to_fully_loaded";
    public static final String PRELOAD = "_to_preloaded";


    public interface Values {
        String LIVE_TV = "live_tv";
        String VOD = "vod";
        String RECORDING = "recording";
        String TRAILER = "trailer";
        String REPLAY = "replay";
    }

    public interface Metric {
        String SEARCH_TERM = "search_term";
        String DOMAIN = "domain";
    }

    /**
     * Stops every registered trace but leaves each in the map, so later calls by name still find
     * it.
     */
    public void stopTraces() {
        for (Map.Entry<String, Trace> entry : traceMeasurements.entrySet()) {
            entry.getValue().stop();
        }
    }

    public void stop(String traceName) {
        Trace trace = traceMeasurements.get(traceName);
        if (trace != null) {
            trace.stop();
        }
    }

    public void start(String traceName) {
        Trace trace = traceMeasurements.get(traceName);
        if (trace != null) {
            trace.start();
        }
    }

    public void replaceTrace(String traceName, Trace trace) {
        traceMeasurements.put(traceName, trace);
    }
}
