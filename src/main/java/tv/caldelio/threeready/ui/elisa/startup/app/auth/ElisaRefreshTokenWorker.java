/*
 * Refreshes the stored AppAuth tokens in a background WorkManager job that re-schedules itself.
 * doWork calls refreshToken, which loads the AuthState and asks AppAuth for fresh tokens. It then
 * blocks on a FutureTask until the callback overload records the outcome and releases it, and on
 * success it saves the state and registers a new ElisaAuthSession. Each success queues the next
 * run five minutes later; the first failure ends the chain.
 */
package tv.caldelio.threeready.ui.elisa.startup.app.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;
import tv.caldelio.threeready.api.logger.Log;

/**
 * Class which refreshes the Elisa token every 5 minutes.
 */
public class ElisaRefreshTokenWorker extends Worker {
    public static final String TAG = "ElisaRefreshTokenWorker";
    /**
     * The task's value is never read; running it from the callback only releases the blocked get
     * call in refreshToken.
     */
    private final FutureTask<Boolean> waitUntilRefreshed = new FutureTask<Boolean>(() -> true);
    /**
     * Set on the callback's thread and read after the wait; it stays false when no auth state
     * exists.
     */
    private boolean success = false;

    public ElisaRefreshTokenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        refreshToken();

        if (success) {
            Log.d(TAG, "Token successfully refreshed");
            OneTimeWorkRequest nextCheckWorkRequest = createWorkRequest();
            // REPLACE under the fixed unique name keeps at most one queued refresh.
            WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, nextCheckWorkRequest);
        } else {
            Log.d(TAG, "Stop refreshing");
        }
        // Success is returned even after a failed refresh, so WorkManager does not retry; the
        // chain stops only because nothing is queued.
        return Result.success();
    }

    private void refreshToken() {
        AuthState authState = Components.get(AppAuthServiceManager.class).getAuthState(getApplicationContext());

        if (authState == null) {
            success = false;
            Log.e(TAG, "Invalid auth state");
            return;
        }

        AppAuthConfiguration appAuthConfig = new AppAuthConfiguration.Builder()
                .setConnectionBuilder(AuthConnectionBuilder.INSTANCE).build();
        AuthorizationService service = new AuthorizationService(getApplicationContext(), appAuthConfig);
        authState.performActionWithFreshTokens(service, this::refreshToken);

        // Wait until the refresh is done before finishing the work too.
        try {
            // A timeout or interruption is logged, and the code goes on with whatever success
            // holds at that point.
            waitUntilRefreshed.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error while waiting to refresh the token", e);
        }
        service.dispose();

        if (success) {
            AppAuthWebView.updateAuthState(getApplicationContext(), authState.jsonSerializeString());
            // The session reads both tokens from authState on each call, not from copies taken
            // here.
            Components.registerInstance(new ElisaAuthSession() {
                @Override
                public String getToken() {
                    return authState.getAccessToken();
                }

                @Override
                public String getRefreshToken() {
                    return authState.getRefreshToken();
                }
            });
        }
    }

    private void refreshToken(String accessToken, String idToken, AuthorizationException error) {
        // A null error counts as a successful refresh.
        success = (error == null);

        if (!success) {
            Log.e(TAG, "Token refresh failed", error);
        }
        waitUntilRefreshed.run();
    }

    public static OneTimeWorkRequest createWorkRequest() {
        return new OneTimeWorkRequest.Builder(ElisaRefreshTokenWorker.class)
                .setInitialDelay(5, TimeUnit.MINUTES)
                .build();
    }
}
