/*
 * Sends SOAP requests to the activation code server over HTTPS and turns each reply into a payload
 * string or a typed exception. sendSoapRequest posts the UTF-8 request and returns the raw
 * response text. getSoapResponseElement parses that text, finds the named element and reads its
 * first three children by position as return code, message and payload. A non-zero code is mapped
 * by throwExceptionForReturnCode to an ActivationCodeServerException subclass, so callers receive
 * either the payload or an exception. Both public methods are static and share no state.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

import com.telnolin.android.commonappcomponents.TorrilixSSLSocketFactory;
import com.telnolin.android.internal.utils.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class for communication with the TORRILIX activation code server.
 */
public final class ActivationCodeServer
{
    // return codes in case of problem with parameters or connection to server
    private static final int SERVER_RETURN_CODE_WRONG_PARAMETERS = 100;
    private static final int SERVER_RETURN_CODE_CANNOT_CONNECT_TO_DATABASE = 200;

    // return codes concerning activation codes and licenses
    private static final int SERVER_RETURN_CODE_ACTIVATION_CODE_INVALID_OR_EXPIRED = 300;
    private static final int SERVER_RETURN_CODE_LICENSE_FOUND_BUT_EXPIRED = 400;
    private static final int SERVER_RETURN_CODE_NO_LICENSE_FOUND = 420;
    private static final int SERVER_RETURN_CODE_COULD_NOT_CREATE_LICENSE = 450;

    // return codes for external codes and saving licenses
    private static final int SERVER_RETURN_CODE_USED_EXTCODE = 170;
    private static final int SERVER_RETURN_CODE_COULD_NOT_SAVE_LICENSE_IN_DATABASE = 250;

    /**
     * Never returns normally. For example, 420 becomes a wrong-code exception and 400 an expired
     * exception, while an unlisted code such as 999 becomes an internal error whose message is
     * "Unknown return code 999", and the server's own message is dropped.
     */
    private static void throwExceptionForReturnCode(String message, int returnCode) throws ActivationCodeServerException {

        switch (returnCode) {

            case SERVER_RETURN_CODE_WRONG_PARAMETERS:
            case SERVER_RETURN_CODE_NO_LICENSE_FOUND:
            case SERVER_RETURN_CODE_ACTIVATION_CODE_INVALID_OR_EXPIRED:
                throw new ActivationCodeServerWrongCodeException(message);

            case SERVER_RETURN_CODE_CANNOT_CONNECT_TO_DATABASE:
            case SERVER_RETURN_CODE_COULD_NOT_CREATE_LICENSE:
            case SERVER_RETURN_CODE_COULD_NOT_SAVE_LICENSE_IN_DATABASE:
                throw new ActivationCodeServerInternalErrorException(message);

            case SERVER_RETURN_CODE_LICENSE_FOUND_BUT_EXPIRED:
                throw new ActivationCodeServerExpiredException(message);

            case SERVER_RETURN_CODE_USED_EXTCODE:
                throw new ActivationCodeServerExtCodeAlreadyUsed(message);

            default:
                throw new ActivationCodeServerInternalErrorException("Unknown return code " + returnCode);
        }
    }

    public static String sendSoapRequest(String url, String action, String request) throws ActivationCodeServerException {

        String response;
        try {
            URL u = new URL(url);
            HttpsURLConnection httpsConnection = (HttpsURLConnection)u.openConnection();
            // The connection's default SSL socket factory is wrapped in TorrilixSSLSocketFactory
            // before any connection is opened.
            httpsConnection.setSSLSocketFactory(new TorrilixSSLSocketFactory(httpsConnection.getSSLSocketFactory()));
            httpsConnection.setRequestMethod("POST");
            httpsConnection.setRequestProperty("Content-Type", "text/xml");
            httpsConnection.setDoInput(true);
            httpsConnection.setDoOutput(true);

            // Send SOAP Message to SOAP Server
            OutputStream out = httpsConnection.getOutputStream();
            // The request is written as UTF-8, and the writer is closed before the response is
            // read.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(request);
            writer.flush();
            writer.close();
            out.close();

            // read and save the response
            int responseCode = httpsConnection.getResponseCode();
            // A null response message means no valid status line was received, and this is checked
            // before the status code is used.
            if (httpsConnection.getResponseMessage() == null) {
                throw new ActivationCodeServerConnectionException("No status line found in SOAP response");
            } else {
                StringBuilder line = new StringBuilder();

                // Only status 200 has its body read; any other status throws with the status
                // message.
                if (responseCode == 200) {
                    BufferedReader inputStream = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream(), "UTF-8"));
                    String responseLine;
                    while ((responseLine = inputStream.readLine()) != null) {
                        // Every line gets a newline appended, so the result always ends with one,
                        // and CRLF line breaks become plain "\n".
                        line.append(responseLine).append("\n");
                    }
                    response = line.toString();
                    inputStream.close();
                } else {
                    Log.w("Response: " + httpsConnection.getResponseMessage());
                    throw new ActivationCodeServerConnectionException(httpsConnection.getResponseMessage());
                }
            }

            // This line is reached only on success, because every error path leaves through an
            // exception.
            httpsConnection.disconnect();
        } catch (IOException e) {
            Log.w(e.toString());
            // Any IOException, including one from getResponseCode, is reported as a connection
            // exception.
            throw new ActivationCodeServerConnectionException("IOException: " + e.toString());
        }

        return response;
    }

    public static String getSoapResponseElement(String response, String element) throws ActivationCodeServerException {

        String result = "";
        try {
            // remove the empty namespace prefix from the element's tags
            response = response.replace("<:" + element, "<" + element).replace("</:" + element, "</" + element);
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // never load external entities referenced by the response
            documentBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document soapResponse = documentBuilder.parse(new StringBufferInputStream(response));

            // get element
            NodeList responseList = soapResponse.getElementsByTagName(element);
            if(responseList == null) {
                throw new ActivationCodeServerParsingException("no " + element + " element found");
            } else {
                // take element
                Node responseNode = responseList.item(0);
                if (responseNode == null) {
                    throw new ActivationCodeServerParsingException("no " + element + " element found");
                } else {
                    NodeList subElements = responseNode.getChildNodes();
                    // Children are read by position, and any whitespace between tags counts as a
                    // child node, so the code, message and payload must follow each other
                    // directly.
                    if (subElements.getLength() < 3) {
                        throw new ActivationCodeServerParsingException(element + " has less than 3 children");
                    } else {
                        // content of subelements: return code, return message, XML
                        String retCode = subElements.item(0).getTextContent();
                        String retMsg = subElements.item(1).getTextContent();
                        String retXml = subElements.item(2).getTextContent();

                        // turn return code into exception
                        if (!retCode.equals("0")) {
                            Log.w("Return code " + retCode + ": " + retMsg);
                            throwExceptionForReturnCode(retMsg, Integer.parseInt(retCode));
                        } else {
                            // getTextContent returns the payload as plain text, so XML sent
                            // escaped inside the third child comes back as a string that callers
                            // must parse again.
                            result = retXml;
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            Log.w(e.toString());
            throw new ActivationCodeServerParsingException("ParserConfigurationException: " + e.toString());
        } catch (SAXException e) {
            Log.w(e.toString());
            throw new ActivationCodeServerParsingException("SAXException: " + e.toString());
        } catch (IOException e) {
            Log.w(e.toString());
            throw new ActivationCodeServerParsingException("IOException: " + e.toString());
        }

        // Non-empty only on success; every other path has thrown by this point.
        return result;
    }
}
