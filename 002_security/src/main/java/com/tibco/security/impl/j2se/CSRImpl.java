/*
 * Generates a new key pair and turns it into either a PKCS#10 certification request or a
 * self-signed X.509 certificate, built with the Harmony ASN.1 classes and signed through the JCA
 * Signature API. Both generators go through createKeyPair, which keeps the private key in shrouded
 * form and the public key in instance fields, so getPrivateKey and getPublicKey return the key
 * pair made by the most recent generator call. The key algorithm name (RSA, DSA or EC,
 * case-insensitive) picks the signature algorithm identifier used for the request or certificate.
 */
package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.DN;
import com.tibco.security.PK;
import com.tibco.security.PKFactory;
import com.tibco.security.ShroudedPK;
import com.tibco.security.impl.OoOO.SecurityVendor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.harmony.security.pkcs10.CertificationRequest;
import org.apache.harmony.security.pkcs10.CertificationRequestInfo;
import org.apache.harmony.security.x501.Name;
import org.apache.harmony.security.x509.AlgorithmIdentifier;
import org.apache.harmony.security.x509.AlternativeName;
import org.apache.harmony.security.x509.BasicConstraints;
import org.apache.harmony.security.x509.Certificate;
import org.apache.harmony.security.x509.Extension;
import org.apache.harmony.security.x509.Extensions;
import org.apache.harmony.security.x509.GeneralName;
import org.apache.harmony.security.x509.GeneralNames;
import org.apache.harmony.security.x509.KeyUsage;
import org.apache.harmony.security.x509.SubjectKeyIdentifier;
import org.apache.harmony.security.x509.SubjectPublicKeyInfo;
import org.apache.harmony.security.x509.TBSCertificate;
import org.apache.harmony.security.x509.Validity;

/**
 *
 * J2SE CSR implementation, using the Apache Harmony ASN.1 classes.
 */
public class CSRImpl extends CSR {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Null until createKeyPair succeeds; each later generator call replaces it and m_publicKey
	 * together.
	 */
	private ShroudedPK privateKey = null;
	private PublicKey m_publicKey;

	/**
	 * The three identifiers pair each supported key algorithm with a SHA-256 signature algorithm;
	 * both generators choose among them with the same case-insensitive test.
	 */
	private static final AlgorithmIdentifier SHA256withDSA = new AlgorithmIdentifier( "2.16.840.1.101.3.4.3.2", new byte[] { (byte) 0x05, (byte) 0x00 } );

	private static final AlgorithmIdentifier SHA2withRSA = new AlgorithmIdentifier( "1.2.840.113549.1.1.11", new byte[] { (byte) 0x05, (byte) 0x00 } );

	private static final AlgorithmIdentifier ECDSAWITHSHA256 = new AlgorithmIdentifier("1.2.840.10045.4.3.2", new byte[] { (byte) 0x05, (byte) 0x00 } );

