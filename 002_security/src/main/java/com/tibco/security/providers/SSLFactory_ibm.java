/*
 * Supplies SSL servers, clients and engines backed by the IBM JSSE provider, which the static
 * block registers when the class loads. Servers and server socket factories are
 * IbmSSLServerFactory objects set up through configure, and clients and client socket factories
 * are JSSESSLClient objects set up through init. Engines come from the same JsseSSLEngineFactory
 * that the JSSE variant uses. The strength-based overloads configure with null cipher lists and
 * trace streams, then pass the strength's ordinal to setDisabledCiphers. The five static
 * cipher-suite arrays are each built once from CipherSuiteIds with unlmtd and a different second
 * argument.
 */
package com.tibco.security.providers;

import com.ibm.jsse.IBMJSSEProvider;
import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.ssl.A.CipherSuiteIds;
import com.tibco.security.ssl.B.JSSESSLClient;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.SSLServer;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.PrintStream;
import java.net.Socket;
import java.security.Security;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLFactory_ibm extends SSLFactory {
	static{
		// addProvider appends at the lowest preference and does nothing if a provider with that
		// name is already installed. Static initializers run in textual order, so this runs before
		// the cipher-suite arrays below are built.
		Security.addProvider(new IBMJSSEProvider());
	}
	
    /**
     * Callers of getSupportedCipherSuites receive this array instance directly, not a copy.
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
    	// One IbmSSLServerFactory type backs both createSSLServer and
    	// createSSLServerSocketFactory.
    	com.tibco.security.ssl.B.IbmSSLServerFactory server = new com.tibco.security.ssl.B.IbmSSLServerFactory();
    	server.configure(identity, certVerifier,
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
    	com.tibco.security.ssl.B.IbmSSLServerFactory server = new com.tibco.security.ssl.B.IbmSSLServerFactory();
    	server.configure(identity, certVerifier,
                          wantClientAuth, cipherSuites, traceStream);
        return server;
    }

    @Override
    public SSLServerSocketFactory createSSLServerSocketFactory(
    		Identity identity,
    		CertificateVerifier certVerifier,
    		RestrictedCiphers.CipherStrength cipherStrength) throws AXSecurityException
    	{
    	com.tibco.security.ssl.B.IbmSSLServerFactory server = new com.tibco.security.ssl.B.IbmSSLServerFactory();
        // Client authentication is requested exactly when a verifier is supplied; the
        // ordinal-based disabling is applied after configure.
        server.configure(identity, certVerifier,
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
    	// The client type here comes from the B package, not the O0OO client used by the JSSE
    	// variant.
    	JSSESSLClient client = new JSSESSLClient();
    	client.init(identity, certVerifier, cipherSuites, traceStream);
        return client;
    }

    @Override
    public int[] getSupportedCipherSuites()
    {
       // Returns the full argument-0 list, the same array isCipherSuiteSupported searches, so both
       // methods agree for this provider.
       return supportedCipherSuites;
    }

    @Override
    public boolean isCipherSuiteSupported(int cipherSuiteValue) {
        // Linear scan; returns false for any value not in the argument-0 array.
        for (int i = 0; i < supportedCipherSuites.length; i++) {
            if (cipherSuiteValue == supportedCipherSuites[i]) {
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
    	JSSESSLClient client = new JSSESSLClient();
    	client.init(identity, certVerifier, cipherSuites, traceStream);
        return client;
    }

    @Override
    public SSLSocketFactory createSSLClientFactory(Identity identity,
                                                   CertificateVerifier certVerifier,
                                                   RestrictedCiphers.CipherStrength cipherStrength) throws AXSecurityException
    {
    	JSSESSLClient client = new JSSESSLClient();
        // Init runs with no cipher list or trace stream, and the strength's ordinal then selects
        // which ciphers setDisabledCiphers turns off.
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

        // No IBM-specific engine path exists here; this uses the same static factory as the JSSE
        // variant.
        return com.tibco.security.ssl.O0OO.JsseSSLEngineFactory.createSSLEngine(identity,
        	certVerifier, cipherStrength, traceStream);

    }

	@Override
	public SSLInfo getSSLInfo(Socket s) throws AXSecurityException {
		// Delegates to JSSEUtil, as the other SSL factories do.
		return JSSEUtil.getSSLInfo(s);
	}
}
