// Replaces the performance-monitoring SDK's URLConnection wrapper (not served by any registry, and its
// monitoring server can't be had): logs the URL and hands back the same connection.
package com.google.firebase.perf.network;

import android.util.Log;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    private static final String TAG = "PerfUrlConnection";

    private FirebasePerfUrlConnection() {
    }

    /** Returns the connection it is given, unchanged. */
    public static Object instrument(Object connection) {
        if (connection instanceof URLConnection) {
            Log.d(TAG, "Connection to " + ((URLConnection) connection).getURL());
        }
        // The SDK hands back a wrapping connection that times the request; here the caller gets
        // the very same object.
        return connection;
    }
}
