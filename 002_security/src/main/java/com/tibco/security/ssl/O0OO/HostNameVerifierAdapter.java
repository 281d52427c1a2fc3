package com.tibco.security.ssl.O0OO;

import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.ssl.HostNameVerifier;

import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Bridges a JSSE hostname check to a HostNameVerifier.
 */
public class HostNameVerifierAdapter implements HostnameVerifier {
    HostNameVerifier verifier = null;
    HttpsURLConnection connection = null;

    /**
     * An adapter from the JSSE HostnameVerifier to the
     * com.tibco.security.ssl.HostNameVerifier.
     *
     * @param verifier   HostNameVerifier to delegate to
     * @param connection https url connection being verified
     */
    public HostNameVerifierAdapter(HostNameVerifier verifier, HttpsURLConnection connection) {
        this.verifier = verifier;
        this.connection = connection;
    }

    /**
     * Verify the hostname
     */
    public boolean verify(String hostname, SSLSession sslSession) {

        // With no connection, every host is rejected.
        if (connection == null)
            return false;

        // Success means verifier.verify returned without throwing. Any exception from reading,
        // converting or verifying the peer certificates yields false.
        if (verifier != null) {
            try {
                // Put the hostname and server certificates into the input parms

                Certificate[] peerCerts = sslSession.getPeerCertificates();
                Cert[] certs = new Cert[peerCerts.length];

                for (int i = 0; i < peerCerts.length; i++) {
                    certs[i] = CertFactory.createCert(peerCerts[i]);
                }

                verifier.verify(certs, null, hostname);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            // Without a custom verifier, the check falls back to the JVM default HTTPS hostname
            // verifier.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    }
}
