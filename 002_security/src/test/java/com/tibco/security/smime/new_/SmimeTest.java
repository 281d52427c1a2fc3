/*
 * Tests S/MIME signing, verification and compression through SmimeSignedContent, SignedMimeContent
 * and CompressedMimeContent, using one self-signed RSA identity that setUp builds once and every
 * test shares. The helpers sign "hello" in one of two modes (signed), capture anything that writes
 * to a stream as bytes (out), and read a stream back as ASCII text (str). Most checks write a
 * message to bytes and parse those bytes into a fresh object before verifying, so they exercise
 * serialized MIME rather than in-memory state. setUp must run before any helper, because the
 * helpers read the static csr, cert and id.
 */
package com.tibco.security.smime.new_;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.*;
import com.tibco.security.excp.KeyUsageMismatchException;
import com.tibco.security.impl.OoOO.SecurityVendor;
import java.io.*;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import javax.mail.internet.*;
import javax.mail.util.ByteArrayDataSource;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.CollectionStore;
import org.junit.jupiter.api.*;

class SmimeTest {
	/**
	 * One password serves both the CSR-held private key and the identity built from it.
	 */
	static final char[] PW = "pw".toCharArray();
	static CSR csr;
	static Cert cert;
	static Identity id;

	@BeforeAll
	static void setUp() throws Exception {
		// The BC FIPS provider has to be registered before any key or certificate is generated
		// below.
		Security.addProvider(new BouncyCastleFipsProvider());
		csr = CSR.getInstance();
		Date now = new Date();
		// Builds a 2048-bit RSA self-signed certificate valid for one day (86400000 ms) with
		// serial ten; csr keeps the key pair, which identity() and keyUsageForbidsSigning read
		// later.
		cert = csr.generateSelfSignedCert(PW, 2048, "RSA", new DN("CN=Signer"), now, new Date(now.getTime() + 86400000L), BigInteger.TEN);
		id = identity(cert);
	}

	/**
	 * Every identity pairs csr's single private key with the given certificate under alias "a", so
	 * two identities differ only in their certificate and its extensions.
	 */
	static Identity identity(Cert c) throws Exception {
		Identity i = SecurityVendor.getInstance().allocateIdentity();
		i.init(csr.getPrivateKey().getPrivateKey(PW), PW, new Cert[] { c }, "a");
		return i;
	}

	/**
	 * Casts to InputStream, so it throws ClassCastException if getContent returned anything other
	 * than a stream.
	 */
	static String str(Object o) throws IOException {
		return new String(((InputStream) o).readAllBytes(), StandardCharsets.US_ASCII);
	}

