/*
 * Starts a local HTTP server from BackendServer before each test and stops it after each test, as
 * a JUnit rule. Tests read its port through server() and send their own requests through call(),
 * which carries the signed-in user's bearer token. Both server() and call() work only between
 * before() and after().
 */
package tv.caldelio.threeready;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;

/** Runs the backend replacement on the tests' loopback port (system property backend.port) for one test. */
public class BackendRule extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // The port comes from the backend.port system property, and Integer.getInteger gives null
        // when that property is unset.
        server = BackendServer.start(Integer.getInteger("backend.port"));
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    public HttpServer server() {
        return server;
    }

    /** A backend answer: its status code and body. */
    public static final class Answer {
        public final int code;
        public final String body;

        Answer(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** Sends a request to the backend as the signed-in user (for a test's own setup and checks). */
    public Answer call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + server.getAddress().getPort() + path).openConnection();
        connection.setRequestMethod(method);
        // The token is read from the session component on each call, so a request uses any token
        // refreshed during the test.
        connection.setRequestProperty("Authorization", "Bearer " + Components.get(ElisaAuthSession.class).getToken());
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream at status 400 and above, so those bodies
        // are read from the error stream instead. The error stream may be null, and a null stream
        // gives an empty body.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new Answer(code, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
