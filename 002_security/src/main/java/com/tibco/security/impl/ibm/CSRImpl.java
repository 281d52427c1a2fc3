/*
 * Generates a key pair with the security vendor's first JCE provider. For that key it builds
 * either a DER-encoded PKCS#10 certification request or a self-signed X.509 v3 certificate, using
 * IBM's PKCS#10 and X.509 classes. Both paths shroud the new private key under the caller's
 * password through PKFactory and keep it in shroudedKey. generateCSR also keeps the request bytes,
 * which getPublicKey later parses. The public methods are synchronized on the instance, so a
 * generation and a read of its results do not interleave.
 */
package com.tibco.security.impl.ibm;

import com.ibm.security.pkcs10.CertificationRequest;
import com.ibm.security.pkcs10.CertificationRequestInfo;
import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.x509.AlgorithmId;
import com.ibm.security.x509.CertificateAlgorithmId;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.CertificateValidity;
import com.ibm.security.x509.GeneralNames;
import com.ibm.security.x509.KeyUsageExtension;
import com.ibm.security.x509.RFC822Name;
import com.ibm.security.x509.SubjectAlternativeNameExtension;
import com.ibm.security.x509.SubjectKeyIdentifierExtension;
import com.ibm.security.x509.X500Name;
import com.ibm.security.x509.X509CertImpl;
import com.ibm.security.x509.X509CertInfo;
import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.DN;
import com.tibco.security.PKFactory;
import com.tibco.security.ShroudedPK;
import com.tibco.security.impl.OoOO.SecurityVendor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Date;

public class CSRImpl extends CSR implements Serializable {
    private static final long serialVersionUID = 5123490079148048156L;

    /**
     * Shrouded private key from the most recent generation; null until either generate method has
     * run.
     */
    ShroudedPK shroudedKey = null;
    /**
     * Request bytes from the last generateCSR; generateSelfSignedCert does not set them, so
     * getPublicKey sees nothing after that path alone.
     */
    byte[] mCSRBytes = null;
    String keyAlg = null;
    /**
     * Passed as the storage algorithm argument to PKFactory.createShroudedPK.
     */
    final static int keyStorageAlgorithm = 2;

