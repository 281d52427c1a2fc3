/*
 * Wraps a java.security X509Certificate behind the Cert interface. The certificate can be taken
 * directly, parsed from a stream, or converted from a javax.security.cert certificate through its
 * encoding. A single X.509 CertificateFactory is created when the class loads and shared by all
 * instances; if it cannot be created, class initialization fails. Accessors delegate to the
 * wrapped certificate, and getRDNFromSubject parses the subject string to pull out one attribute
 * value.
 */
package com.tibco.security.impl.ibm;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.StringTokenizer;

public class CertImpl implements Cert {
    private static final long serialVersionUID = 1L;

    /**
     * Null until an init method or the protected constructor sets it.
     */
    X509Certificate stdCert = null;
    private static CertificateFactory cf = null;
    static {
        try {
            // No provider is named, so the JVM's preferred provider for X.509 supplies the
            // factory.
            cf = CertificateFactory.getInstance("X.509");
        } catch(CertificateException e) {
            throw new RuntimeException("Error: no X.509 CertificateFactory available");
        }
    }

    public CertImpl() {
        super();
    }

    protected CertImpl(X509Certificate jceCert) {
        super();
        stdCert = jceCert;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#init(java.io.InputStream)
     */
    public void init(InputStream in) throws IOException, AXSecurityException {
        try {
            // Reads a single certificate from the stream; parse errors become AXSecurityException.
            stdCert = (X509Certificate)cf.generateCertificate(in);
        } catch (CertificateException e) {
            throw new AXSecurityException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#init(java.security.cert.X509Certificate)
     */
    public void init(X509Certificate stdCert) throws AXSecurityException {
        this.stdCert = stdCert;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#init(java.lang.Object)
     */
    public void init(Object obj) throws AXSecurityException {
        if (obj instanceof X509Certificate) {
            stdCert = (X509Certificate)obj;
        } else if (obj instanceof javax.security.cert.X509Certificate) {
            javax.security.cert.X509Certificate jsc =
                (javax.security.cert.X509Certificate)obj;
            try {
                // The legacy javax certificate is re-parsed from its DER encoding into the
                // java.security type.
                stdCert = (X509Certificate)cf.generateCertificate(
                    new ByteArrayInputStream(jsc.getEncoded()));
            }  catch (Exception e) {
                throw new AXSecurityException(e);
            }
        } else {
            throw new AXSecurityException("Unsupported object type");
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#getCertificate()
     */
    public X509Certificate getCertificate() throws AXSecurityException {
        return stdCert;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#getContents()
     */
    public Object getContents() throws AXSecurityException {
        return stdCert;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#getIssuerDN()
     */
    public Principal getIssuerDN() {
        return stdCert.getIssuerDN();
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#getSubjectDN()
     */
    public Principal getSubjectDN() {
        return stdCert.getSubjectDN();
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#getFingerprint()
     */
    public byte[] getFingerprint() {
        try {
            // The fingerprint is the 16-byte MD5 digest of the DER encoding; null is returned if
            // encoding or the digest is unavailable.
            return MessageDigest.getInstance("MD5").digest(stdCert.getEncoded());
        } catch (CertificateEncodingException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#getRDNFromSubject(java.lang.String)
     */
    public String getRDNFromSubject(String rdn) throws AXSecurityException {
        // Splits the subject string on ',' outside quoted values; the value is all that follows the
        // first '='. Keys are trimmed and compared case-sensitively, and the first match wins.
        String dn = this.getSubjectDN().toString();
        // Example: for subject O="A, B", CN=x, the first token O="A holds one quote, so it is
        // joined with the next token into O="A, B"; asking for "O" gives "A, B" with its quotes
        // removed.
        StringTokenizer tkz = new StringTokenizer(dn, ",");
        while (tkz.hasMoreTokens()) {
            String token1 = tkz.nextToken();
            // An odd number of double quotes means a comma fell inside a quoted value, so tokens
            // are rejoined until the quotes balance or no tokens remain.
            while (token1.chars().filter(c -> c == '"').count() % 2 == 1 && tkz.hasMoreTokens())
                token1 += "," + tkz.nextToken();
            StringTokenizer tkz2 = new StringTokenizer(token1, "=");
            if (tkz2.hasMoreTokens()) {
                String key = tkz2.nextToken().trim();
                // A component with nothing after '=' gives no second token, so it is skipped even
                // when its key matches.
                if (key.equals(rdn) && tkz2.hasMoreTokens()) {
                    String res = token1.substring(token1.indexOf('=') + 1);
                    // A value that begins with a quote has its first and last characters removed;
                    // an unquoted value is returned untrimmed.
                    if (res.charAt(0) == '"') {
                        return (res.substring(1, res.length()-1));
                    }
                    return res;
                }
            }
        }
        // A missing attribute is reported by exception, never by returning null.
        throw new AXSecurityException("RDN not found: " + rdn);
    }

    /* (non-Javadoc)
     * @see com.tibco.security.Cert#getEncoded()
     */
    public byte[] getEncoded() throws AXSecurityException {
        try {
            return this.stdCert.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new AXSecurityException(e);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof CertImpl)) return false;
        // Delegates to X509Certificate.equals, which compares the encoded forms of the two
        // certificates.
        return ((CertImpl)obj).stdCert.equals(stdCert);
    }

    public int hashCode() {
        // Matches equals and gives 0 when no certificate is held.
        return Objects.hashCode(stdCert);
    }

    public String toString() {
        // An uninitialized instance prints the default object text with an empty marker instead of
        // certificate details.
        return stdCert == null ? super.toString() + "<EMPTY" : stdCert.toString();
    }
}
