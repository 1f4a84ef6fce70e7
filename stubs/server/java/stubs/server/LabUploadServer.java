// Replacement of the vendor lab's sample web service (registered with StubHttpsServer): takes the
// POST of TorrilixInfectionWebService at https://lab.vendor.example/cgi-bin/infectionupload.pl, the
// zipped sample as body and serial, email, product, category, signature and file as URL parameters.
// It answers 200 when the body is a zip holding an entry named like the "file" parameter, and stores
// the zip with the parameters beside it under target/lab-uploads (-Dstub.server.lab); anything else
// gets 400.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class LabUploadServer {
    public static final String HOST = "lab.vendor.example";
    public static final String PATH = "/cgi-bin/infectionupload.pl";
    public static final Path STORE = Paths.get(System.getProperty("stub.server.lab", "target/lab-uploads"));

    private LabUploadServer() {
    }

    public static void start() throws Exception {
        StubHttpsServer.start();
        StubHttpsServer.register(HOST, PATH, LabUploadServer::handle);
    }

    public static void stop() {
        StubHttpsServer.unregister(HOST, PATH);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> parameters = parseQuery(exchange.getRequestURI().getRawQuery());
        final byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        final String file = parameters.get("file");
        if (!"POST".equals(exchange.getRequestMethod()) || file == null || !holdsEntry(body, file)) {
            StubHttpsServer.respond(exchange, 400, "no zip holding the file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Files.createDirectories(STORE);
        final String name = System.currentTimeMillis() + "-" + file.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(STORE.resolve(name + ".zip"), body);
        final StringBuilder info = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            info.append(parameter.getKey()).append('=').append(parameter.getValue()).append('\n');
        }
        Files.write(STORE.resolve(name + ".txt"), info.toString().getBytes(StandardCharsets.UTF_8));
        StubHttpsServer.respond(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static boolean holdsEntry(byte[] zip, String name) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().equals(name)) {
                    in.readAllBytes();
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String query) {
        final Map<String, String> parameters = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }
}
