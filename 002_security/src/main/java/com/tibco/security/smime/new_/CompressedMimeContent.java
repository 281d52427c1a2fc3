/*
 * Wraps content as an S/MIME compressed-data (zlib) MIME part and reads it back. setDataHandler
 * builds the compressed part with the BouncyCastle generator and caches its CMS encoding in
 * encodedContent. The three-argument setContent buffers its input and hands it to setDataHandler,
 * while setCompressedContent stores bytes that are already CMS compressed data (or wraps raw bytes
 * in a new structure) and clears that cache. getContent and getDataHandler prefer the cache when
 * it is set and otherwise parse contentPart. The two-stream setContent is separate: it
 * zlib-compresses one stream into another and touches no field.
 */
package com.tibco.security.smime.new_;

import com.tibco.security.AXSecurityException;
import com.tibco.security.smime.CompressedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimePart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.CompressedData;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSCompressedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.mail.smime.SMIMECompressed;
import org.bouncycastle.mail.smime.SMIMECompressedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMEStreamingProcessor;
import org.bouncycastle.operator.InputExpander;
import org.bouncycastle.operator.InputExpanderProvider;

public class CompressedMimeContent implements CompressedContent, StreamContent, SMIMEStreamingProcessor {
   private MimeBodyPart contentPart;
   private byte[] encodedContent;
   private static final String COMPRESSED_CONTENT_TYPE = "application/pkcs7-mime; name=\"smime.p7z\"; smime-type=compressed-data";

   public void setContent(InputStream contentToCompress, OutputStream output) throws AXSecurityException {
      OutputStream out = null;

      try {
         // Bytes written to this wrapper reach output compressed; closing it once input ends
         // finishes the zlib stream.
         out = (new ZlibCompressor()).getOutputStream(output);
         byte[] tmpBuf = new byte[16384];

         // read may return 0 without ending the stream; only a negative count ends the loop, so a
         // zero-length read just writes nothing.
         while(true) {
            int bytesRead = contentToCompress.read(tmpBuf);
            if (bytesRead < 0) {
               out.close();
               break;
            }

            out.write(tmpBuf, 0, bytesRead);
         }
      } catch (IOException e) {
         throw new AXSecurityException(e);
      }
   }

