// Replacement of the vendor's update servers (registered with StubHttpsServer):
// - https://updates.vendor.example/cgi-bin/<product>.pl (GET with URL parameters from the updaters,
//   POST from UpdateCertificateFingerprintTask): the main update file stubs/server/data/updates/mainfile.txt
//   (<url> and <up> areas read by MainFileParser*) followed by two <extinfo> areas with the pins
//   ("sha256/" + Base64 of the SHA-256 of the public key) of this server's own certificate chain;
// - https://updates.vendor.example/cgi-bin/full/<file> and .../cgi-bin/diff/<file>: the database, engine
//   and anti-spam engine files and their diffs, from stubs/server/data/updates/<file>;
// - https://updates.example/api/app/<product> (POST from CheckAppVersionTask): stubs/server/data/updates/app.json.
// /cgi-bin/androidprivacycontrol.pl is the privacy-control replacement's (a longer path prefix wins).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Base64;

public final class UpdateServer {
    private static final Path DATA = Paths.get(System.getProperty("stub.server.updates", "stubs/server/data/updates"));

    private UpdateServer() {
    }

    /** Registers the handlers; StubHttpsServer.start() serves them. */
    public static void register() {
        StubHttpsServer.register("updates.vendor.example", "/cgi-bin/", UpdateServer::handleUpdates);
        StubHttpsServer.register("updates.example", "/api/app/", exchange -> respondWithFile(exchange, DATA.resolve("app.json")));
    }

    public static void unregister() {
        StubHttpsServer.unregister("updates.vendor.example", "/cgi-bin/");
        StubHttpsServer.unregister("updates.example", "/api/app/");
    }

    private static void handleUpdates(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.matches("/cgi-bin/[^/]+\\.pl")) {
            final String mainFile = new String(Files.readAllBytes(DATA.resolve("mainfile.txt")), StandardCharsets.UTF_8);
            StubHttpsServer.respond(exchange, 200, (mainFile + getPins()).getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/cgi-bin/(full|diff)/[^/]+")) {
            respondWithFile(exchange, DATA.resolve(name));
        } else {
            StubHttpsServer.respond(exchange, 404, new byte[0]);
        }
    }

    private static void respondWithFile(HttpExchange exchange, Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            StubHttpsServer.respond(exchange, 200, Files.readAllBytes(file));
        } else {
            StubHttpsServer.respond(exchange, 404, new byte[0]);
        }
    }

    /** The pins of the leaf and of its issuer (the leaf itself when it is self-signed). */
    private static String getPins() throws IOException {
        try {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore", "target/stub-server.p12"))) {
                keyStore.load(in, "changeit".toCharArray());
            }
            final Certificate[] chain = keyStore.getCertificateChain(keyStore.aliases().nextElement());
            return "<extinfo>\nleafservercertificate " + getPin(chain[0]) + "\n</extinfo>\n"
                    + "<extinfo>\nintermediateservercertificate " + getPin(chain[chain.length > 1 ? 1 : 0]) + "\n</extinfo>\n";
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String getPin(Certificate certificate) throws Exception {
        return "sha256/" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded()));
    }
}
