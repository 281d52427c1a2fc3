/*
 * Builds a client TLS socket factory and HTTPS connection source from an identity, a certificate
 * verifier and a cipher list. init creates one SSLContext and its socket factory. Every
 * createSocket variant delegates to that factory and then passes the socket through
 * configureSocket. createURLConnection routes through createConnection, so the HttpsURLConnection
 * uses this object as its factory. setDisabledCiphers replaces the names held in cipherSuites, and
 * only sockets created afterwards pick them up.
 */
package com.tibco.security.ssl.B;

import com.ibm.net.ssl.www2.protocol.https.Handler;
import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.SSLFactory_ibm;
import com.tibco.security.ssl.A.DebugPrintStreams;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.HostNameVerifier;
import com.tibco.security.ssl.O0OO.HostNameVerifierAdapter;
import com.tibco.security.ssl.O0OO.JsseSSLClient;
import com.tibco.security.ssl.O0OO.IdentityKeyManager;
import com.tibco.security.ssl.O0OO.VerifierTrustManager;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client socket factory over a JSSE "TLS" context. Every socket it creates gets the configured
 * suites and the protocols in JsseSSLClient.CLIENT_PROTOCOLS. init must run first; until then, sslContext and
 * socketFactory are null.
 */
public class JSSESSLClient extends SSLSocketFactory implements SSLClient {
    /**
     * The logger is named by package string, so it follows that package's log level. Only
     * applyCipherRestrictions writes to it.
     */
    private final Logger logger = LoggerFactory.getLogger("com.tibco.security.ssl");

    /**
     * Holds one VerifierTrustManager built in init, which is handed to SSLContext.init.
     */
    TrustManager[] trustManagers;
    SSLContext sslContext;
    Identity identity;
    /**
     * This is null until init runs. While it is null, configureSocket leaves the socket's default
     * suites in place.
     */
    String[] cipherSuites = null;
    SSLSocketFactory socketFactory;

    /**
     * Holds the last value given to setDisabledCiphers. init overwrites cipherSuites, so calling
     * init after setDisabledCiphers drops the restriction while this field keeps its old value.
     */
    int disabledCiphers;
    /**
     * This is -1 until setMaxSessionCachedLife runs. After that it holds the value the session
     * context reports back, not the raw argument.
     */
    private int maxSessionCachedLife = -1;

    /**
     * The URL must be https, otherwise the cast throws ClassCastException. The caller's verifier
     * is wrapped in HostNameVerifierAdapter for this connection.
     */
    protected HttpURLConnection createConnection(URL url, HostNameVerifier verifier) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

