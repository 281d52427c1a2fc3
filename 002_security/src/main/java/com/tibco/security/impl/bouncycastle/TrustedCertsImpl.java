/*
 * Keeps an ordered array of trusted certificates and can write it back out as an encoded
 * certificate path. The array can be filled from a Cert array, from X.509 data parsed off a
 * stream, or by appending one certificate at a time. A BCFIPS X.509 CertificateFactory is created
 * on first need and reused for both parsing and encoding. Each of the three ways of changing the
 * array ends by calling invalidate() from SimpleTrustedCerts, as does dispose().
 * getUserCertificate finds a certificate by exact subject name and skips any that are outside
 * their validity period.
 */
package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.TrustedCerts;
import com.tibco.security.impl.SimpleTrustedCerts;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TrustedCertsImpl extends SimpleTrustedCerts implements TrustedCerts {

    private static final long serialVersionUID = 4538873724920604701L;
    
    /**
     * Starts as an empty array, so addCertificate, write and the lookup all work before any init.
     */
    Cert[] certs = new Cert[0];
    /**
     * Null until initCertFactory runs; every method here that parses or encodes calls that first.
     */
    CertificateFactory cf = null;

    public TrustedCertsImpl() {
        super();
    }

    public void init(Cert[] certs) throws AXSecurityException {
        initCertFactory();
        // The caller's array is kept by reference, not copied.
        this.certs = certs;
        invalidate();
    }

    /**
     * fmt is not consulted; the factory's generateCertificates decides how to read the stream.
     */
    public void init(InputStream in, String fmt)
        throws IOException, AXSecurityException {
        initCertFactory();
        Collection certCollection;
        try {
            certCollection = cf.generateCertificates(new BufferedInputStream(in));
        } catch (CertificateException e) {
            throw new AXSecurityException(e);
        }
        // The collection is walked twice: once to count its entries, then again to fill an array
        // of exactly that size.
        int index = 0;
        for(Object o: certCollection) {
            index++;
        }
        Cert[] certsArry = new Cert[index];
        index = 0;
        for(Object o: certCollection) {
            // Each parsed certificate is wrapped in CertImpl, in the order the factory returned
            // them.
            certsArry[index++] = new CertImpl((X509Certificate)o);
        }
        this.certs = certsArry;
        invalidate();
    }

    void initCertFactory() throws AXSecurityException {
        if (cf == null) {
            try {
                cf = CertificateFactory.getInstance("X.509", "BCFIPS");
            } catch (Exception e) {
                throw new AXSecurityException(e);
            }
        }
    }

    public void addCertificate(Cert newCert) throws AXSecurityException {
        // Copies into an array one longer and puts the new certificate last, so insertion order is
        // kept and duplicates are not filtered.
        Cert[] cl = new Cert[certs.length + 1];
        for (int i = 0; i < certs.length; i++) {
            cl[i] = certs[i];
        }
        cl[certs.length] = newCert;
        certs = cl;
        invalidate();
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Cert[] getCertificateList() {
        return certs;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.TrustedCerts#getUserCertificate(java.lang.String)
     */
    public Cert getUserCertificate(final String dn) throws AXSecurityException {

        // The lock is taken on whichever array object certs refers to when the method is entered.
        synchronized (certs) {
            for (int i = 0; i < certs.length; i++) {
                final Cert c = certs[i];
                try {
                    // Compares the subject's getName() string to dn exactly, so the first
                    // currently valid match in array order wins.
                    if (c.getSubjectDN().getName().equals(dn)) {
                        // A matching certificate that is expired or not yet valid is skipped and
                        // the search goes on; null is returned if no valid match exists.
                        c.getCertificate().checkValidity();
                        return c;
                    }
                } catch (CertificateExpiredException e) {
                } catch (CertificateNotYetValidException e) {
                }
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.TrustedCerts#toPKCS7(java.io.OutputStream)
     */
    public void toPKCS7(OutputStream out) throws IOException,
            AXSecurityException {
        // Same as write with the CertPath encoding name "PKCS7".
        write(out, "PKCS7");
    }

    /* (non-Javadoc)
     * @see com.tibco.security.TrustedCerts#write(java.io.OutputStream, java.lang.String)
     */
    public void write(OutputStream out, String enc) throws IOException, AXSecurityException {
        try {
            initCertFactory();
            List<X509Certificate> clist = new ArrayList<X509Certificate>(certs.length);
            // enc goes to CertPath.getEncoded, so it must name an encoding the BCFIPS path
            // supports, such as "PKCS7" or "PkiPath".
            for(Cert c: certs) clist.add(c.getCertificate());
            // The path follows array order.
            CertPath cp = cf.generateCertPath(clist);
            out.write(cp.getEncoded(enc));
        } catch (IOException e) {
            // I/O errors pass through unchanged; everything else, including an unsupported
            // encoding, becomes AXSecurityException.
            throw e;
        } catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.TrustedCerts#dispose()
     */
    public void dispose() {
        // Only invalidates; the certificate array itself is left as it is.
        this.invalidate();
    }
}
