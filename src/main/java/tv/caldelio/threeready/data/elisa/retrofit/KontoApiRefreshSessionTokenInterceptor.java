/*
 * Sends each request unchanged. On a 401 for a request that carried an Authorization header, it
 * runs at most one token recovery and then retries once with the token the auth session now holds.
 * A static semaphore serialises this across all instances. Only a request that still holds the
 * session's current token opens the login screen; requests rejected with an older token just
 * retry. No recovery happens while the sign-in fragment is the shown content.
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

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;
import tv.caldelio.threeready.api.generic.model.NavigatorApi;

/**
 * Interceptor to refresh the elisa auth token.
 */
public class KontoApiRefreshSessionTokenInterceptor implements Interceptor {
    public static final String AUTHORIZATION = "Authorization";

    public static final String BEARER = "Bearer ";

    public static final String ELISA_LOGIN_FRAGMENT = "tv.caldelio.threeready.ui.elisa.startup.fragment.ElisaSignInFragment";

    /**
     * Shared by all instances and holding one permit, so only one thread at a time compares and
     * recovers the token.
     */
    private static final Semaphore semaphore =new Semaphore(1);
    /**
     * Set while the login screen is being shown so that repeated triggers do not open it again. It
     * is cleared by the screen's completion callback.
     */
    private static final AtomicBoolean logoutInProgress = new AtomicBoolean(false);

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String token = null;
        Request.Builder newRequestBuilder = request.newBuilder();
        if (request.headers().get(AUTHORIZATION) != null) {
            // The header value with "Bearer " removed; for example, "Bearer abc" gives "abc".
            // replace removes every occurrence.
            token = request.headers().get(AUTHORIZATION).replace(BEARER, "");
        }

        Request newRequest = newRequestBuilder.build();
        Response response = chain.proceed(newRequest);

        // Compares the current content fragment's name with the sign-in fragment, so a 401
        // received during sign-in is returned as it is.
        boolean onLoginScreen = ELISA_LOGIN_FRAGMENT.equals(Components.get(NavigatorApi.class).getContentFragmentName());

        // Requests without an Authorization header are never retried.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && token != null && !onLoginScreen) {

            try {
                semaphore.acquire();

                String oldToken = null;
                try {
                    oldToken = Components.get(ElisaAuthSession.class).getToken();
                } catch (Exception exception) {
                }

                // Recovery runs only if the session still holds the rejected token. If another
                // thread already replaced it, this request goes straight to the retry.
                if (oldToken != null && oldToken.equals(token)) {
                    refreshToken();
                }

                String newToken = null;
                try {
                    newToken = Components.get(ElisaAuthSession.class).getToken();
                } catch (Exception exception) {
                }

                // When no token can be read, the original 401 response is returned.
                if (newToken != null) {
                    Request newAuthRequest = newRequest.newBuilder()
                            .header(AUTHORIZATION, BEARER + newToken) // Update authorization
                            .build();
                    // The rejected response is closed before the retry so that its connection is
                    // released.
                    response.close();
                    return chain.proceed(newAuthRequest);
                }
            } catch (IOException ioException) {
                // I/O failures from the retry propagate; any other exception falls back to
                // returning the 401 response.
                throw ioException;
            } catch (Exception ignored) {
            } finally {
                semaphore.release();
            }
        }

        return response;
    }

    private void refreshToken() {
        // getAndSet lets only the caller that flips the flag from false to true open the login
        // screen; all others return at once.
        if (!logoutInProgress.getAndSet(true)) {
            // The emitter completes only when the login screen calls back, so blockingAwait holds
            // this thread, and the semaphore, until then.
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