   public void setContent(InputStream contentToCompress, String contentType, String encoding) throws AXSecurityException {
      try {
         // The whole input is held in memory before compression, since ByteArrayDataSource needs
         // the complete byte array.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] tmpBuf = new byte[16384];

         while(true) {
            int bytesRead = contentToCompress.read(tmpBuf);
            if (bytesRead < 0) {
               out.close();
               // contentType is used twice: as the data source type here and, through
               // setDataHandler, as the inner part's Content-Type header.
               ByteArrayDataSource ds = new ByteArrayDataSource(out.toByteArray(), contentType);
               DataHandler dh = new DataHandler(ds);
               this.setDataHandler(dh, contentType, encoding);
               return;
            }

            out.write(tmpBuf, 0, bytesRead);
         }
      } catch (IOException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * encodedContent from an earlier setDataHandler is cleared, so getContent expands the new part.
    */
   public void setCompressedContent(InputStream contentToSet) throws AXSecurityException {
      try {
         this.encodedContent = null;
         this.contentPart = new MimeBodyPart();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] tmpBuf = new byte[16384];

         while(true) {
            int bytesRead = contentToSet.read(tmpBuf);
            if (bytesRead < 0) {
               // input that does not parse as CMS compressed data is wrapped into a new compressed-data structure
               try {
                  // The parser constructor throws CMSException when the bytes are not CMS
                  // compressed data, so this block serves as a format check; on success the bytes
                  // are stored unchanged.
                  CMSCompressedDataParser comData = new CMSCompressedDataParser(out.toByteArray());
                  comData.getContent(new InputExpanderProvider() {
                     public InputExpander get(AlgorithmIdentifier algorithm) {
                        return new InputExpander() {
                           public InputStream getInputStream(InputStream data) {
                              return null;
                           }

                           public AlgorithmIdentifier getAlgorithmIdentifier() {
                              return null;
                           }
                        };
                     }
                  });
                  this.contentPart.setContent(out.toByteArray(), COMPRESSED_CONTENT_TYPE);
                  // setContent already sets a type, but the header is set explicitly so the part
                  // carries the exact compressed-data Content-Type.
                  this.contentPart.setHeader("Content-Type", COMPRESSED_CONTENT_TYPE);
               } catch (CMSException e) {
                  // A fresh part replaces the one the failed branch may have partly filled.
                  this.contentPart = new MimeBodyPart();
                  AlgorithmIdentifier algorithm = (new ZlibCompressor()).getAlgorithmIdentifier();
                  // The raw bytes become the encapsulated data content as a BER octet string,
                  // labelled with the zlib algorithm identifier from ZlibCompressor.
                  BEROctetString str = new BEROctetString(out.toByteArray());
                  ContentInfo encapInfo = new ContentInfo(CMSObjectIdentifiers.data, str);
                  ContentInfo compInfo = new ContentInfo(CMSObjectIdentifiers.compressedData, new CompressedData(algorithm, encapInfo));
                  CMSCompressedData cmsCompData = new CMSCompressedData(compInfo);
                  byte[] compBytes = cmsCompData.getEncoded();
                  this.contentPart.setContent(compBytes, COMPRESSED_CONTENT_TYPE);
                  this.contentPart.setHeader("Content-Type", COMPRESSED_CONTENT_TYPE);
               }

               return;
            }

            out.write(tmpBuf, 0, bytesRead);
         }
      } catch (MessagingException | CMSException | IOException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * Headers are applied only once contentPart exists; before any setter ran the call does
    * nothing, and a null array throws NullPointerException.
    */
   public void setContentHeaders(Header[] headers) throws AXSecurityException {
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

   /**
    * Without a cached encoding the compressed part is expanded with zlib; with one, the cached CMS
    * bytes are returned as they are, not expanded.
    */
   public Object getContent() throws AXSecurityException {
      try {
         byte[] content;
         if (this.encodedContent == null) {
            content = (new SMIMECompressed(this.contentPart)).getContent(new ZlibExpanderProvider());
         } else {
            content = this.encodedContent;
         }

         return new ByteArrayInputStream(content);
      } catch (MessagingException | CMSException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * The uncached path returns the handler of the compressed MIME part; the cached path exposes
    * the encoded bytes under the compressed-data Content-Type.
    */
   public DataHandler getDataHandler() throws AXSecurityException {
      try {
         DataHandler data;
         if (this.encodedContent == null) {
            SMIMECompressed comMessage = new SMIMECompressed(this.contentPart);
            MimePart compressedPart = comMessage.getCompressedContent();
            data = compressedPart.getDataHandler();
         } else {
            data = new DataHandler(new ByteArrayInputStream(this.encodedContent), COMPRESSED_CONTENT_TYPE);
         }

         return data;
      } catch (MessagingException | CMSException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * A null contentType or encoding leaves that header unset on the inner part, so JavaMail
    * defaults apply when it is generated.
    */
   public void setDataHandler(DataHandler dh, String contentType, String encoding) throws AXSecurityException {
      SMIMECompressedGenerator comGen = new SMIMECompressedGenerator();

      try {
         MimeBodyPart dataPart = new MimeBodyPart();
         ZlibCompressor comp = new ZlibCompressor();
         dataPart.setDataHandler(dh);
         if (contentType != null) {
            dataPart.setHeader("Content-Type", contentType);
         }

         if (encoding != null) {
            dataPart.setHeader("Content-Transfer-Encoding", encoding);
         }

         // generate wraps the inner part in an application/pkcs7-mime part; re-parsing it gives
         // the CMS encoding that becomes the cache read by getContent, getDataHandler and write.
         this.contentPart = comGen.generate(dataPart, comp);
         SMIMECompressed data = new SMIMECompressed(this.contentPart);
         this.encodedContent = data.getEncoded();
      } catch (MessagingException | SMIMEException | CMSException | IOException e) {
         throw new AXSecurityException(e);
      }
   }

   /**
    * The interface signature allows no checked exception, so parse failures surface as
    * RuntimeException.
    */
   public String getContentType() {
      try {
         SMIMECompressed comMessage = new SMIMECompressed(this.contentPart);
         MimePart compressedPart = comMessage.getCompressedContent();
         return compressedPart.getContentType();
      } catch (MessagingException | CMSException e) {
         throw new RuntimeException(e);
      }
   }

   public void writeTo(OutputStream out) throws IOException {
      this.write(out);
   }

   /**
    * Writes the compressed part's content when JavaMail yields a byte array, otherwise the cached
    * encoding; if neither applies nothing is written.
    */
   public void write(OutputStream out) throws IOException {
      try {
         SMIMECompressed comMessage = new SMIMECompressed(this.contentPart);
         MimePart compressedPart = comMessage.getCompressedContent();
         Object content = compressedPart.getContent();
         if (content instanceof byte[]) {
            out.write((byte[])content);
         } else if (this.encodedContent != null) {
            out.write(this.encodedContent);
         }

      } catch (CMSException | MessagingException e) {
         throw new IOException(e);
      }
   }
}
