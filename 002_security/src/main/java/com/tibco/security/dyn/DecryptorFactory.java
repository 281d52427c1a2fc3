/*
 * Hands out decryptor factories, and subclasses supply newDecryptor(). Decryption work happens in
 * the Decryptor instances that subclasses return. The class also returns an X.509 certificate
 * parsed from PEM text embedded in the code.
 */
package com.tibco.security.dyn;

import com.tibco.security.DN;
import com.tibco.security.dyn.impl.DecryptorFactoryImpl;
import com.tibco.security.impl.OoOO.Encodings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.CallbackHandler;

/**
 * The random and callback-based factories both create DecryptorFactoryImpl. The random one passes no handler and no
 * arguments.
 */
public abstract class DecryptorFactory {

    public static DecryptorFactory newRandomInstance() {
        return new DecryptorFactoryImpl(null, null);
    }

    /**
     * The args array is passed on unchanged. A call with no extra arguments passes an empty array,
     * unlike newRandomInstance, which passes null.
     */
    public static DecryptorFactory newInstance(CallbackHandler cbh, Object... args) {
        return new DecryptorFactoryImpl(cbh, args);
    }

    public static DecryptorFactory newLocallyDerived() {
        return null;
    }

    public abstract Decryptor newDecryptor();

    /**
     * The result does not depend on subject. Each call parses the same embedded PEM text into a
     * new certificate object.
     */
    public X509Certificate getPublicKey(DN subject) {
        try {
            // "X.509" is a certificate type that every Java platform must support.
            CertificateFactory fac = CertificateFactory.getInstance("X.509");
            String pubKeyCrt = "-----BEGIN CERTIFICATE-----\r\n" +
                    "MIIDsTCCA2+gAwIBAgICAfMwCwYHKoZIzjgEAwUAMIGQMQswCQYDVQQGEwJVUzEL\r\n" +
                    "MAkGA1UECBMCQ0ExEjAQBgNVBAcTCVBhbG8gQWx0bzEdMBsGA1UEChMUU3VuIE1p\r\n" +
                    "Y3Jvc3lzdGVtcyBJbmMxIzAhBgNVBAsTGkphdmEgU29mdHdhcmUgQ29kZSBTaWdu\r\n" +
                    "aW5nMRwwGgYDVQQDExNKQ0UgQ29kZSBTaWduaW5nIENBMB4XDTA1MDMwODIzMjAw\r\n" +
                    "MFoXDTEwMDMxMjIzMjAwMFowVjEdMBsGA1UEChMUU3VuIE1pY3Jvc3lzdGVtcyBJ\r\n" +
                    "bmMxIzAhBgNVBAsTGkphdmEgU29mdHdhcmUgQ29kZSBTaWduaW5nMRAwDgYDVQQD\r\n" +
                    "EwdFbnRydXN0MIIBuDCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s\r\n" +
                    "5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/Jm\r\n" +
                    "YLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy\r\n" +
                    "9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+Gg\r\n" +
                    "hdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj\r\n" +
                    "6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTx\r\n" +
                    "vqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYUAAoGBAJdalKPOb9CijMlT\r\n" +
                    "i5Ise8c5s0x/WgDN67wI0lhmYEqNncXllMLWHtxhTD3JSWR0VnJCr0lc/FQLgfPc\r\n" +
                    "HNC+TPjzf1Np6+L2KQ/KXlFT4yZybARprfmr+Jzliz9P0p1z/fsosVssVTOAUxi5\r\n" +
                    "kFPFz6t96vxfIrEw3SyJypZr0qE6o4GPMIGMMBEGCWCGSAGG+EIBAQQEAwIEEDAO\r\n" +
                    "BgNVHQ8BAf8EBAMCBeAwHQYDVR0OBBYEFOO3Tkb9Cm97kNDi4LNkLqdPaJMJMB8G\r\n" +
                    "A1UdIwQYMBaAFGXi9IbJ007wkU5Yomr12HhamsGmMCcGA1UdEQQgMB6BHEJsYWtl\r\n" +
                    "LlN1dGhlcmxhbmRAZW50cnVzdC5jb20wCwYHKoZIzjgEAwUAAy8AMCwCFEHwL69u\r\n" +
                    "JhHnXhZwU55D+o1lxY2oAhRIJ7W39XT3+IPwZUdn+JJGzbz/8A==\r\n" +
                    "-----END CERTIFICATE-----";
            // Encodings.pemBytes turns the PEM text into the byte[] that the certificate factory
            // reads.
            InputStream is = new ByteArrayInputStream(
                    Encodings.pemBytes(pubKeyCrt));
            // An X.509 CertificateFactory produces X509Certificate objects, so this cast holds for
            // a successful parse.
            return (X509Certificate) fac.generateCertificate(is);
        } catch (CertificateException e) {
            // Parse failures become an unchecked exception, so callers get no checked exception to
            // handle, and bad PEM text shows up at run time.
            throw new RuntimeException(e);
        }
    }

    public Decryptor newDecryptor(byte[] config) {
        return null;
    }

    public Decryptor newDecryptor(String passphrase) {
        return null;
    }

}
