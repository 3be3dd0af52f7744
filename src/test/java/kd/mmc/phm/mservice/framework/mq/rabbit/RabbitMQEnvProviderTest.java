/*
 * clearUnRelatedQueues against a small loopback HTTP server that plays the RabbitMQ management
 * API, and getInst with a setting missing.
 */
package kd.mmc.phm.mservice.framework.mq.rabbit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import kd.bos.exception.KDBizException;
import kd.bos.mq.rabbit.ChannelFactory;

class RabbitMQEnvProviderTest {
    /**
     * Queues named with this prefix plus a node suffix are what clearUnRelatedQueues considers;
     * other.queue is listed too and must be left alone.
     */
    private static final String QUEUE = "mmc.kd.mmc.phm.phm_ctrl_queue";

    @BeforeEach
    void forgetSettings() throws ReflectiveOperationException {
        // INST caches the provider statically, so it is cleared before each test; otherwise
        // getInst would return an instance built from an earlier test's settings.
        java.lang.reflect.Field inst = RabbitMQEnvProvider.class.getDeclaredField("INST");
        inst.setAccessible(true);
        inst.set(null, null);
    }

    @Test
    void deletesTheQueuesThatPassTheSkipTest() throws Exception {
        List<String> requests = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every GET gets the same single page (page_count 1) listing four queues, and every DELETE
        // gets 204 with no body (-1); each request's method and raw path is recorded for the final
        // check.
        server.createContext("/api/queues/", exchange -> {
            byte[] body = ("{\"page_count\":1,\"items\":[{\"name\":\"" + QUEUE + "\",\"consumers\":1},"
                    + "{\"name\":\"" + QUEUE + ".node2\",\"consumers\":1},{\"name\":\"" + QUEUE + ".node3\",\"consumers\":0},"
                    + "{\"name\":\"other.queue\",\"consumers\":1}]}").getBytes(StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
            if ("DELETE".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        try {
            // The configured port is the server's port minus 10000; the expected requests show
            // that the provider reaches the management API 10000 ports above it. vhost "/" appears
            // as %2F in the paths.
            System.setProperty(ChannelFactory.getRegionServerKey("mmc"), "host=127.0.0.1\nport="
                    + (server.getAddress().getPort() - 10000) + "\nuser=guest\npassword=guest\nvhost=/");
            RabbitMQEnvProvider.getInst().clearUnRelatedQueues();
        } finally {
            // Stopped in finally so that a failing call does not leave the server bound; the
            // recorded requests are checked afterwards.
            server.stop(0);
        }
        // Exactly one listing call and one delete: of the four queues only QUEUE.node2 goes. The
        // bare QUEUE, QUEUE.node3 (no consumers) and other.queue stay.
        assertEquals(List.of("GET /api/queues/%2F", "DELETE /api/queues/%2F/" + QUEUE + ".node2"), requests);
    }

    @Test
    void getInstWithASettingMissingRaisesAnMQError() {
        // Both user and port are missing, yet the expected message names only user.
        System.setProperty(ChannelFactory.getRegionServerKey("mmc"), "host=127.0.0.1\npassword=guest\nvhost=vh");
        KDBizException e = assertThrows(KDBizException.class, RabbitMQEnvProvider::getInst);
        assertEquals("MQ异常：user can't be empty.", e.getMessage());
        // The failure is not remembered as a usable instance: a second call fails again.
        assertThrows(KDBizException.class, RabbitMQEnvProvider::getInst);
    }
}
