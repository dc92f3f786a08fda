package tv.caldelio.threeready;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import backend.BackendServer;

/** Runs the backend replacement on the tests' loopback port (system property backend.port) for one test. */
public class BackendRule extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        server = BackendServer.start(Integer.getInteger("backend.port"));
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    public HttpServer server() {
        return server;
    }
}
