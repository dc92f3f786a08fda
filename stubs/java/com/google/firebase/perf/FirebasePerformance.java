// Replaces the performance-monitoring SDK's entry point (not served by any registry, and its
// monitoring server can't be had): hands out traces that keep their timings and attributes and write
// them to the log.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    /**
     * Needs no FirebaseApp here, while the SDK's getInstance looks itself up through the default
     * FirebaseApp and throws when none has been initialized.
     */
    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
