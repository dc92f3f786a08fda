package tv.caldelio.threeready.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.healthCheck.HealthCheckHandler;
import tv.caldelio.threeready.api.healthCheck.model.HealthCheckResponse;
import tv.caldelio.threeready.data.elisa.config.model.RoutesElisa;
import tv.caldelio.threeready.data.elisa.health_check.HealthCheckProxyElisa;
import tv.caldelio.threeready.data.elisa.helper.FileUtils;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;

/**
 * The health checks call the URLs of the configured routes: a host answering 2xx is available, one
 * answering an error is not, and the error dialogs get its HTTP code.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckHandlerImplTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/backend", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/konto", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();

        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Components.registerInstance(new RetrofitAdapterElisa(RuntimeEnvironment.getApplication()));
        Components.registerInstance(FileUtils.getGson().fromJson(
                "{\"HealthCheck\":{\"backend\":\"" + base + "/backend\",\"konto\":\"" + base + "/konto\"}}",
                RoutesElisa.class));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void hostAnsweringAnErrorIsReportedUnavailableWithItsCode() {
        HealthCheckHandler handler = new HealthCheckHandlerImpl(new HealthCheckProxyElisa());

        HealthCheckResponse backend = handler.checkBackend().blockingGet();
        assertTrue(backend.isSuccessful());
        assertEquals(204, backend.getErrorCode());

        HealthCheckResponse konto = handler.checkKonto().blockingFirst();
        assertFalse(konto.isSuccessful());
        assertEquals(503, konto.getErrorCode());
    }
}
