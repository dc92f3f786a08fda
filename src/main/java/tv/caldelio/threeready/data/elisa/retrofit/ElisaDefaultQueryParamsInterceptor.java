package tv.caldelio.threeready.data.elisa.retrofit;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;

/**
 * Interceptor class that adds extra query parameters to all http calls
 * (session id, language, output format and cpe id) and a default user agent.
 */
public class ElisaDefaultQueryParamsInterceptor implements Interceptor {

    private static final String SESSION_ID = "sessionId";
    private static final String CPE_ID = "cpeId";
    private static final String LANGUAGE = "language";
    private static final String OUTPUT = "output";
    private static final String JSON = "json";

    private static final String USER_AGENT = "User-Agent";
    private static final String ELISA_USER_AGENT = "ElisaDASH";

    public static final String SKIP_CPE = "skip-cpe: true";
    private static final String SKIP_CPE_KEY = "skip-cpe";

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

        // Both lookups block the calling network thread until the session and cpe id are
        // available.
        UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);
        String sessionId = userAccountHandler.getSession().blockingGet().getSessionId();
        String cpeId = Components.get(SharedPreferencesHandler.class).getCpeId().blockingGet();

        String language = LocaleUtils.getApplicationLanguage();

        Request request = chain.request();
        // setQueryParameter replaces any existing value, so callers cannot override these three
        // parameters.
        HttpUrl.Builder newUrlBuilder = request.url()
                .newBuilder()
                .setQueryParameter(SESSION_ID, sessionId) // Add the current session id.
                .setQueryParameter(LANGUAGE, language) // Update language
                .setQueryParameter(OUTPUT, JSON); // Force output json


        // By default, inject cpe id
        // unless it is explicitly required to skip the injection
        if (request.headers().get(SKIP_CPE_KEY) == null
                && !StringUtils.isBlank(cpeId)) {
            newUrlBuilder.setQueryParameter(CPE_ID, cpeId); // Add authenticated cpeId.
        }

        Request.Builder newRequestBuilder = request.newBuilder().url(newUrlBuilder.build());
        // Keeps a caller-supplied user agent and only adds the default when none is set.
        if (request.headers().get(USER_AGENT) == null) {
            newRequestBuilder.header(USER_AGENT, ELISA_USER_AGENT);
        }

        return chain.proceed(newRequestBuilder.build());
    }
}
