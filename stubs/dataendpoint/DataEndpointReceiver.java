// Stand-in for the SDK's results backend (the tasks' data endpoints): accepts the upload bodies
// posted to http://127.0.0.1:<port>/<path> and keeps each with the path it was posted to.
package dataendpoint;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DataEndpointReceiver {
    private final HttpServer server;
    private final List<String[]> received = new ArrayList<>();

    public DataEndpointReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (received) {
                received.add(new String[] {exchange.getRequestURI().getPath(), body});
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The endpoint URL for a path, e.g. url("/results"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The bodies received so far, each as {path, body}, in the order they came. */
    public List<String[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
