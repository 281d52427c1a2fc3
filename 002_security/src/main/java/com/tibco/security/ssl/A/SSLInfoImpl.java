/*
 * Holds the details of one negotiated SSL session behind the SSLInfo getters. Each value is set
 * once in the constructor and returned unchanged.
 */
package com.tibco.security.ssl.A;

import com.tibco.security.Cert;
import com.tibco.security.ssl.SSLInfo;

public class SSLInfoImpl implements SSLInfo {
    private final int cipherSuite;
    private final Cert[] peerCertificateChain;
    private final String sessionId;
    private final int cipherStrength;
    private final String cipherName;
    private final String protocol;

    /**
     * No argument is checked, so a null session id, certificate chain, cipher name or protocol is
     * returned as null.
     */
    public SSLInfoImpl(int cipherSuite, Cert[] certs, String sessionId, int cipherStrength, String cipherName, String protocol) {
        this.cipherSuite = cipherSuite;
        // The array is kept by reference, so a caller that changes it later changes what
        // getPeerCertificateChain returns.
        this.peerCertificateChain = certs;
        this.sessionId = sessionId;
        this.cipherStrength = cipherStrength;
        this.cipherName = cipherName;
        this.protocol = protocol;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.ssl.SSLInfo#getCipherSuite()
     */
    @Override
    public int getCipherSuite() {
        return this.cipherSuite;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.ssl.SSLInfo#getPeerCertificateChain()
     */
    @Override
    public Cert[] getPeerCertificateChain() {
        return this.peerCertificateChain;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.ssl.SSLInfo#getSSLSessionId()
     */
    @Override
    public String getSSLSessionId() {
        return this.sessionId;
    }
    
    /* (non-Javadoc)
     * @see com.tibco.security.ssl.SSLInfo#getCipherStrength()
     */
    @Override
    public int getCipherStrength() {
        return this.cipherStrength;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.ssl.SSLInfo#getCipherName()
     */
    @Override
    public String getCipherName() {
        return cipherName;
    }

    /**
     * Returns the protocol name exactly as passed in, with no mapping to a numeric version.
     */
    @Override
    public String getProtocol() {
        return protocol;
    }
}
