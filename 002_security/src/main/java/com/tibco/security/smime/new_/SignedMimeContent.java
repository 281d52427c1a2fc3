/*
 * Builds and checks S/MIME signatures whose signed body is zlib-compressed content. The setContent
 * overloads either compress data into the compressed field, which sign reads, or, for SMIMESigned,
 * MimeBodyPart and MimeMultipart input, keep received material for the verify methods. sign signs
 * the compressed part either encapsulated (mode 1) or as multipart/signed and stores the result in
 * signedContent, which getContentType, getDataHandler, output and getCertificates read. The verify
 * methods parse contentPart into signedContent and check signer infos with the BCFIPS provider, so
 * a setContent that fills the needed field must run before sign or verify.
 */
package com.tibco.security.smime.new_;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.excp.KeyUsageMismatchException;
import com.tibco.security.smime.CompressAndSignedContent;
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
import javax.crypto.Cipher;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.DigestInfo;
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
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.mail.smime.SMIMECompressed;
import org.bouncycastle.mail.smime.SMIMECompressedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.mail.smime.SMIMEStreamingProcessor;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

public class SignedMimeContent implements CompressAndSignedContent, SignedContent, SMIMEStreamingProcessor {
   /**
    * Created once per object, so each sign call adds another signer info generator and certificate
    * store to the same generator.
    */
   private SMIMESignedGenerator signedGenerator;
   private SMIMECompressed compressed;
   private SMIMESigned signedContent;
   /**
    * Signing mode 1 selects encapsulated output; any other value selects multipart/signed.
    */
   private int signingMode;
   private X509Certificate[] signerCertificates;
   private MimeBodyPart contentPart;

   public SignedMimeContent(int signingMode) throws AXSecurityException {
      this.signedGenerator = new SMIMESignedGenerator();
      this.init(signingMode);
   }

   /**
    * Only the mode changes; signers already added to signedGenerator stay.
    */
   public void init(int signingMode) throws AXSecurityException {
      this.signingMode = signingMode;
   }

   public void setContent(InputStream data) throws AXSecurityException {
      SMIMECompressedGenerator gen = new SMIMECompressedGenerator();

      try {
         // The MimeBodyPart stream constructor parses the input as MIME headers followed by a body
         // before it is compressed.
         MimeBodyPart bodyPart = gen.generate(new MimeBodyPart(data), new ZlibCompressor());
         this.compressed = new SMIMECompressed(bodyPart);
      } catch (SMIMEException | MessagingException | CMSException e) {
         throw new AXSecurityException(e);
      }
   }

