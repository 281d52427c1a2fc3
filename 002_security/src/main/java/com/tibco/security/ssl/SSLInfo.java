package com.tibco.security.ssl;

import com.tibco.security.Cert;

/**
 * Describes an established connection: suite, peer chain, session id, strength, cipher name and
 * protocol.
 */
public interface SSLInfo {
    public int getCipherSuite();

    public Cert[] getPeerCertificateChain();

    public String getSSLSessionId();

    /**
     * Returns the cipher strength.
     */
    public int getCipherStrength();
    
    /**
     * Returns the name of the current cipher suite.
     * 
     * @return the name of the cipher suite
     */
    public String getCipherName();
    
    /**
     * Returns the name of the protocol.
     * 
     * @return the name of the protocol
     */
    public String getProtocol();
}
