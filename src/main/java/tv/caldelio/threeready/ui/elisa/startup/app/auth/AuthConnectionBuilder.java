/*
 * One shared ConnectionBuilder for AppAuth that decides, for each URI, whether to open a raw
 * HttpURLConnection or to defer to AppAuth's default builder.
 */
package tv.caldelio.threeready.ui.elisa.startup.app.auth;

import android.net.Uri;

import androidx.annotation.NonNull;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Opens AppAuth's connections: https through AppAuth's default builder, and plain http only to this
 * machine's loopback address, where a local sign-in service may run.
 */
public final class AuthConnectionBuilder implements ConnectionBuilder {
    public static final AuthConnectionBuilder INSTANCE = new AuthConnectionBuilder();

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private AuthConnectionBuilder() {
    }

    @NonNull
    @Override
    public HttpURLConnection openConnection(@NonNull Uri uri) throws IOException {
        if ("http".equals(uri.getScheme()) && InetAddress.getByName(uri.getHost()).isLoopbackAddress()) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Redirects are not followed, so a loopback endpoint cannot pass the request on to
            // another host.
            connection.setInstanceFollowRedirects(false);
            return connection;
        }
        // Everything else, including http to any other host, goes to the default builder, which
        // accepts https only.
        return DefaultConnectionBuilder.INSTANCE.openConnection(uri);
    }
}
