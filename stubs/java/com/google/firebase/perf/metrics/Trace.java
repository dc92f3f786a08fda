// Replaces the performance-monitoring SDK's trace (not served by any registry, and its monitoring
// server can't be had): a named timing with attributes, logged when it stops.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private static final String TAG = "PerfTrace";

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startMillis = -1;
    private long durationMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    /**
     * Every attribute is kept here, whatever its length or count; the Firebase SDK keeps at most
     * five custom attributes per trace and rejects names or values that are too long.
     */
    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    /** Starting a trace that already ran or runs is ignored. */
    public void start() {
        if (startMillis >= 0) {
            Log.w(TAG, "Trace " + name + " already started");
            return;
        }
        startMillis = SystemClock.elapsedRealtime();
    }

    /** Stopping a trace that was never started, or was stopped already, is ignored. */
    public void stop() {
        if (startMillis < 0 || durationMillis >= 0) {
            Log.w(TAG, "Trace " + name + " not running");
            return;
        }
        durationMillis = SystemClock.elapsedRealtime() - startMillis;
        Log.i(TAG, "Trace " + name + ": " + durationMillis + " ms " + attributes);
    }
}