	/* (non-Javadoc)
	 * @see com.tibco.security.CSR#generateCSR(char[], int, java.lang.String, com.tibco.security.DN)
	 */
	@Override
	public byte[] generateCSR(char[] key_password, int keySize, String keyAlgorithm, DN dn) throws AXSecurityException {

		// The key pair, and with it the stored shrouded and public keys, is made before the
		// algorithm name is checked, so an unrecognized name that a provider can still generate
		// leaves those fields set while this call throws.
		KeyPair pair = createKeyPair(key_password, keySize, keyAlgorithm);

		try {

			// The JCA public key's X.509 encoding is decoded again into the Harmony structure that
			// the request info embeds.
			SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo) SubjectPublicKeyInfo.ASN1.decode(pair.getPublic().getEncoded());
			Name name = new Name(dn.toString());

			// Version 0 with no attributes; the info is signed below exactly as encoded here.
			CertificationRequestInfo certrequestInfo = new CertificationRequestInfo(0, name, spki, null);

			AlgorithmIdentifier req_sigalg = null;

			if (keyAlgorithm.equalsIgnoreCase("RSA")) {
				req_sigalg = SHA2withRSA;
			}
			else if (keyAlgorithm.equalsIgnoreCase("DSA")) {
				req_sigalg = SHA256withDSA;
			}
			else if (keyAlgorithm.equalsIgnoreCase("EC")) {
				req_sigalg = ECDSAWITHSHA256;
			}
			else {
				throw new AXSecurityException("unrecognized key algorithm: " + keyAlgorithm);
			}

			// The provider is resolved from the identifier's algorithm name, not from the dotted
			// identifier string.
			Signature signature = Signature.getInstance(req_sigalg.getAlgorithmName());
			signature.initSign(pair.getPrivate());
			signature.update(certrequestInfo.getEncoded());

			// The request carries the info, the chosen identifier and the signature, and its DER
			// encoding is the result.
			CertificationRequest certrequest = new CertificationRequest(certrequestInfo, req_sigalg, signature.sign());
			return certrequest.getEncoded();
		}
		catch (NoSuchAlgorithmException nsae) {
			throw new  AXSecurityException(nsae);
		}
		catch (IOException ioe) {
			throw new AXSecurityException(ioe);
		}
		catch (InvalidKeyException ike) {
			throw new AXSecurityException(ike);
		}
		catch (SignatureException e) {
			throw new AXSecurityException(e);
		}
	}

	/**
	 * @param key_password
	 * @param keySize
	 * @param keyAlgorithm
	 * @return keypair
	 * @throws AXSecurityException
	 */
	KeyPair createKeyPair(char[] key_password, int keySize, String keyAlgorithm) throws AXSecurityException {
		KeyPairGenerator keygen;
		try {
			// The first JCE provider from SecurityVendor is tried first.
			String provider = SecurityVendor.getInstance().getJCEProvider(0);
			try {
				keygen = KeyPairGenerator.getInstance(keyAlgorithm, provider);
			}
			catch (NoSuchAlgorithmException nsae) {
				logger.debug(provider + "doesn't have " + keyAlgorithm);
				// Only a missing algorithm falls back to any installed provider; a provider name
				// that is not installed raises NoSuchProviderException, which skips this fallback
				// and is wrapped by the outer catch.
				keygen = KeyPairGenerator.getInstance(keyAlgorithm);
			}

			// The meaning of keySize depends on the algorithm, for example the modulus length for
			// RSA.
			keygen.initialize(keySize);
			KeyPair rcKeyPair = keygen.generateKeyPair();

			PK tempPK = PKFactory.createPK(rcKeyPair.getPrivate());
			// The private key is kept only in shrouded form under key_password, and the plain
			// wrapper is dropped right after.
			privateKey = PKFactory.createShroudedPK(tempPK, key_password, 2);
			tempPK = null;
			m_publicKey = rcKeyPair.getPublic();

			return rcKeyPair;
		}
		catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.tibco.security.CSR#generateSelfSignedCert(char[], int, java.lang.String, com.tibco.security.DN, java.util.Date, java.util.Date, java.math.BigInteger)
	 */
	@Override
	public Cert generateSelfSignedCert(char[] key_password, int keySize, String keyAlgorithm, DN dn, Date notBefore, Date notAfter, BigInteger serial) throws AXSecurityException {

		AlgorithmIdentifier req_sigalg = null;

		// Unlike generateCSR, the name is checked before any key is made, so an unrecognized name
		// throws with the stored keys unchanged.
		if (keyAlgorithm.equalsIgnoreCase("RSA")) {
			req_sigalg = SHA2withRSA;
		}
		else if (keyAlgorithm.equalsIgnoreCase("DSA")) {
			req_sigalg = SHA256withDSA;
		}
		else if (keyAlgorithm.equalsIgnoreCase("EC")) {
			req_sigalg = ECDSAWITHSHA256;
		}
		else {
			throw new AXSecurityException("unrecognized key algorithm: " + keyAlgorithm);
		}

		KeyPair pair = createKeyPair(key_password, keySize, keyAlgorithm);

		try {
			SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo) SubjectPublicKeyInfo.ASN1.decode(pair.getPublic().getEncoded());
			Name name = new Name(dn.toString());
			Validity validity = new Validity(notBefore, notAfter);

			List extensions = new ArrayList();

			//			KeyUsage ::= BIT STRING {
			//				     digitalSignature        (0),
			//				     nonRepudiation          (1),
			//				     keyEncipherment         (2),
			//				     dataEncipherment        (3),
			//				     keyAgreement            (4),
			//				     keyCertSign             (5),
			//				     cRLSign                 (6),
			//				     encipherOnly            (7),
			//				     decipherOnly            (8) }
			//			digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment, keyCertSign, cRLSign
			boolean[] usages = new boolean[9];
			usages[0] = true;
			usages[1] = true;
			usages[2] = true;
			usages[3] = true;
			usages[5] = true;
			usages[6] = true;
			// KeyUsage is the only extension marked critical.
			extensions.add(new Extension("2.5.29.15", true, new KeyUsage(usages)));

			// basicConstraints: empty SEQUENCE
			byte[] encoding = new byte[2];
			encoding[0] = 48;
			// With no cA flag, the basic constraints mark this certificate as not a CA.
			extensions.add(new Extension("2.5.29.19", false, new BasicConstraints(encoding)));

			String email = dn.getAttributeValue("EMAILADDRESS");
			if (email != null) {
				GeneralNames gns = new GeneralNames();
				// Tag 1 is the rfc822Name form, so the subject alternative name is added only when
				// the DN carries an e-mail attribute.
				gns.addName(new GeneralName(1, email));
				AlternativeName altname = new AlternativeName(true, gns);
				extensions.add(new Extension("2.5.29.17", false, altname));
			}

			// Subject Key Identifier
			MessageDigest sha1 = MessageDigest.getInstance("SHA");
			sha1.reset();
			// The identifier is the SHA-1 of the public key bit string alone, without the
			// algorithm part of the SubjectPublicKeyInfo.
			byte[] digest = sha1.digest(spki.getSubjectPublicKey());
			extensions.add(new Extension("2.5.29.14", false, new SubjectKeyIdentifier(digest)));

			Extensions extM = new Extensions(extensions);
			// Version value 2 encodes X.509 v3, which extensions require; the same name as issuer
			// and subject makes the certificate self-signed.
			TBSCertificate tbsCertificate = new TBSCertificate(2, serial, req_sigalg, name, validity, name, spki, null, null, extM);

			// Here the dotted identifier string itself is passed to Signature.getInstance, so an
			// installed provider must accept that form.
			Signature signature = Signature.getInstance(req_sigalg.getAlgorithm());
			signature.initSign(pair.getPrivate());
			signature.update(tbsCertificate.getEncoded());
			byte[] bytes = signature.sign();

			Certificate cert = new Certificate(tbsCertificate, req_sigalg, bytes);
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			// The Harmony encoding is parsed again by the standard factory so that CertImpl wraps
			// a java.security X509Certificate.
			X509Certificate x509Cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
			return new CertImpl(x509Cert);
		}
		catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}
	/* (non-Javadoc)
	 * @see com.tibco.security.CSR#getPrivateKey()
	 */
	@Override
	public ShroudedPK getPrivateKey() {
		// Null until a generator has run.
		return privateKey;
	}
	/* (non-Javadoc)
	 * @see com.tibco.security.CSR#getPublicKey()
	 */
	@Override
	public PublicKey getPublicKey() {
		return m_publicKey;
	}
}
