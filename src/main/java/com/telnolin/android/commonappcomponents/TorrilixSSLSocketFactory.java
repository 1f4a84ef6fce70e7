package com.telnolin.android.commonappcomponents;

import android.util.Base64;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the socket factory of a connection. While certificate pinning is enabled in
 * {@link CertificatePinningStorage}, a connection to a host of {@link CertificatePinningStorage#hostname}
 * is only kept when a certificate of the server's chain has one of the stored pins
 * ("sha256/" + Base64 of the SHA-256 hash of its public key).
 */
public final class TorrilixSSLSocketFactory extends SSLSocketFactory
{
    private final SSLSocketFactory delegate;

    public TorrilixSSLSocketFactory(SSLSocketFactory delegate)
    {
        this.delegate = delegate;
    }

    private static boolean isPinnedHost(String host)
    {
        // "*.vendor.example" covers every subdomain of vendor.example
        return host != null && host.endsWith(CertificatePinningStorage.hostname.substring(1));
    }

    private static String getPin(Certificate certificate) throws NoSuchAlgorithmException
    {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());

        return "sha256/" + Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    /**
     * Finishes the handshake and closes the socket when no certificate of the chain is pinned.
     */
    private static Socket checkPins(Socket socket, String host) throws IOException
    {
        if (!CertificatePinningStorage.CERTIFICATE_PINNING_ENABLED.get() || !isPinnedHost(host))
        {
            return socket;
        }

        SSLSocket sslSocket = (SSLSocket) socket;

        try
        {
            sslSocket.startHandshake();

            for (Certificate certificate : sslSocket.getSession().getPeerCertificates())
            {
                String pin = getPin(certificate);

                if (pin.equals(CertificatePinningStorage.LEAF_CERTIFICATE.get())
                        || pin.equals(CertificatePinningStorage.INTERMEDIATE_CERTIFICATE.get())
                        || pin.equals(CertificatePinningStorage.ROOT_CERTIFICATE.get())
                        || pin.equals(CertificatePinningStorage.INITIAL_LEAF_CERTIFICATE.get())
                        || pin.equals(CertificatePinningStorage.INITIAL_INTERMEDIATE_CERTIFICATE.get())
                        || pin.equals(CertificatePinningStorage.INITIAL_ROOT_CERTIFICATE.get()))
                {
                    return socket;
                }
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IOException(e);
        }
        catch (IOException e)
        {
            socket.close();
            throw e;
        }

        socket.close();

        throw new SSLPeerUnverifiedException("No pinned certificate for " + host);
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        return checkPins(delegate.createSocket(socket, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return checkPins(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return checkPins(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return checkPins(delegate.createSocket(host, port), host.getHostName());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return checkPins(delegate.createSocket(address, port, localAddress, localPort), address.getHostName());
    }
}
