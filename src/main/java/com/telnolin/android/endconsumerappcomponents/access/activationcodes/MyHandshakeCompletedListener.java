/*
 * Runs after a TLS handshake completes and reads the session's protocol, cipher suite and peer
 * principal name without keeping any of them.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class MyHandshakeCompletedListener implements
      HandshakeCompletedListener {
   @Override
   public void handshakeCompleted(HandshakeCompletedEvent pEvent) {
      // session details are read but not used
      SSLSession session = pEvent.getSession();
      session.getProtocol();
      session.getCipherSuite();
      // getPeerPrincipal throws SSLPeerUnverifiedException when the peer's identity was not
      // verified, and catching it keeps the callback from failing.
      try {
         session.getPeerPrincipal().getName();
      } catch (SSLPeerUnverifiedException e1) {
         // an unverified peer is ignored here
      }
   }
}
