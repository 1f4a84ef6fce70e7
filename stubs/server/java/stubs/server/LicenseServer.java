// Replacement of the vendor's activation-code server
// (https://scripts.vendor.example/cgi-bin/mobilesecuritylicense.cgi), on StubHttpsServer. It reads
// the SOAP request that TorrilixLicenseAquirer sends (getFull with an activation code, getDemo for a
// trial, getExisting to restore a licence) and refuses every one: it answers in the form that
// ActivationCodeServer.getSoapResponseElement parses, an element <operation>Return holding a return
// code, a message and an empty licence. It never grants a licence.
//   getFull:     100 (wrong parameters) without a code of 16 digits and capital letters, else 300
//                (activation code invalid or expired: this server knows no code)
//   getDemo:     100 without an e-mail address, else 450 (could not create licence)
//   getExisting: 100 without an e-mail address, else 420 (no licence found)
// Any other request gets HTTP 400.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LicenseServer {
    public static final String HOST = "scripts.vendor.example";
    public static final String PATH = "/cgi-bin/mobilesecuritylicense.cgi";
    private static final String NAMESPACE = "https://scripts.vendor.example/mobilesecuritylicense";

    private LicenseServer() {
    }

    /** Registers the handler; StubHttpsServer.start() serves it. */
    public static void register() {
        StubHttpsServer.register(HOST, PATH, LicenseServer::handle);
    }

    public static void unregister() {
        StubHttpsServer.unregister(HOST, PATH);
    }

    public static void handle(HttpExchange exchange) throws IOException {
        final Element operation;
        try (InputStream in = exchange.getRequestBody()) {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            operation = findOperation(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            StubHttpsServer.respond(exchange, 400, "request is no SOAP message".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (operation == null) {
            StubHttpsServer.respond(exchange, 400, "unknown operation".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String name = operation.getLocalName();
        final int code;
        final String message;
        if (name.equals("getFull") && !text(operation, "code").matches("[0-9A-Z]{16}")) {
            code = 100;
            message = "Wrong parameters: no valid activation code";
        } else if (name.equals("getFull")) {
            code = 300;
            message = "Activation code invalid or expired";
        } else if (text(operation, "email").isEmpty()) {
            code = 100;
            message = "Wrong parameters: no e-mail address";
        } else if (name.equals("getDemo")) {
            code = 450;
            message = "Could not create license";
        } else {
            code = 420;
            message = "No license found";
        }
        // no white space between the children: the client reads them by position
        final String response = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<mob:" + name + "Response xmlns:mob=\"" + NAMESPACE + "\">"
                + "<" + name + "Return><returnCode>" + code + "</returnCode><returnMessage>" + message
                + "</returnMessage><license></license></" + name + "Return>"
                + "</mob:" + name + "Response></soapenv:Body></soapenv:Envelope>";
        StubHttpsServer.respond(exchange, 200, response.getBytes(StandardCharsets.UTF_8));
    }

    /** The getFull, getDemo or getExisting element of the request's body, or null. */
    private static Element findOperation(Element envelope) {
        final NodeList operations = envelope.getElementsByTagNameNS(NAMESPACE, "*");
        for (int i = 0; i < operations.getLength(); i++) {
            final Element operation = (Element) operations.item(i);
            if (operation.getLocalName().matches("getFull|getDemo|getExisting")) {
                return operation;
            }
        }
        return null;
    }

    /** The trimmed text of the operation's child element, "" when it is missing. */
    private static String text(Element operation, String child) {
        final NodeList children = operation.getElementsByTagName(child);
        final Node node = children.getLength() == 0 ? null : children.item(0);
        return node == null ? "" : node.getTextContent().trim();
    }
}
