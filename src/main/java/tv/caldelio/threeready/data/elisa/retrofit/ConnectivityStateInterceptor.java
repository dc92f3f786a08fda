package tv.caldelio.threeready.data.elisa.retrofit;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.DeviceUtils;
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver;

/**
 * Connectivity interceptor which forces an internet connectivity check when a request fails.
 */
public class ConnectivityStateInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        try {
            // Successful responses, including HTTP error codes, pass straight through; only
            // IOExceptions trigger the check.
            return chain.proceed(chain.request());
        } catch (IOException exception) {
            // Create an empty future task to get the result synchronously.
            FutureTask<Boolean> futureTask = new FutureTask<>(() -> true);

            // Skip the connectivity check when network errors are ignored.
            if (!DeviceUtils.ignoreNetworkErrors) {
                // The future acts only as a latch; its value is never used.
                InternetStateReceiver internetStateReceiver = Components.get(InternetStateReceiver.class);

                // Release the waiting thread once the check finishes.
                internetStateReceiver.forceInternetCheck((online, changed) -> {
                    futureTask.run();
                }, true);

                // Waits at most 5 seconds; a timeout or interruption is swallowed so the original
                // error still surfaces.
                try {
                    // Wait for the internet check to finish.
                    futureTask.get(5, TimeUnit.SECONDS);
                } catch (Exception ignore) {
                }
            }

            // The original failure is always rethrown, whatever the check's result.
            throw exception;
        }
    }
}