    /**
     * Any failure, such as an algorithm the provider lacks or an unsupported length, is wrapped in
     * AXSecurityException before a key pair exists.
     */
    KeyPair generateKeyPair(char[] pass, int langth, String algorithm)
        throws AXSecurityException {
        try {
            // Uses the security vendor's first JCE provider. For RSA and DSA the length is the key size
            // in bits.
            KeyPairGenerator kgen = KeyPairGenerator.getInstance(algorithm, SecurityVendor.getInstance().getJCEProvider(0));
            kgen.initialize(langth);
            KeyPair kp = kgen.generateKeyPair();
            // The private key is shrouded under pass before returning. Any earlier shroudedKey is
            // overwritten.
            shroudedKey = PKFactory.createShroudedPK(
                    PKFactory.createPK(kp.getPrivate()), pass, keyStorageAlgorithm);
            pass = null;
            return kp;
        } catch(Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * Returns the shrouded key itself, or null if no key has been generated yet.
     */
    public synchronized ShroudedPK getPrivateKey() {
        return shroudedKey;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.CSR#generateCSR(char[], int, java.lang.String, com.tibco.security.DN)
     */
    public synchronized byte[] generateCSR(char[] pass, int length,
        String algorithm, DN dn) throws AXSecurityException {

        this.keyAlg = algorithm;
        // The key is generated and shrouded before the algorithm is checked below. A name the
        // provider can generate but that is not listed still replaces shroudedKey before the
        // exception.
        KeyPair kp = generateKeyPair(pass, length, algorithm);
        try {
            // Generate the X.500 name we want to use.
            X500Name name = toX500Name(dn);

            // Construct a new CertificationRequestInfo
            CertificationRequestInfo reqi = new CertificationRequestInfo
                (name, kp.getPublic(), new PKCSAttributes());

            String sigAlg = null;
            // Algorithm names are matched ignoring case, so "rsa" or "Ec" select the same branches
            // as "RSA" or "EC".
            if (algorithm.equalsIgnoreCase("RSA")) {
                sigAlg = "SHA256";
            } else if (algorithm.equalsIgnoreCase("DSA")) {
                sigAlg = "SHA256";
            } else if (algorithm.equalsIgnoreCase("EC")) {
                sigAlg = "SHA256WITHECDSA";
            } else throw new AXSecurityException(
                "unrecognized key algorithm: " + algorithm);

            // Construct a CertificationRequest with the CertificationRequestInfo
            CertificationRequest req = new CertificationRequest (reqi, kp.getPrivate(), sigAlg);

            // Dump the object into the byte array stream
            ByteArrayOutputStream des = new ByteArrayOutputStream();
            // The signed request is DER-encoded into memory; the same array is stored in mCSRBytes
            // and returned, so the caller holds the stored array.
            req.encode(des);
            mCSRBytes = des.toByteArray();

            return mCSRBytes;
        } catch (NoSuchAlgorithmException e) {
            // Checked failures from building, signing or encoding the request are each rewrapped
            // as AXSecurityException.
            throw new AXSecurityException(e);
        } catch (IOException e) {
            throw new AXSecurityException(e);
        } catch (PKCSException e) {
            throw new AXSecurityException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.CSR#generateSelfSignedCert(char[], int, java.lang.String, com.tibco.security.DN, java.util.Date, java.util.Date, java.math.BigInteger)
     */
    public synchronized Cert generateSelfSignedCert(char[] pass, int length,
        String algorithm, DN dn, Date validityFrom, Date validityTo,
        BigInteger serialNumber) throws AXSecurityException {

        this.keyAlg = algorithm;

        // As in generateCSR, the key is generated and shrouded before the algorithm name is
        // checked against the three supported values.
        KeyPair kp = generateKeyPair(pass, length, algorithm);
        try {
            // Generate the X.500 name we want to use.
            X500Name name = toX500Name(dn);

            AlgorithmId alg = null;
            String signatureAlgorithm = null;
            // The AlgorithmId written into the certificate and the algorithm name passed to sign
            // both name SHA-256 with the key's algorithm, so the declared and actual signature
            // algorithms agree.
            if (algorithm.equalsIgnoreCase("RSA")) {
                alg = new AlgorithmId(AlgorithmId.sha256WithRSAEncryption_oid);
                signatureAlgorithm = "SHA256withRSA";
            } else if (algorithm.equalsIgnoreCase("DSA")) {
                alg = AlgorithmId.get("SHA256withDSA");
                signatureAlgorithm = "SHA256withDSA";
            } else if (algorithm.equalsIgnoreCase("EC")) {
                alg = AlgorithmId.get("SHA256WITHECDSA");
                signatureAlgorithm = "SHA256WITHECDSA";
            } else throw new AXSecurityException("unrecognized key algorithm: " + algorithm);

            // Construct new certificate info and set all the fields
            X509CertInfo info = new X509CertInfo();
            // Validity dates, subject data and serial number are used exactly as the caller gives
            // them, with no checks here.
            info.set (X509CertInfo.VALIDITY, new CertificateValidity (validityFrom, validityTo));
            info.set (X509CertInfo.SUBJECT, name);
            // Issuer equals subject, which together with signing by the certificate's own key
            // makes it self-signed.
            info.set (X509CertInfo.ISSUER, name);
            info.set (X509CertInfo.ALGORITHM_ID,
                      new CertificateAlgorithmId (alg));
            info.set (X509CertInfo.KEY, kp.getPublic());
            info.set (X509CertInfo.SERIAL_NUMBER, serialNumber);
            // The version field counts from zero, so the value 2 encodes the v3 needed for
            // extensions.
            info.set (X509CertInfo.VERSION, new Integer(2)); // X509 version 3
            info.set (X509CertInfo.EXTENSIONS, buildExtensions(kp, dn));

            // Use the provider given
            X509CertImpl cert = new X509CertImpl (info);
            // Signs with the freshly generated private key under the vendor's first JCE provider,
            // then wraps the result through CertFactory.
            cert.sign(kp.getPrivate(), signatureAlgorithm,
                SecurityVendor.getInstance().getJCEProvider(0));
            return CertFactory.createCert(cert);

        } catch (InvalidKeyException e) {
            throw new AXSecurityException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new AXSecurityException(e);
        } catch (NoSuchProviderException e) {
            throw new AXSecurityException(e);
        } catch (SignatureException e) {
            throw new AXSecurityException(e);
        } catch (CertificateException e) {
            throw new AXSecurityException(e);
        } catch (IOException ioe) {
            throw new AXSecurityException(ioe);
        }
    }

    /**
     * Builds the name from six DN attributes in the order CN, OU, O, L, ST, C; other attributes
     * such as EMAILADDRESS are left out here.
     */
    X500Name toX500Name(DN dn) throws IOException {
        return new X500Name (dn.getAttributeValue("CN"),
                                        dn.getAttributeValue("OU"),
                                        dn.getAttributeValue("O"),
                                        dn.getAttributeValue("L"),
                                        dn.getAttributeValue("ST"),
                                        dn.getAttributeValue("C"));
    }

    /**
     * Puts six key-usage bits on one KeyUsageExtension: non-repudiation, key and data
     * encipherment, certificate and CRL signing, and digital signature.
     */
    CertificateExtensions buildExtensions(KeyPair kp, DN dn) throws IOException {
        CertificateExtensions exts = new CertificateExtensions();

        KeyUsageExtension kextn = new KeyUsageExtension();

        Boolean val = new Boolean(true);
        kextn.set(KeyUsageExtension.NON_REPUDIATION, val);
        kextn.set(KeyUsageExtension.KEY_ENCIPHERMENT, val);
        kextn.set(KeyUsageExtension.DATA_ENCIPHERMENT, val);
        kextn.set(KeyUsageExtension.KEY_CERTSIGN, val);
        kextn.set(KeyUsageExtension.CRL_SIGN, val);
        kextn.set(KeyUsageExtension.DIGITAL_SIGNATURE, val);

        exts.set(kextn.getName(), kextn);

        String email = dn.getAttributeValue("EMAILADDRESS");
        // The extension is added only when the DN carries EMAILADDRESS; its value becomes an RFC
        // 822 subject alternative name.
        if (email != null) {
            SubjectAlternativeNameExtension sectn =
                new SubjectAlternativeNameExtension();

            GeneralNames gnames = new GeneralNames();
            RFC822Name rfc = new RFC822Name(email);
            gnames.add(rfc);
            sectn.set(SubjectAlternativeNameExtension.SUBJECT_NAME,
                gnames);

            exts.set(sectn.getName(), sectn);

        }

        // The key identifier is made from the public key's full encoded form, as returned by
        // getEncoded().
        SubjectKeyIdentifierExtension keyiden =
            new SubjectKeyIdentifierExtension(kp.getPublic().getEncoded());

        exts.set(keyiden.getName(), keyiden);

        return exts;
    }

    public synchronized PublicKey getPublicKey() {
        try {
            // Parses mCSRBytes again on every call; any failure, including no request generated
            // yet, returns null.
            return new CertificationRequest(mCSRBytes).getCertRequestInfo().getSubjectPublicKeyInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