	static byte[] out(Out o) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		o.write(b);
		return b.toByteArray();
	}

	interface Out {
		void write(OutputStream os) throws Exception;
	}

	/**
	 * Mode 1 signs with the one-argument "SHA256" form and yields an encapsulated pkcs7-mime part.
	 * Any other mode passes "SHA-512" with "RSA" explicitly and yields multipart/signed, which is
	 * why mode 0 shows micalg=sha-512 and a 64-byte digest.
	 */
	static SmimeSignedContent signed(int mode) throws Exception {
		SmimeSignedContent s = new SmimeSignedContent();
		s.init(mode);
		s.setContent("hello", "text/plain");
		if (mode == 1)
			s.sign(id, "SHA256");
		else
			s.sign(id, "SHA-512", "RSA");
		return s;
	}

	@Test
	void signDetachedAndEncapsulated() throws Exception {
		SmimeSignedContent d = signed(0);
		assertTrue(d.getContentType().startsWith("multipart/signed"));
		assertTrue(d.getContentType().contains("application/pkcs7-signature"));
		assertTrue(d.getContentType().contains("micalg=sha-512"));
		SmimeSignedContent e = signed(1);
		assertTrue(e.getContentType().contains("application/pkcs7-mime"));
		assertTrue(e.getContentType().contains("signed-data"));
		// More than 500 bytes of output shows that the signature and certificate are embedded in
		// the encapsulated part.
		assertTrue(out(os -> e.output(os, null)).length > 500);
	}

	@Test
	void keyUsageForbidsSigning() throws Exception {
		X500Name n = new X500Name("CN=Enc");
		// Same public key, but a critical key-usage extension that allows only keyEncipherment, so
		// any signing with this certificate must be refused.
		X509Certificate x = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(n, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), n, csr.getPublicKey())
				.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyEncipherment))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(csr.getPrivateKey().getPrivateKey(PW).getPrivateKey())));
		Identity enc = identity(CertFactory.createCert(x));
		assertThrows(KeyUsageMismatchException.class, () -> signed(0).sign(enc, "SHA256"));
		SignedMimeContent c = new SignedMimeContent(0);
		c.setContent(new ByteArrayInputStream("Content-Type: text/plain\r\n\r\nhi".getBytes()));
		// SignedMimeContent must apply the same key-usage check as SmimeSignedContent.
		assertThrows(KeyUsageMismatchException.class, () -> c.sign(enc, "SHA256"));
	}

	@Test
	void verifyDetachedEncapsulatedAndTampered() throws Exception {
		SmimeSignedContent d = signed(0);
		String type = d.getContentType();
		byte[] bytes = out(os -> d.output(os, null));
		SmimeSignedContent v = new SmimeSignedContent();
		// The cast to Object selects the Object overload; the content type must travel with the
		// bytes because its boundary parameter is what splits the multipart.
		v.setContent((Object) new MimeMultipart(new ByteArrayDataSource(bytes, type)));
		// verify() returns the signer certificate found in the message, while verify(cert) checks
		// the signature against a supplied certificate.
		assertEquals(cert.getCertificate(), v.verify().getCertificate());
		v.verify(cert);
		Cert[] chain = v.getCertificates();
		assertEquals(1, chain.length);
		assertEquals(cert.getCertificate(), chain[0].getCertificate());
		assertEquals("hello", v.getContent());
		// 64 bytes is a SHA-512 digest, matching the mode-0 signing algorithm.
		assertEquals(64, v.getMessageDigest(cert).length);

		SmimeSignedContent e = signed(1);
		SmimeSignedContent v2 = new SmimeSignedContent();
		// The encapsulated case round-trips the vendor MimeBodyPart through bytes before
		// verification.
		v2.setContent(new MimeBodyPart(new ByteArrayInputStream(out(os -> ((MimeBodyPart) e.getVendorSignedObject()).writeTo(os)))));
		assertEquals(cert.getCertificate(), v2.verify().getCertificate());
		assertEquals("hello", v2.getContent());

		String s = new String(bytes, StandardCharsets.US_ASCII);
		// i+9 skips "\r\n\r\nhello" (4 + 5 characters), so swapping in "Hello" changes one byte at
		// the same length, and both verify forms must reject it.
		int i = s.indexOf("\r\n\r\nhello");
		assertTrue(i > 0);
		SmimeSignedContent t = new SmimeSignedContent();
		t.setContent((Object) new MimeMultipart(new ByteArrayDataSource(s.substring(0, i) + "\r\n\r\nHello" + s.substring(i + 9), type)));
		assertThrows(AXSecurityException.class, t::verify);
		assertThrows(AXSecurityException.class, () -> t.verify(cert));
	}

	@Test
	void compressAndExpand() throws Exception {
		CompressedMimeContent c = new CompressedMimeContent();
		c.setContent(new ByteArrayInputStream("plain text".getBytes()), "text/plain", "7bit");
		assertTrue(c.getContentType().contains("smime.p7z"));
		assertTrue(c.getContentType().contains("compressed-data"));
		byte[] der = out(c::write);
		// 0x30 is the DER SEQUENCE tag, so the written form is raw DER rather than MIME text.
		assertEquals(0x30, der[0]);
		c.setCompressedContent(new ByteArrayInputStream(der));
		String text = str(c.getContent());
		// The expanded stream carries the MIME headers ahead of the body, hence contains for the
		// type and endsWith for the text.
		assertTrue(text.contains("text/plain") && text.endsWith("plain text"), text);
	}

	@Test
	void compressSignVerifyAndExpand() throws Exception {
		for (int mode = 0; mode < 2; mode++) {
			SignedMimeContent c = new SignedMimeContent(mode);
			c.setContent(new ByteArrayInputStream("Content-Type: text/plain\r\n\r\nhi there".getBytes()));
			c.sign(id, "SHA256");
			byte[] bytes = out(os -> c.output(os, null));
			SignedMimeContent v = new SignedMimeContent(mode);
			// Mode 0 output is reparsed as a multipart with its boundary-bearing type; mode 1
			// output is reparsed as a single body part.
			v.setContent(mode == 0 ? new MimeMultipart(new ByteArrayDataSource(bytes, c.getContentType()))
					: new MimeBodyPart(new ByteArrayInputStream(bytes)));
			assertEquals(cert.getCertificate(), v.verify().getCertificate());
			// 32 bytes is a SHA-256 digest.
			assertEquals(32, v.getMessageDigest(cert).length);
			assertEquals(cert.getCertificate(), v.getCertificates()[0].getCertificate());
			CompressedMimeContent x = new CompressedMimeContent();
			// The verified content is compressed data, which must be expanded to recover the
			// original headers and body.
			x.setCompressedContent((InputStream) v.getContent());
			String e = str(x.getContent());
			assertTrue(e.startsWith("Content-Type: text/plain") && e.endsWith("\r\n\r\nhi there"), e);
		}
	}

	@Test
	void signerCertificateMissingFailsVerify() throws Exception {
		SignedMimeContent c = new SignedMimeContent(1);
		c.setContent(new ByteArrayInputStream("Content-Type: text/plain\r\n\r\nhi".getBytes()));
		c.sign(id, "SHA256");
		MimeBodyPart signed = (MimeBodyPart) c.getVendorSignedObject();
		// Strips every certificate from the SignedData, so the verifier has no signer certificate
		// to find.
		CMSSignedData noCerts = CMSSignedData.replaceCertificatesAndCRLs(new CMSSignedData(signed.getInputStream()), new CollectionStore<>(java.util.List.of()), null, null);
		MimeBodyPart p = new MimeBodyPart();
		p.setContent(noCerts.getEncoded(), signed.getContentType());
		p.setHeader("Content-Type", signed.getContentType());
		// Setting the type and base64 encoding explicitly makes the rewritten part parse back as
		// S/MIME.
		p.setHeader("Content-Transfer-Encoding", "base64");
		SignedMimeContent v = new SignedMimeContent(1);
		v.setContent(new MimeBodyPart(new ByteArrayInputStream(out(p::writeTo))));
		assertTrue(assertThrows(AXSecurityException.class, v::verify).getMessage().contains("No Certificate"));
	}

	@Test
	void typedStreamIsCompressedWithItsType() throws Exception {
		SignedMimeContent c = new SignedMimeContent(1);
		// The typed overload puts the content type and transfer encoding into the compressed
		// payload, which is why both appear in the written output.
		c.setContent(new ByteArrayInputStream("typed".getBytes()), "text/plain", "7bit");
		c.sign(id, "SHA256");
		assertTrue(c.getContentType().contains("signed-data"));
		String s = new String(out(c::write), StandardCharsets.US_ASCII);
		assertTrue(s.contains("text/plain") && s.contains("7bit") && s.endsWith("typed"), s);
	}
}
