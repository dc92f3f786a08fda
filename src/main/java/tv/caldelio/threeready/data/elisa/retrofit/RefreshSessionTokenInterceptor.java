/*
 * Passes each request through. On a 401, it handles session recovery behind one static permit and
 * then retries once with the session id the account handler now holds. Only a request whose
 * sessionId query parameter matches the current session triggers a refresh, and a failed refresh
 * shows the login screen and waits for it. Requests that failed with an already replaced session
 * just retry with the new id. Unlike KontoApiRefreshSessionTokenInterceptor, this class does not
 * check the current screen, and it also retries requests that had no sessionId.
 */
package tv.caldelio.threeready.data.elisa.retrofit;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.util.BlockingIgnoringReceiver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.NavigatorApi;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;

/**
 * This interceptor refreshes the session when a request is rejected as unauthorized
 * and retries the request with the latest sessionId.
 * When the session can't be refreshed the login screen is shown.
 */
public class RefreshSessionTokenInterceptor implements Interceptor {

    private static final String SESSION_ID = "sessionId";

    /**
     * One permit shared by every instance, so only one thread at a time checks and refreshes the
     * session.
     */
    private static final Semaphore semaphore =new Semaphore(1);
    /**
     * Stops the login screen from being shown more than once at a time. It is reset by the
     * screen's completion callback.
     */
    private static final AtomicBoolean logoutInProgress = new AtomicBoolean(false);

    private UserAccountHandler userAccountHandler;

    public RefreshSessionTokenInterceptor() {
        // The account handler is looked up once here and reused for every request.
        userAccountHandler = Components.get(UserAccountHandler.class);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        String mediaToken = null;
        Request.Builder newRequestBuilder = request.newBuilder();
        // Null when the request carries no sessionId. That rules out a refresh later but still
        // allows a retry.
        if (request.url().queryParameter(SESSION_ID) != null) {
            mediaToken = request.url().queryParameter(SESSION_ID);
        }

        Request newRequest = newRequestBuilder.build();
        Response response = chain.proceed(newRequest);

        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {

            try {
                semaphore.acquire();

                String oldMediaToken = null;
                try {
                    oldMediaToken = userAccountHandler.getSession().blockingGet().getSessionId();
                } catch (Exception exception) {
                }

                // For example, a request sent with session "A" while the handler still holds "A"
                // triggers a refresh. If the handler already holds "B", another thread has
                // refreshed it and this request skips straight to the retry.
                if (oldMediaToken != null && oldMediaToken.equals(mediaToken)) {
                    // A failed refresh ends in logout, which blocks until the login screen
                    // completes.
                    if (!refreshToken()) {
                        logout();
                    }
                }

                String newMediaToken = null;
                try {
                    newMediaToken = userAccountHandler.getSession().blockingGet().getSessionId();
                } catch (Exception exception) {
                }

                // Any readable session id causes one retry, even one equal to the rejected id; a
                // null id returns the original 401.
                if (newMediaToken != null) {
                    // setQueryParameter replaces the existing sessionId rather than adding a
                    // second one.
                    HttpUrl url = newRequest.url().newBuilder()
                            .setQueryParameter(SESSION_ID, newMediaToken).build(); // Update sessionId
                    Request newAuthRequest = newRequest.newBuilder()
                            .url(url)
                            .build();
                    // The rejected response is closed to free its connection before the second
                    // call.
                    response.close();
                    return chain.proceed(newAuthRequest);
                }
            } catch (IOException exception) {
                // Only I/O failures from the retry propagate; other exceptions fall back to
                // returning the 401 response.
                throw exception;
            } catch (Exception ignored) {
            } finally {
                semaphore.release();
            }
        }

        return response;
    }

    private boolean refreshToken() {
        try {
            // Runs refreshSession(true) on the io scheduler and blocks this thread until it
            // completes or fails.
            userAccountHandler.refreshSession(true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .blockingAwait();
            return true;
        } catch (Exception exception) {
            // Any error, including an interrupted wait, counts as a failed refresh.
            return false;
        }
    }

    private void logout() {
        // Only the thread that flips the flag shows the login screen; the others return
        // immediately without waiting.
        if (!logoutInProgress.getAndSet(true)) {
            // The emitter completes only when the login screen calls back, so blockingAwait keeps
            // this thread, and the semaphore it holds, occupied until then.
            Completable.create((emitter) -> {
                        Components.get(NavigatorApi.class).showLoginScreen(() -> {
                            logoutInProgress.set(false);
                            emitter.onComplete();
                        }, false);
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new BlockingIgnoringReceiver())
                    .blockingAwait();
        }
    }
}
