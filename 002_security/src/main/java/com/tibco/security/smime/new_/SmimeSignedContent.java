/*
 * Builds and checks S/MIME signatures with Bouncy Castle under the BCFIPS provider, behind the
 * SignedContent interface. A caller fills the working MimeBodyPart through the setContent, header
 * and data-handler methods, picks detached or encapsulated output with init, and then calls sign,
 * which stores the result in signedMessage. Incoming messages reach signedMessage either through
 * setContent with a MimeMultipart or lazily in verify, which parses the working part. Once
 * signedMessage is set, getContent, getContentType, getDataHandler and output read from it instead
 * of the working part, and getCertificates, getMessageDigest and output expect it to be set.
 */
package com.tibco.security.smime.new_;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.excp.KeyUsageMismatchException;
import com.tibco.security.smime.SignedContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerId;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

public class SmimeSignedContent implements SignedContent {

    /**
     * Created once per instance and never replaced, so every sign call adds its signer and
     * certificates to the same generator; signing twice yields a message carrying two signer
     * infos.
     */
    private SMIMESignedGenerator generator;
    /**
     * Null until sign, setContent with a MimeMultipart, or a verify call fills it; several getters
     * choose between the signed and the unsigned view by this null check.
     */
    private SMIMESigned signedMessage;
    /**
     * Unsigned working part that sign signs and verify parses; setContent with a MimeBodyPart
     * replaces the whole object, dropping headers set on it earlier.
     */
    private MimeBodyPart content = new MimeBodyPart();
    /**
     * Filled by sign from the identity's chain; index 0 is the certificate checked for signing
     * use.
     */
    private X509Certificate[] certificateChain;

    /**
     * Set by init; 1 selects an encapsulated signature, and any other value, including the default
     * 0 when init is never called, selects a detached one.
     */
    private int mode;

    public SmimeSignedContent() {
        generator = new SMIMESignedGenerator();
    }

    public void init(int mode) throws AXSecurityException {
        this.mode = mode;
    }

    public void sign(Identity identity, String digestAlgorithm) throws AXSecurityException {
        // Delegates with a null encryption algorithm, which signatureAlgorithmFor receives as is.
        sign(identity, digestAlgorithm, null);
    }

    public void sign(Identity identity, String digestAlgorithm, String encryptionAlgorithm) throws AXSecurityException {
        if (identity == null || digestAlgorithm == null) {
            throw new AXSecurityException("Got an invalid input parameter, indentity or algorithm is null.");
        }
        try {

            // Get our credential
            if ( identity.getSigningKey() == null) {
                throw new AXSecurityException("null signing key found");
            }
            Cert certificates[] = identity.getSigningCertChain();
            List<X509Certificate> list = new ArrayList<>();

            // setup the certificate chain for this SignedContent
            certificateChain = new X509Certificate[certificates.length];
            // Each Cert is read twice: getContents cast to X509Certificate fills the local chain,
            // while getCertificate fills the list that feeds both the certificate store and the
            // signer info builder.
            for (int i = 0; i < certificates.length; i++) {
                certificateChain[i] = (X509Certificate) certificates[i].getContents();
                list.add(certificates[i].getCertificate());
            }
            Store<X509CertificateHolder> x509Certs = new JcaCertStore(list);
            // Only the first certificate, taken as the signer's own, is checked for signing key
            // usage; an empty chain fails here with an index exception that the generic catch
            // wraps.
            if ( !CertUtils.canSign(certificateChain[0])) {
                throw new KeyUsageMismatchException();
            }
            // Get the private key of the signing cert
            PrivateKey privateKey = identity.getSigningKey().getPrivateKey();
            if ( privateKey == null) {
                throw new SMIMEException("Private key not found");
            }

            ASN1EncodableVector signedAttributes = SigningHelper.createSignedAttributes();
            // The signing time is appended to the attributes from createSignedAttributes and read
            // from the current clock, so two signatures over the same content differ.
            signedAttributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));

            // Resolve the signature algorithm name
            String signatureAlgorithm = SigningHelper.signatureAlgorithmFor(encryptionAlgorithm, digestAlgorithm, privateKey);