        conn.setSSLSocketFactory(this);
        conn.setHostnameVerifier(new HostNameVerifierAdapter(verifier, conn));
        return conn;
    }

    public void init(Identity identity, CertificateVerifier cv, int[] cipherSuite, PrintStream debugStream) throws AXSecurityException {
        // With no stream given, debug output goes to the SSLClient logger, but only when its debug
        // logging is enabled. Otherwise the stream stays null.
        if (debugStream == null) {
            debugStream = DebugPrintStreams.createDebugStream(SSLClient.class);
        }

        this.identity = identity;
        this.trustManagers = new TrustManager[1];
        this.trustManagers[0] = new VerifierTrustManager(cv, debugStream);
        try {
            // A null identity passes null key managers, which leaves the choice of key managers to
            // the JSSE default.
            javax.net.ssl.KeyManager[] keyManagers = (identity == null) ? null : (new IdentityKeyManager[] { new IdentityKeyManager(identity) });
            this.sslContext = SSLContext.getInstance("TLS");
            this.sslContext.init(keyManagers, this.trustManagers, SecurityVendor.getInstance().getSecureRandom());

            // A null array selects the provider factory's full supported list.
            if (cipherSuite == null) cipherSuite = SSLFactory_ibm.supportedCipherSuites;
            this.cipherSuites = JSSEUtil.convertCiphers(cipherSuite);
            this.socketFactory = this.sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure, such as a bad suite id, is wrapped in AXSecurityException. identity and
            // trustManagers are already set when this happens.
            throw new AXSecurityException(e);
        }
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // Every socket method must run after init. Before that, socketFactory is null and the call
        // throws NullPointerException.
        SSLSocket sock = (SSLSocket) socketFactory.createSocket(host, port);
        configureSocket(sock);
        return sock;
    }

    private void configureSocket(SSLSocket sock) {
        if (cipherSuites != null) sock.setEnabledCipherSuites(cipherSuites);
        // Protocols are set on every socket, whether or not a suite list is configured.
        sock.setEnabledProtocols(JsseSSLClient.CLIENT_PROTOCOLS);
    }

    @Override
    public Socket createSocket() throws IOException {
        SSLSocket sock = (SSLSocket) this.socketFactory.createSocket();
        configureSocket(sock);
        return sock;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        SSLSocket sock = (SSLSocket) this.socketFactory.createSocket(address, port);
        configureSocket(sock);
        return sock;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        SSLSocket sock = (SSLSocket) this.socketFactory.createSocket(host, port, localHost, localPort);
        configureSocket(sock);
        return sock;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException  {
        SSLSocket sock = (SSLSocket) this.socketFactory.createSocket(address, port, localAddress, localPort);
        configureSocket(sock);
        return sock;
    }

    @Override
    public Socket createSocket(Socket socket) throws AXSecurityException, IOException  {
        // The host name comes from getHostName on the socket's address, which may involve a
        // reverse lookup. The layered socket closes the underlying one.
        SSLSocket sock = (SSLSocket) this.socketFactory.createSocket(socket, socket.getInetAddress().getHostName(), socket.getPort(), true /*auto close*/);
        configureSocket(sock);
        return sock;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port) throws AXSecurityException, IOException {
        SSLSocket sock = (SSLSocket) this.socketFactory.createSocket(socket, host, port, true /*auto close*/);
        configureSocket(sock);
        return sock;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sock = (SSLSocket) this.socketFactory.createSocket(socket, host, port, autoClose);
        configureSocket(sock);
        return sock;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // These report the underlying factory's lists, not the restricted cipherSuites applied to
        // created sockets.
        return this.socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.socketFactory.getSupportedCipherSuites();
    }

    @Override
    public HttpURLConnection createURLConnection(String host, HostNameVerifier verifier) throws AXSecurityException, IOException {
        // Port -1 makes the URL use the default https port.
        return createURLConnection(host, -1, "/", verifier);
    }

    @Override
    public HttpURLConnection createURLConnection(InetAddress host, HostNameVerifier verifier) throws AXSecurityException, IOException {
        // The address becomes a literal IP string, so the URL host and any hostname check see the
        // numeric form.
        return createURLConnection(host.getHostAddress(), -1, "/", verifier);
    }

    @Override
    public HttpURLConnection createURLConnection(String host, int port, HostNameVerifier verifier) throws AXSecurityException, IOException {
        return createURLConnection(host, port, "/", verifier);
    }

    @Override
    public HttpURLConnection createURLConnection(InetAddress host, int port, HostNameVerifier verifier) throws AXSecurityException, IOException {
        return createURLConnection(host.getHostAddress(), port, "/", verifier);
    }

    @Override
    public HttpURLConnection createURLConnection(String host, int port, String url, HostNameVerifier verifier) throws AXSecurityException, IOException {
        char SLASH = '/';
        // A null path becomes "/", and a path without a leading slash gets one, so "api" becomes
        // "/api" and "" becomes "/".
        if (url == null) {
            url = "/";
        } else if (url.isEmpty() || url.charAt(0) != SLASH) {
            url = SLASH + url;
        }
        // A new protocol handler is passed for each URL rather than relying on the handler
        // registered for https.
        return createConnection(new URL("https", host, port, url, new Handler()), verifier);
    }

    @Override
    public void doHandshake(Socket socket, boolean forceHandshake) throws AXSecurityException, IOException {
        if (!(socket instanceof SSLSocket)) throw new AXSecurityException("socket must be a JSSE SSL socket!");
        SSLSocket sslSocket = (SSLSocket) socket;
        // Invalidating first stops the current session from being resumed, so startHandshake
        // negotiates a new one. Without the flag, an existing session may be reused.
        if (forceHandshake) sslSocket.getSession().invalidate();
        sslSocket.startHandshake();
    }

    @Override
    public SSLInfo getSSLInfo(Socket socket) throws AXSecurityException {
        return JSSEUtil.getSSLInfo(socket);
    }

    @Override
    public void setAllowedProtocolVersions(int min, int max) throws AXSecurityException {
        // This always throws, because protocols are fixed per socket in configureSocket.
        throw new UnsupportedOperationException("Use method setEnabledProtocols of SSLSocket instead");
    }

    @Override
    public int[] getAllowedProtocolVersions() throws AXSecurityException {
        // Only the context's protocol name sets the lower bound, and the upper bound is always
        // 0x304. For the "TLS" context built in init, the result is {0x301, 0x304}.
        String protoString = this.sslContext.getProtocol();

        int protocolVersion;
        if ("SSL".equals(protoString)) {
            protocolVersion = 0x300;
        } else if ("TLS".equals(protoString)) {
            protocolVersion = 0x301;
        } else if ("TLSv1".equals(protoString)) {
            protocolVersion = 0x301;
        } else if ("TLSv11".equals(protoString)) {
            protocolVersion = 0x302;
        } else if ("TLSv12".equals(protoString)) {
            protocolVersion = 0x303;
        } else if ("TLSv13".equals(protoString)) {
            protocolVersion = 0x304;
        } else {
            throw new AXSecurityException("unknown protocol version " + protoString);
        }

        //based on the protocol version, return the min/max versions
        return new int[] { protocolVersion, 0x304 };
    }

    @Override
    public void setMaxSessionCachedLife(int seconds) {
        // This requires init. The context decides the stored value, so the field records what it
        // reports; for example, 0 is the JSSE value meaning no time limit.
        SSLSessionContext ctx = this.sslContext.getClientSessionContext();
        ctx.setSessionTimeout(seconds);
        this.maxSessionCachedLife = ctx.getSessionTimeout();
    }

    @Override
    public int getMaxSessionCachedLife() {
        return this.maxSessionCachedLife;
    }

    @Override
    public void setDisabledCiphers(int disabledCiphers) {
        this.disabledCiphers = disabledCiphers;
        // The new level affects only sockets created after this call, and existing sockets keep
        // their suites. The field is set before validation, so an unknown value stays stored even
        // though the call throws.
        applyCipherRestrictions();
    }

    @Override
    public int getDisabledCiphers() {
        return this.disabledCiphers;
    }

    private void applyCipherRestrictions() {
        if (logger.isDebugEnabled()) {
            logger.debug("Restricting ciphers to " + disabledCiphers + ", i.e. "
                    + RestrictedCiphers.CipherStrength.fromOrdinal(disabledCiphers));
        }
        try {
            // Each level maps to a fixed list on the provider factory. Level 0 uses the full
            // supported list, and each higher level uses a list named for a stricter cut-off. Any
            // other value throws and leaves cipherSuites unchanged.
            switch (disabledCiphers) {
            case 0:
                this.cipherSuites = JSSEUtil.convertCiphers(SSLFactory_ibm.supportedCipherSuites);
                break;
            case 1:
                this.cipherSuites = JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithoutExportAndWeaker);
                break;
            case 2:
                this.cipherSuites = JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithoutBelow128Bit);
                break;
            case 3:
                this.cipherSuites = JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithout128BitAndBelow);
                break;
            case 4:
                this.cipherSuites = JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithoutBelow256Bit);
                break;
            default:
                throw new IllegalArgumentException("Unknown option " + disabledCiphers);
            }
        } catch (AXSecurityException e) {
            // A conversion failure is rethrown unchecked because setDisabledCiphers declares no
            // checked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
