// Replacement of the vendor's servers that the code names (update, licence, lab upload and
// app-version servers): one HTTPS server on this machine, port 443, with the certificate made by
// stubs/server/keys.sh. The JVM reaches it under the code's own host names through the hosts file
// stubs/server/hosts (-Djdk.net.hosts.file) and trusts it through -Djavax.net.ssl.trustStore.
// Each replaced service registers a handler for its host and path prefix.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubHttpsServer {
    private static final Map<String, HttpHandler> HANDLERS = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StubHttpsServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        final char[] password = "changeit".toCharArray();
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // the address that the hosts file gives the replaced hosts (all share one)
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("updates.vendor.example"), 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", StubHttpsServer::dispatch);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Serves requests to https://host/pathPrefix... with the handler; replaces an earlier one. */
    public static void register(String host, String pathPrefix, HttpHandler handler) {
        HANDLERS.put(host + pathPrefix, handler);
    }

    public static void unregister(String host, String pathPrefix) {
        HANDLERS.remove(host + pathPrefix);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        final String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        final String path = exchange.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLength = -1;
        for (Map.Entry<String, HttpHandler> entry : HANDLERS.entrySet()) {
            final String key = entry.getKey();
            if ((host + path).startsWith(key) && key.length() > bestLength) {
                best = entry.getValue();
                bestLength = key.length();
            }
        }
        try {
            if (best == null) {
                respond(exchange, 404, "not found".getBytes("UTF-8"));
            } else {
                best.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    /** Sends a whole answer. */
    public static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