   public void setContent(InputStream data, String type, String encoding) throws AXSecurityException {
      SMIMECompressedGenerator gen = new SMIMECompressedGenerator();

      try {
         MimeBodyPart dataPart = new MimeBodyPart();
         // ByteArrayDataSource reads the whole stream into memory, labelled with the given type.
         dataPart.setDataHandler(new DataHandler(new ByteArrayDataSource(data, type)));
         dataPart.setHeader("Content-Transfer-Encoding", encoding);
         MimeBodyPart compressedPart = gen.generate(dataPart, new ZlibCompressor());
         this.compressed = new SMIMECompressed(compressedPart);
      } catch (SMIMEException | MessagingException | CMSException | IOException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * Compressed or signed BouncyCastle objects are stored as given; a MimeBodyPart or
    * MimeMultipart becomes contentPart for verification, while another Multipart is compressed
    * through setContent(Multipart).
    */
   public void setContent(Object object) throws AXSecurityException {
      if (object instanceof SMIMECompressed) {
         this.compressed = (SMIMECompressed)object;
      } else if (object instanceof SMIMESigned) {
         this.signedContent = (SMIMESigned)object;
      } else if (object instanceof MimeBodyPart) {
         this.contentPart = new MimeBodyPart();
         this.contentPart = (MimeBodyPart)object;
      } else if (object instanceof MimeMultipart) {
         try {
            this.contentPart = new MimeBodyPart();
            this.contentPart.setContent((MimeMultipart)object);
         } catch (MessagingException e) {
            throw new AXSecurityException(e);
         }
      } else {
         // A null argument fails every instanceof test and reaches getClass, which throws
         // NullPointerException.
         if (!(object instanceof Multipart)) {
            throw new AXSecurityException("invalid object type: " + object.getClass().getName());
         }

         this.setContent((Multipart)object);
      }

   }

   public void setContent(Object object, String type) throws AXSecurityException {
      SMIMECompressedGenerator gen = new SMIMECompressedGenerator();

      try {
         MimeBodyPart dataPart = new MimeBodyPart();
         dataPart.setContent(object, type);
         MimeBodyPart compressedPart = gen.generate(dataPart, new ZlibCompressor());
         this.compressed = new SMIMECompressed(compressedPart);
      } catch (MessagingException | CMSException | SMIMEException e) {
         throw new AXSecurityException(e);
      }
   }

   public void setContent(Multipart multiPart) throws AXSecurityException {
      SMIMECompressedGenerator gen = new SMIMECompressedGenerator();

      try {
         MimeBodyPart dataPart = new MimeBodyPart();
         dataPart.setContent(multiPart);
         MimeBodyPart compressedPart = gen.generate(dataPart, new ZlibCompressor());
         this.compressed = new SMIMECompressed(compressedPart);
      } catch (MessagingException | SMIMEException | CMSException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * The encoding applies to the parts signedGenerator produces, not to the compressed content.
    */
   public void setContentContentTransferEncoding(String encoding) {
      this.signedGenerator.setContentTransferEncoding(encoding);
   }

   /**
    * Replaces the content of the compressed pkcs7-mime part; compressed must already be set or
    * this throws NullPointerException.
    */
   public void setDataHandler(DataHandler handler) throws AXSecurityException {
      try {
         this.compressed.getCompressedContent().setDataHandler(handler);
      } catch (MessagingException e) {
         throw new AXSecurityException("Data Handler has problem: " + e.getMessage(), e);
      }
   }

   public void setText(String text) throws AXSecurityException {
      try {
         this.compressed.getCompressedContent().setText(text);
      } catch (MessagingException e) {
         throw new AXSecurityException("Data Handler has problem: " + e.getMessage(), e);
      }
   }

   public void sign(Identity id, String signingAlgorithm) throws AXSecurityException {
      this.sign(id, signingAlgorithm, null);
   }

   public void sign(Identity id, String signingAlgorithm, String hashingAlgorithm) throws AXSecurityException {
      // The compressed-data part itself is signed, so the signed entity's body is the compressed data.
      MimeBodyPart toSign = (MimeBodyPart)this.compressed.getCompressedContent();

      // A null identity or algorithm is rejected before any certificate or key is read.
      if (id != null && signingAlgorithm != null) {
         try {
            if (id.getSigningKey() == null) {
               throw new AXSecurityException("null signing key found");
            } else {
               Cert[] certs = id.getSigningCertChain();
               List certList = new ArrayList<>();
               // The chain must start with the signer's own certificate: element 0 is checked for
               // signing key usage and is the certificate named in the signer info. An empty chain
               // fails on that index and is wrapped by the generic catch.
               this.signerCertificates = new X509Certificate[certs.length];

               for(int i = 0; i < certs.length; ++i) {
                  this.signerCertificates[i] = (X509Certificate)certs[i].getContents();
                  certList.add(certs[i].getCertificate());
               }

               JcaCertStore certStore = new JcaCertStore(certList);
               if (!CertUtils.canSign(this.signerCertificates[0])) {
                  throw new KeyUsageMismatchException();
               }

               PrivateKey key = id.getSigningKey().getPrivateKey();
               if (key == null) {
                  // Thrown inside the try, so the generic catch wraps it in AXSecurityException.
                  throw new SMIMEException("Private key not found");
               }

               ASN1EncodableVector signedAttrs = SigningHelper.createSignedAttributes();
               // The attributes from SigningHelper are extended with a signing-time attribute
               // holding the current clock time.
               signedAttrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
               // Maps the optional hash name, the signing algorithm name and the key type to one
               // signature algorithm name; a null hash comes from the two-argument sign.
               String algorithm = SigningHelper.signatureAlgorithmFor(hashingAlgorithm, signingAlgorithm, key);
               SignerInfoGenerator signerInfoGenerator = (new JcaSimpleSignerInfoGeneratorBuilder()).setProvider("BCFIPS").setSignedAttributeGenerator(new AttributeTable(signedAttrs)).build(algorithm, key, (X509Certificate)certList.get(0));
               this.signedGenerator.addSignerInfoGenerator(signerInfoGenerator);
               this.signedGenerator.addCertificates(certStore);
               // Mode 1 puts the compressed part inside the signature as one body part; otherwise
               // it stays readable as the first part of a multipart/signed.
               if (this.signingMode == 1) {
                  MimeBodyPart signedPart = this.signedGenerator.generateEncapsulated(toSign);
                  this.signedContent = new SMIMESigned(signedPart);
               } else {
                  MimeMultipart multipart = this.signedGenerator.generate(toSign);
                  this.signedContent = new SMIMESigned(multipart);
               }

            }
         } catch (AXSecurityException e) {
            throw e;
         } catch (Exception e) {
            throw new AXSecurityException(e);
         }
      } else {
         throw new AXSecurityException("Got an invalid input parameter, indentity or signAlgorithm is null.");
      }
   }

   /**
    * Needs signedContent, so sign or a setContent with SMIMESigned must run first.
    */
   public DataHandler getDataHandler() throws AXSecurityException {
      return new DataHandler(this.getVendorSignedObject(), this.getContentType());
   }

   /**
    * Returns null when the signed object is neither a multipart nor a body part, or when reading
    * the header fails.
    */
   public String getContentType() {
      Object data = this.signedContent.getContentWithSignature();
      String result = null;
      if (data instanceof MimeMultipart) {
         result = ((MimeMultipart)data).getContentType();
      } else if (data instanceof MimeBodyPart) {
         try {
            result = ((MimeBodyPart)data).getContentType();
         } catch (MessagingException e) {
            e.printStackTrace();
         }
      }

      return result;
   }

   /**
    * The first getContent returns the signed MimeBodyPart and the second its content, so callers
    * get the compressed part's payload.
    */
   public Object getContent() throws AXSecurityException {
      try {
         return this.signedContent.getContent().getContent();
      } catch (Exception e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * Only the two MIME shapes come back; anything else throws ClassCastException naming the class.
    */
   public Object getVendorSignedObject() {
      Object data = this.signedContent.getContentWithSignature();
      if (data instanceof MimeMultipart) {
         return data;
      } else if (data instanceof MimeBodyPart) {
         return data;
      } else {
         throw new ClassCastException(data.getClass().toString());
      }
   }

   public Object getVendorCompressedObject() {
      return this.compressed.getCompressedContent();
   }

   /**
    * Writes the zlib-expanded bytes of the compressed content, not the signed form.
    */
   public void write(OutputStream outStream) throws IOException {
      try {
         byte[] content = this.compressed.getContent(new ZlibExpanderProvider());
         outStream.write(content);
      } catch (CMSException e) {
         throw new IOException(e);
      }
   }

   /**
    * contentPart must be set through setContent(MimeBodyPart) or setContent(MimeMultipart).
    * JavaMail yields an InputStream for an application/pkcs7-mime body, which is read as an
    * encapsulated signature, and a MimeMultipart for multipart/signed.
    */
   public Cert verify() throws AXSecurityException {
      try {
         Object data = this.contentPart.getContent();
         if (data instanceof InputStream) {
            this.signedContent = new SMIMESigned(this.contentPart);
         } else {
            if (!(data instanceof MimeMultipart)) {
               throw new AXSecurityException("Unexpected contents in  " + data.getClass());
            }

            MimeMultipart multipart = (MimeMultipart)this.contentPart.getContent();
            this.signedContent = new SMIMESigned(multipart);
         }

         Store certStore = this.signedContent.getCertificates();
         SignerInformationStore signers = this.signedContent.getSignerInfos();
         Iterator it = signers.getSigners().iterator();

         SignerInformation signer;
         X509CertificateHolder cert;
         X509Certificate sigCert;
         // returns the certificate of the first signer whose signature verifies
         do {
            // Running out of signers means none verified, so null is returned rather than an
            // exception. Example: with two signers where the first fails and the second verifies,
            // the second signer's certificate is returned.
            if (!it.hasNext()) {
               return null;
            }

            signer = (SignerInformation)it.next();
            Collection certCollection = certStore.getMatches(signer.getSID());
            Iterator certIt = certCollection.iterator();
            // A signer whose identifier matches no embedded certificate aborts the whole check,
            // even if a later signer would verify.
            if (!certIt.hasNext()) {
               throw new AXSecurityException("No Certificate found in signature");
            }
            cert = (X509CertificateHolder)certIt.next();
            JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
            sigCert = converter.getCertificate(cert);
         } while(!signer.verify((new JcaSimpleSignerInfoVerifierBuilder()).setProvider("BCFIPS").build(sigCert)));

         return CertFactory.createCert(sigCert);
      } catch (CMSException | CertificateException | OperatorCreationException | MessagingException | IOException | SMIMEException e) {
         throw new AXSecurityException(e);
      }
   }

   public void verify(Cert signingCert) throws AXSecurityException {
      try {
         // If the content is neither shape, signedContent keeps whatever an earlier call set.
         Object data = this.contentPart.getContent();
         if (data instanceof InputStream) {
            this.signedContent = new SMIMESigned(this.contentPart);
         } else if (data instanceof MimeMultipart) {
            MimeMultipart multipart = (MimeMultipart)this.contentPart.getContent();
            this.signedContent = new SMIMESigned(multipart);
         }

         X509Certificate x509Cert = signingCert.getCertificate();
         // The signer is looked up by the identifiers of the given certificate, and only that
         // signer is checked; others are ignored.
         JcaSignerId signerId = new JcaSignerId(x509Cert);
         SignerInformationStore signers = this.signedContent.getSignerInfos();
         SignerInformation signer = signers.get(signerId);
         if (signer == null) {
            throw new AXSecurityException("Couldn't find SignerInfo in signed content");
         }

         if (!signer.verify((new JcaSimpleSignerInfoVerifierBuilder()).setProvider("BCFIPS").build(x509Cert))) {
            throw new AXSecurityException("Signature verification failed");
         }

      } catch (CMSException | OperatorCreationException | MessagingException | IOException | SMIMEException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * Writes the multipart/signed output, or in mode 1 the signed body part. The encoding argument
    * is not read.
    */
   public void output(OutputStream outStream, String encoding) throws AXSecurityException, IOException {
      // In mode 1 the signed object is a body part and is written whole, headers included;
      // otherwise the multipart/signed body is written.
      try {
         if (this.getVendorSignedObject() instanceof MimeBodyPart) {
            ((MimeBodyPart)this.getVendorSignedObject()).writeTo(outStream);
            return;
         }
         MimeMultipart multipart = (MimeMultipart)this.signedContent.getContentWithSignature();
         multipart.writeTo(outStream);
      } catch (MessagingException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * Collects the first matching certificate for each signer, in signer-store order; any signer
    * without a certificate aborts with an exception.
    */
   public Cert[] getCertificates() throws AXSecurityException {
      List<Cert> certList = new ArrayList<>();

      try {
         Store certStore = this.signedContent.getCertificates();
         SignerInformationStore signers = this.signedContent.getSignerInfos();
         Iterator it = signers.getSigners().iterator();

         while(it.hasNext()) {
            SignerInformation signer = (SignerInformation)it.next();
            Collection certCollection = certStore.getMatches(signer.getSID());
            Iterator certIt = certCollection.iterator();
            if (!certIt.hasNext()) {
               throw new AXSecurityException("No Certificate found in signature");
            }
            X509CertificateHolder cert = (X509CertificateHolder)certIt.next();
            // Converted with the BCFIPS provider, unlike the converter in verify, which names no
            // provider.
            X509Certificate x509Cert = (new JcaX509CertificateConverter()).setProvider("BCFIPS").getCertificate(cert);
            certList.add(CertFactory.createCert(x509Cert));
         }
      } catch (CertificateException e) {
         throw new AXSecurityException(e);
      }

      return certList.toArray(new Cert[0]);
   }

   public byte[] getMessageDigest(Cert signingCert) throws AXSecurityException {
      try {
         X509Certificate x509Cert = signingCert.getCertificate();
         JcaSignerId signerId = new JcaSignerId(x509Cert);
         SignerInformationStore signers = this.signedContent.getSignerInfos();
         SignerInformation signer = signers.get(signerId);
         // An empty signer store gives its own message, checked before the lookup result is
         // tested.
         if (signers != null && signers.size() != 0) {
            if (signer == null) {
               throw new AXSecurityException("Couldn't find SignerInfo in signed content");
            } else {
               return this.getMessageDigestFromSignature(signer, signingCert);
            }
         } else {
            throw new AXSecurityException("No SignerInfos found in signed content");
         }
      } catch (Exception e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * Returns the content digest that verify computed for this signer.
    */
   byte[] getMessageDigestFromSignature(SignerInformation signer, Cert signingCert) throws AXSecurityException {
      // A content digest is held only after a verify call has run on this SignerInformation;
      // without it the fallback below applies.
      byte[] messageContentBytes = signer.getContentDigest();
      if (messageContentBytes != null) {
         return messageContentBytes;
      } else {
         try {
            byte[] signature = signer.getSignature();
            // Only a digest algorithm identifier equal to the RSA encryption identifier passes
            // this check; any other value is reported with its identifier.
            if (!signer.getDigestAlgorithmID().getAlgorithm().equals(SMIMESignedGenerator.ENCRYPTION_RSA)) {
               throw new AXSecurityException("Error retrieving message digest: invalid signature signAlgorithm: " + signer.getDigestAlgorithmID().getAlgorithm().toString());
            } else {
               Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BCFIPS");
               cipher.init(Cipher.DECRYPT_MODE, signingCert.getCertificate().getPublicKey());
               // DigestInfo returns the bytes it was built with, so this branch yields the raw
               // signature value.
               DigestInfo info = new DigestInfo(signer.getDigestAlgorithmID(), signature);
               return info.getDigest();
            }
         } catch (AXSecurityException e) {
            throw e;
         } catch (Exception e) {
            throw new AXSecurityException("Error retrieving message digest: " + e.getMessage());
         }
      }
   }

   /**
    * Headers go onto the received contentPart only when it has been set; otherwise the call does
    * nothing.
    */
   public void setContentContentHeaders(Header[] headers) throws AXSecurityException {
      if (this.contentPart != null) {
         try {
            for(int i = 0; i < headers.length; ++i) {
               this.contentPart.setHeader(headers[i].getName(), headers[i].getValue());
            }

         } catch (MessagingException e) {
            throw new AXSecurityException("Error while setting header " + e.getMessage());
         }
      }
   }
}