            // Add one signer based on the current identity
            SignerInfoGenerator signerInfoGenerator = new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BCFIPS")
              .setSignedAttributeGenerator(new AttributeTable(signedAttributes)).build(signatureAlgorithm, privateKey, list.get(0));
            // The builder pairs the private key with list.get(0), so the key has to belong to the
            // first certificate of the chain.
            generator.addSignerInfoGenerator(signerInfoGenerator);

            // Set the certificates
            generator.addCertificates(x509Certs);

            // sign the message
            if ( mode != 1) {
                // Detached form: generate returns a multipart holding the content and the
                // signature as separate parts, which is parsed back so later calls read the result
                // through signedMessage.
                MimeMultipart mmp = generator.generate(content);
                signedMessage = new SMIMESigned(mmp);
            } else {
                // Opaque signature: the content is encapsulated in the signed data
                MimeBodyPart bodyPart = generator.generateEncapsulated(content);
                signedMessage = new SMIMESigned(bodyPart);
            }
        } catch (AXSecurityException e) {
            // AXSecurityException passes through unchanged; every other exception, including the
            // SMIMEException for a missing private key, is wrapped once.
            throw e;
        } catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    public void setContent(Object data, String contentType) throws AXSecurityException {
        try {
            if ( data instanceof SignedContent) {
                SignedContent axsecData = (SignedContent) data;
                // Only one level is unwrapped: the inner content object is taken, while the
                // content type still comes from the caller, not from the nested object.
                Object realData = axsecData.getContent();
                // Use the inner content of a nested SignedContent
                content.setContent(realData, contentType);
            } else {
                content.setContent(data, contentType);
            }
            // The header is written explicitly so the part carries contentType exactly as given.
            content.setHeader("Content-Type", contentType);
        } catch (MessagingException e) {
            throw new AXSecurityException(e);
        }
    }

    public void setContent(Multipart subData) throws AXSecurityException {
        // Sets the multipart as the working part's content without parsing it as a signed message,
        // so signedMessage keeps whatever value it had.
        if ( subData instanceof MimeMultipart || subData instanceof Multipart) {
            try {
                content.setContent(subData);
            } catch (MessagingException e) {
                throw new AXSecurityException(e);
            }
        } else {
            throw new AXSecurityException("invalid object type: " + subData.getClass().getName());
        }
    }

    public void setContent(Object object) throws AXSecurityException {
        if ( object instanceof MimeBodyPart) {
            // Replaces the working part outright; signedMessage is left as it was, so an earlier
            // signed result still takes precedence in the getters.
            content = (MimeBodyPart) object;
        } else if ( object instanceof MimeMultipart) {
            try {
                // For multiparts, also try to parse the object as a signed message
                content.setContent((MimeMultipart) object);
                signedMessage = new SMIMESigned((MimeMultipart) object);
            } catch (MessagingException e) {
                throw new AXSecurityException(e);
            } catch (CMSException e) {
                throw new AXSecurityException(e);
            }
        } else if ( object instanceof Multipart) {
            // Other Multipart types are not parsed as a signed message
            setContent((Multipart) object);
        } else {
            throw new AXSecurityException("invalid object type: " + object.getClass().getName());
        }
    }

    public void setContentContentHeaders(Header[] headers) throws AXSecurityException {
        try {
            for (int i = 0; i < headers.length; i++) {
                // setHeader replaces any existing header of that name, so for repeated names in
                // the array the last value wins; the thrown message keeps only the cause's message
                // text.
                content.setHeader(headers[i].getName(), headers[i].getValue());
            }
        } catch (MessagingException e) {
            throw new AXSecurityException("Error while setting header " + e.getMessage());
        }
    }

    public void setContentContentTransferEncoding(String contentTransferEncoding) {
        try {
            content.setHeader("Content-Transfer-Encoding", contentTransferEncoding);
        } catch (MessagingException e) {
            // Unchecked wrapper because this method declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    public DataHandler getDataHandler() throws AXSecurityException {
        DataHandler dh = null;
        // Returns null until a signed message exists; otherwise the handler wraps the multipart or
        // body part from getVendorSignedObject, typed by getContentType.
        if ( signedMessage != null) {
            dh = new DataHandler(getVendorSignedObject(), getContentType());
        }
        return dh;
    }

    public void setDataHandler(DataHandler dataHandler) throws AXSecurityException {
        try {
            content.setDataHandler(dataHandler);
        } catch (MessagingException e) {
            throw new AXSecurityException(e);
        }
    }

    public Cert[] getCertificates() throws AXSecurityException {
        List<Cert> list = new ArrayList<>();
        try {

            // Get all the certificates on the signature
            Store<X509CertificateHolder> certStore = signedMessage.getCertificates();

            // For each SignerInformation, collect its matching certificates.
            SignerInformationStore signers = signedMessage.getSignerInfos();
            // Walks every signer and converts each certificate whose identifier matches it, so the
            // result holds signer certificates only, not the rest of the chain, and a certificate
            // shared by two signers appears twice.
            for (SignerInformation signer : signers.getSigners()) {
                Collection<X509CertificateHolder> certCollection = certStore.getMatches(signer.getSID());
                Iterator<X509CertificateHolder> certIt = certCollection.iterator();
                while (certIt.hasNext()) {
                    X509CertificateHolder cert = certIt.next();
                    X509Certificate x509Cert = new JcaX509CertificateConverter().setProvider("BCFIPS").getCertificate(cert);
                    list.add(CertFactory.createCert(x509Cert));
                }
            }
        } catch (CertificateException e) {
            throw new AXSecurityException(e);
        }
        return list.toArray(new Cert[0]);
    }

    public Cert verify() throws AXSecurityException {
        boolean result = false;
        JcaX509CertificateConverter converter = null;
        X509Certificate cert = null;
        try {
            if ( signedMessage == null) {
                // Lazy parse: InputStream content is treated as encapsulated signed data and the
                // working part itself is parsed, while a MimeMultipart is treated as a detached
                // signature; the parsed message stays in the field for later calls.
                Object smc = content.getContent();
                // Check if the input stream contains a CMS signed MIMEbody content
                if ( smc instanceof InputStream) {
                    signedMessage = new SMIMESigned(content);
                } else if ( smc instanceof MimeMultipart) {
                    MimeMultipart messagesignedcontentBody = (MimeMultipart) content.getContent();
                    signedMessage = new SMIMESigned(messagesignedcontentBody);
                } else {
                    throw new AXSecurityException("Unexpected contents in  " + smc.getClass());
                }
            }

            // Get all the certificates on the signature
            Store<X509CertificateHolder> certs = signedMessage.getCertificates();

            // Take the first SignerInformation, get its certificate and verify.
            SignerInformationStore signers = signedMessage.getSignerInfos();
            Collection<SignerInformation> c = signers.getSigners();
            Iterator<SignerInformation> it = c.iterator();
            // Only the first signer is verified; any further signers in the message are not
            // checked.
            if ( it.hasNext()) {
                SignerInformation signer = it.next();
                Collection<X509CertificateHolder> certCollection = certs.getMatches(signer.getSID());
                Iterator<X509CertificateHolder> certIt = certCollection.iterator();
                // If several certificates match the signer id, the last one converted is the one
                // used.
                while (certIt.hasNext()) {
                    X509CertificateHolder holder = certIt.next();
                    converter = new JcaX509CertificateConverter();
                    cert = converter.getCertificate(holder);
                }
                if ( cert == null) {
                    throw new AXSecurityException("No Certificate found in signature");
                }
                // Now that we have a signer
                result = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BCFIPS").build(cert));
            } else {
                throw new AXSecurityException("No SignerInformation found in signed content");
            }

            if ( result) {
                return CertFactory.createCert(cert);
            }
            throw new AXSecurityException("Signature verification failed");
        } catch (CMSException e) {
            throw new AXSecurityException(e);
        } catch (CertificateException e) {
            throw new AXSecurityException(e);
        } catch (OperatorCreationException e) {
            throw new AXSecurityException(e);
        } catch (MessagingException e) {
            throw new AXSecurityException(e);
        } catch (IOException e) {
            throw new AXSecurityException(e);
        } catch (SMIMEException e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * The given certificate must identify a signer in the message by issuer and serial.
     */
    public void verify(Cert certificate) throws AXSecurityException {
        boolean result = false;
        X509Certificate cert = null;
        try {
            // Same lazy parsing as in the no-argument verify, cached in the field.
            if ( signedMessage == null) {
                Object smc = content.getContent();
                if ( smc instanceof InputStream) {
                    signedMessage = new SMIMESigned(content);
                } else if ( smc instanceof MimeMultipart) {
                    MimeMultipart messagesignedcontentBody = (MimeMultipart) content.getContent();
                    signedMessage = new SMIMESigned(messagesignedcontentBody);
                } else {
                    throw new AXSecurityException("Unexpected contents in  " + smc.getClass());
                }
            }

            cert = certificate.getCertificate();
            // Unlike the no-argument verify, the verifying certificate comes from the caller
            // rather than the message, so the message need not carry certificates for this check.
            JcaSignerId sid = new JcaSignerId(cert);
            SignerInformation signer = signedMessage.getSignerInfos().get(sid);
            if ( signer == null) {
                throw new AXSecurityException("Couldn't find SignerInfo in signed content");
            }
            result = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BCFIPS").build(cert));
        } catch (CMSException e) {
            throw new AXSecurityException(e);
        } catch (OperatorCreationException e) {
            throw new AXSecurityException(e);
        } catch (MessagingException e) {
            throw new AXSecurityException(e);
        } catch (IOException e) {
            throw new AXSecurityException(e);
        } catch (SMIMEException e) {
            throw new AXSecurityException(e);
        }
        // Failure is reported only by exception; on success the method returns normally with
        // nothing.
        if ( !result) {
            throw new AXSecurityException("Signature verification failed");
        }
    }

    /**
     * Writes the multipart of a detached signature, or the body part of an encapsulated one.
     */
    public void output(OutputStream os, String charsetEncoding) throws AXSecurityException, IOException {
        try {
            // Encapsulated results are written as a single MIME body part with its headers;
            // detached ones as the multipart produced by getContentWithSignature.
            if (getVendorSignedObject() instanceof MimeBodyPart) {
                ((MimeBodyPart) getVendorSignedObject()).writeTo(os);
                return;
            }
            MimeMultipart mp = (MimeMultipart) signedMessage.getContentWithSignature();
            mp.writeTo(os);
        } catch (MessagingException e) {
            throw new AXSecurityException(e);
        }
    }

    public Object getContent() throws AXSecurityException {
        try {
            // After signing or parsing, the content inside the signed message is returned rather
            // than the working part; before that, the working part's own content.
            if ( signedMessage != null) {
                MimeBodyPart mbp = signedMessage.getContent();
                return mbp.getContent();
            }
            return content.getContent();
        } catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    public Object getVendorSignedObject() {
        if ( signedMessage != null) {
            Object object = signedMessage.getContentWithSignature();
            if ( object instanceof MimeMultipart) {
                return object;
            } else if ( object instanceof MimeBodyPart) {
                return object;
            }
            // Any other type from getContentWithSignature is reported as a ClassCastException
            // naming that class.
            throw new ClassCastException(object.getClass().toString());
        }

        // No signed message is available yet
        return null;
    }

    public String getContentType() {
        // Null until a signed message exists; an encapsulated result takes its type from the body
        // part's Content-Type header, a detached one from the multipart's content type.
        if ( signedMessage != null) {
            String result = null;
            Object object = signedMessage.getContentWithSignature();
            if ( object instanceof MimeMultipart) {
                MimeMultipart mimeMultipart = (MimeMultipart) object;
                result = mimeMultipart.getContentType();
            } else if ( object instanceof MimeBodyPart) {
                try {
                    MimeBodyPart mbp = (MimeBodyPart) object;
                    result = mbp.getContentType();
                } catch (MessagingException e) {
                    throw new RuntimeException(e);
                }
            }
            return result;
        }
        return null;
    }

    public byte[] getMessageDigest(Cert certificate) throws AXSecurityException {
        try {
            X509Certificate x509cert = certificate.getCertificate();

            JcaSignerId sid = new JcaSignerId(x509cert);
            SignerInformationStore signers = signedMessage.getSignerInfos();
            // An absent or empty store is rejected before the lookup, so its message differs from
            // the one for a missing matching signer.
            if ( signers == null || signers.size() == 0) {
                throw new AXSecurityException("No SignerInfos found in signed content");
            }
            SignerInformation signer = signers.get(sid);
            if ( signer == null) {
                throw new AXSecurityException("Couldn't find SignerInfo in signed content");
            }
            // Bouncy Castle computes this digest while verifying the signer, so a verify call on
            // this message normally comes first; otherwise the library's error is wrapped like any
            // other exception.
            return signer.getContentDigest();
        } catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }
}
