// Replacement of the vendor's Privacy Control update server
// (https://updates.vendor.example/cgi-bin/androidprivacycontrol.pl), on StubHttpsServer: every
// request gets the permission weights, thresholds and timestamp kept in
// stubs/server/data/privacycontrol/weights.json, in the JSON form that TorrilixPrivacyControlUpdater
// reads through JSONConverter ("weights": {permission: weight}, "thresh_low", "thres_high",
// "timestamp"). The file is read on each request, so an edit is served at once.
package stubs.server;

import java.io.File;
import java.nio.file.Files;

public final class PrivacyControlServer {
    public static final String HOST = "updates.vendor.example";
    public static final String PATH = "/cgi-bin/androidprivacycontrol.pl";

    private PrivacyControlServer() {
    }

    /** Serves the weights file of the data folder (-Dstub.server.data, default stubs/server/data). */
    public static void start() throws Exception {
        start(new File(System.getProperty("stub.server.data", "stubs/server/data"), "privacycontrol/weights.json"));
    }

    public static void start(final File weights) throws Exception {
        StubHttpsServer.start();
        StubHttpsServer.register(HOST, PATH,
                exchange -> StubHttpsServer.respond(exchange, 200, Files.readAllBytes(weights.toPath())));
    }

    public static void stop() {
        StubHttpsServer.unregister(HOST, PATH);
    }
}
