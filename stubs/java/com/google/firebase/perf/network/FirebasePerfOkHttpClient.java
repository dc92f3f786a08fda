// Replaces the performance-monitoring SDK's OkHttp wrapper (not served by any registry, and its
// monitoring server can't be had): runs the call unchanged and logs its URL, status and duration.
package com.google.firebase.perf.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private static final String TAG = "PerfOkHttp";

    private FirebasePerfOkHttpClient() {
    }

    /** Returns or throws exactly what {@code call.execute()} does. */
    public static Response execute(Call call) throws IOException {
        long start = SystemClock.elapsedRealtime();
        String url = call.request().url().toString();
        try {
            Response response = call.execute();
            Log.d(TAG, url + " -> " + response.code() + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
            return response;
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, url + " failed in " + (SystemClock.elapsedRealtime() - start) + " ms: " + e);
            throw e;
        }
    }
}
