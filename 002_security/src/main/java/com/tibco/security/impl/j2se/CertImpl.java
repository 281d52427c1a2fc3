/*
 * Wraps a java.security X509Certificate and exposes it through the Cert interface. The certificate
 * comes from a constructor, from parsing an encoded stream with one shared X.509
 * CertificateFactory, or from a legacy javax certificate that is re-parsed from its encoding.
 * Accessors delegate to the wrapped certificate, and getFingerprint and getRDNFromSubject derive
 * values from its encoding and from the subject DN string.
 */
package com.tibco.security.impl.j2se;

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

/**
 * J2SE Cert implementation backed by a java.security.cert.X509Certificate.
 */
public class CertImpl implements Cert {

	private static final long serialVersionUID = 1046143072625034831L;
	/**
	 * Null after the no-argument constructor until an init call; most methods dereference it and
	 * fail with NullPointerException while it is null, and only toString checks for it.
	 */
	X509Certificate stdCert = null;
    private static CertificateFactory cf = null;

    /*
     * (non-Javadoc) Creates a X509CertificateFactory object for later instantiation of object.
     */
    static {
        try {
            // Created once when the class loads; if no X.509 factory exists, the exception makes
            // the class fail to initialize.
            cf = CertificateFactory.getInstance("X.509");
        }
        catch (CertificateException certEx) {
            throw new RuntimeException("Error: no X.509 CertificateFactory available");
        }
    }
    public CertImpl() {
    }

    public CertImpl(X509Certificate c) {
        this.stdCert = c;
    }

    /*
     * (non-Javadoc) @see com.tibco.security.Cert#init(java.io.InputStream)
     */
    public void init(InputStream encodedCert) throws IOException, AXSecurityException {
        try {
            // Reads one certificate from the stream, in DER or PEM form; parse errors are wrapped.
            stdCert = (X509Certificate) cf.generateCertificate(encodedCert);
        }
        catch (CertificateException ce) {
            throw new AXSecurityException(ce);
        }
    }

    /*
     * (non-Javadoc) @see com.tibco.security.Cert#init(java.security.cert.X509Certificate)
     */
    public void init(X509Certificate cert) throws AXSecurityException {
        this.stdCert = cert;

    }

    /*
     * (non-Javadoc) Accepts a java.security.cert.X509Certificate, or a
     * javax.security.cert.X509Certificate whose encoded data is converted.
     * @see com.tibco.security.Cert#init(java.lang.Object)
     */
    @SuppressWarnings("deprecation")
	public void init(Object o) throws AXSecurityException {
        // Any other type, including null, ends in the unsupported-type exception.
        if (o instanceof X509Certificate)
            this.stdCert = (X509Certificate) o;
        else if (o instanceof javax.security.cert.X509Certificate) {
            javax.security.cert.X509Certificate certOld = (javax.security.cert.X509Certificate) o;
            try {
                // The legacy certificate is converted by parsing its encoded bytes with the shared
                // factory.
                this.stdCert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certOld.getEncoded()));
            }
            catch (Exception e) {
            	throw new AXSecurityException(e);
            }

        }
        else
            throw new AXSecurityException("Unsupported object type");
    }

    /*
     * (non-Javadoc)
     * @see com.tibco.security.Cert#getCertificate()
     */
    public X509Certificate getCertificate() throws AXSecurityException {
        return stdCert;
    }

    /*
     * (non-Javadoc) @see com.tibco.security.Cert#getContents()
     */
    public Object getContents() throws AXSecurityException {
        return stdCert;
    }
    /*
     * (non-Javadoc) @see com.tibco.security.Cert#getIssuerDN()
     */
    public Principal getIssuerDN() {
        return stdCert.getIssuerDN();
    }

    /*
     * (non-Javadoc) @see com.tibco.security.Cert#getSubjectDN()
     */
    public Principal getSubjectDN() {
        return stdCert.getSubjectDN();
    }

    /*
     * (non-Javadoc) @see com.tibco.security.Cert#getFingerprint()
     */
    public byte[] getFingerprint() {
        try {
            // MD5 over the DER encoding gives a 16-byte fingerprint; either failure returns null
            // instead of throwing.
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(stdCert.getEncoded());
        }
        catch(CertificateEncodingException cee) {
            return null;
        }
        catch(NoSuchAlgorithmException nsae) {
            return null;
        }
    }

    /*
     * (non-Javadoc) @see com.tibco.security.Cert#getRDNFromSubject(java.lang.String)
     */
    public String getRDNFromSubject(String token) throws AXSecurityException {
        // The first attribute whose name equals token exactly, case-sensitively after trimming,
        // gives the result.
        String canon_str = this.getSubjectDN().toString();
        // The DN is split at every comma outside quoted values, and the value is all that follows
        // the first equals sign.
        StringTokenizer cntkzr = new StringTokenizer(canon_str, ",");
        while (cntkzr.hasMoreTokens()) {
            String piece = cntkzr.nextToken();
            // Pieces are joined while their quote count is odd: for CN="a,b", O=X the pieces CN="a
            // and b" join into CN="a,b", so a quoted comma stays in the value.
            while (piece.chars().filter(c -> c == '"').count() % 2 == 1 && cntkzr.hasMoreTokens())
                piece += "," + cntkzr.nextToken();
            StringTokenizer tokenizr = new StringTokenizer(piece, "=");
            if (tokenizr.hasMoreTokens() && tokenizr.nextToken().trim().equals(token)) {
                // An attribute with nothing after the equals sign does not match, and the search
                // goes on.
                if (tokenizr.hasMoreTokens()) {
                    // Only surrounding quotes are removed; spaces after the equals sign stay, so
                    // CN= x yields " x".
                    String rdn = piece.substring(piece.indexOf('=') + 1);
                    // strip the surrounding quotes
                    return rdn.charAt(0) == '\"' ? rdn.substring(1, rdn.length()-1) : rdn;
                }
            }
        }
        // Reached when no attribute matched.
        throw new AXSecurityException("RDN not found: " + token);
    }

    /*
     * (non-Javadoc) @see com.tibco.security.Cert#getEncoded()
     */
    public byte[] getEncoded() throws AXSecurityException {

        try {
            return stdCert.getEncoded();
        }
        catch (CertificateEncodingException cee) {
            throw new AXSecurityException(cee);
        }
    }

    /*
     * (non-Javadoc) (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CertImpl)) {
            return false;
        }
        else {
            // The other instance must hold a certificate; equality is that of the wrapped
            // X509Certificate, which compares encodings.
            return ((CertImpl) obj).stdCert.equals(this.stdCert);
        }
    }

    @Override
    public int hashCode() {
        // Gives 0 for an empty instance.
        return Objects.hashCode(stdCert);
    }

    /*
     * (non-Javadoc) (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return stdCert == null ? super.toString() + "<EMPTY" : stdCert.toString();
    }
}
