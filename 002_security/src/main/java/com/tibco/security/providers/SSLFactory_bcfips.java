/*
 * Supplies SSL servers, server socket factories, clients, client socket factories and engines
 * built on BcfipsSSLServerFactory, SSLClientSocketFactory and SSLEngineFactory. The five static
 * cipher-suite arrays are computed once at class load, each from the same CipherSuiteIds call with
 * unlmtd and a different second argument. Most server and client methods come in two forms. One
 * takes an explicit cipher-suite list and trace stream. The other takes a CipherStrength, runs
 * init with null for both, and then passes the strength's ordinal to setDisabledCiphers.
 */
package com.tibco.security.providers;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.ssl.A.CipherSuiteIds;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.Object.BcfipsSSLServerFactory;
import com.tibco.security.ssl.Object.SSLEngineFactory;
import com.tibco.security.ssl.Object.SSLClientSocketFactory;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.SSLServer;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.PrintStream;
import java.net.Socket;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLFactory_bcfips extends SSLFactory {

    /**
     * Callers of getSupportedCipherSuites receive one of these array instances directly, not a
     * copy.
     */
    public static final int[] supportedCipherSuites = CipherSuiteIds.getSupportedCipherSuiteIds(unlmtd, 0);
    public static final int[] cipherSuitesWithoutExportAndWeaker = CipherSuiteIds.getSupportedCipherSuiteIds(unlmtd, 65);
    public static final int[] cipherSuitesWithoutBelow128Bit = CipherSuiteIds.getSupportedCipherSuiteIds(unlmtd, 128);
    public static final int[] cipherSuitesWithout128BitAndBelow = CipherSuiteIds.getSupportedCipherSuiteIds(unlmtd, 129);
	public static final int[] cipherSuitesWithoutBelow256Bit = CipherSuiteIds.getSupportedCipherSuiteIds(unlmtd, 256);

    @Override
    public SSLServer createSSLServer(Identity identity,
                                     CertificateVerifier certVerifier,
                                     boolean wantClientAuth,
                                     int[] cipherSuites,
                                     PrintStream traceStream) throws AXSecurityException
    {
    	// The same server factory type is returned here and from createSSLServerSocketFactory, so
    	// it serves as both an SSLServer and an SSLServerSocketFactory.
    	BcfipsSSLServerFactory server = new BcfipsSSLServerFactory();
    	server.init(identity, certVerifier,
                          wantClientAuth, cipherSuites, traceStream);
        return server;
    }

    @Override
    public SSLServerSocketFactory createSSLServerSocketFactory(
    		Identity identity,
    		CertificateVerifier certVerifier,
    		boolean wantClientAuth,
    		int[] cipherSuites,
    		PrintStream traceStream) throws AXSecurityException
    {
    	BcfipsSSLServerFactory server = new BcfipsSSLServerFactory();
    	server.init(identity, certVerifier,
                          wantClientAuth, cipherSuites, traceStream);
        return server;
    }

    @Override
    public SSLServerSocketFactory createSSLServerSocketFactory(
    		Identity identity,
    		CertificateVerifier certVerifier,
    		RestrictedCiphers.CipherStrength cipherStrength) throws AXSecurityException
    	{
    	// Client authentication is requested exactly when a verifier is supplied. The cipher list
    	// and trace stream are null, and cipher disabling is applied after init.
    	BcfipsSSLServerFactory server = new BcfipsSSLServerFactory();
        server.init(identity, certVerifier,
        		certVerifier != null, null, null);
        server.setDisabledCiphers(cipherStrength.ordinal());
        return server;
    }

    @Override
    public SSLClient createSSLClient(Identity identity,
                                     CertificateVerifier certVerifier,
                                     int[] cipherSuites,
                                     PrintStream traceStream)
            throws AXSecurityException
    {
    	SSLClientSocketFactory client = new SSLClientSocketFactory();
    	client.init(identity, certVerifier, cipherSuites, traceStream);
        return client;
    }

    /**
     * Returns the array built with argument 128, which differs from the argument-0 array that
     * isCipherSuiteSupported searches.
     */
    @Override
    public int[] getSupportedCipherSuites()
    {
        // only ciphersuites of at least 128 bits
       return cipherSuitesWithoutBelow128Bit;
    }

    /**
     * Linear search of the argument-0 array rather than the one getSupportedCipherSuites returns,
     * so a suite can be accepted here without being listed there.
     */
    @Override
    public boolean isCipherSuiteSupported(int cipherSuiteValue)
    {
        for (int i = 0; i < SSLFactory_bcfips.supportedCipherSuites.length; i++) {
            if (cipherSuiteValue == SSLFactory_bcfips.supportedCipherSuites[i]) {
                return true;
            }

        }

        return false;
    }


    @Override
    public SSLSocketFactory createSSLClientFactory(Identity identity,
                                                   CertificateVerifier certVerifier,
                                                   int[] cipherSuites, PrintStream
                                                   traceStream) throws AXSecurityException {
    	SSLClientSocketFactory client = new SSLClientSocketFactory();
    	client.init(identity, certVerifier, cipherSuites, traceStream);
        return client;
    }

    @Override
    public SSLSocketFactory createSSLClientFactory(Identity identity,
                                                   CertificateVerifier certVerifier,
                                                   RestrictedCiphers.CipherStrength cipherStrength) throws AXSecurityException
    {
    	// Init runs with no cipher list or trace stream; the strength's ordinal then drives
    	// setDisabledCiphers on the same client object.
    	SSLClientSocketFactory client = new SSLClientSocketFactory();
        client.init(identity, certVerifier, null, null);
        client.setDisabledCiphers(cipherStrength.ordinal());
        return client;
    }

    @Override
	public SSLEngine createSSLEngine(Identity identity,
									 CertificateVerifier certVerifier,
									 RestrictedCiphers.CipherStrength cipherStrength,
									 PrintStream traceStream) throws AXSecurityException
    {

        // Unlike the socket paths, no factory object is created here; the engine comes from one
        // static call.
        return SSLEngineFactory.createSSLEngine(identity,
        	certVerifier, cipherStrength, traceStream);

    }

	@Override
	public SSLInfo getSSLInfo(Socket s) throws AXSecurityException {
		// Delegates to JSSEUtil, the same helper the other SSL factories use.
		return JSSEUtil.getSSLInfo(s);
	}
}
