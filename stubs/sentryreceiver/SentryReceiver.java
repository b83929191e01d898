// Stand-in for the Sentry server: accepts the envelopes the Sentry client posts to
// http://<key>@127.0.0.1:<port>/<project> and keeps their text.
package sentryreceiver;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class SentryReceiver {
    private final HttpServer server;
    private final List<String> envelopes = new ArrayList<>();

    public SentryReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Unlike a Sentry server, any request under /api/ gets 200, whatever its auth key or
        // project.
        server.createContext("/api/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            InputStream in = new ByteArrayInputStream(body);
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (envelopes) {
                envelopes.add(text);
                envelopes.notifyAll();
            }
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** The DSN that points the Sentry client here. */
    public String dsn() {
        return "http://publickey@127.0.0.1:" + server.getAddress().getPort() + "/1";
    }

    /** The first envelope received within the wait that contains the text, or null. */
    public String awaitEnvelope(String text, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        synchronized (envelopes) {
            while (true) {
                for (String envelope : envelopes) {
                    if (envelope.contains(text)) {
                        return envelope;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                envelopes.wait(left);
            }
        }
    }

    public List<String> envelopes() {
        synchronized (envelopes) {
            return new ArrayList<>(envelopes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
