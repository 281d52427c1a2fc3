/*
 * Creates a fresh key pair and turns it into either a signed PKCS#10 certification request or a
 * self-signed X.509 certificate. It builds and encodes the structures with Apache Harmony ASN.1
 * classes and signs them with a JCA Signature. Both public paths call generateKeyPair first, which
 * also records the private key, wrapped as a ShroudedPK under the caller's password, and the
 * public key in instance fields. getPrivateKey and getPublicKey therefore return the pair from the
 * most recent generation, or null before any. The key algorithm name, compared case-insensitively,
 * picks one of three fixed signature algorithms.
 */
package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.DN;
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
 * CSR (Certificate Signing Request) PKCS10 provider based on BCFIPS using the Apache Harmony
 * Library
 */
public class CSRImpl
	extends CSR
{

	/**
	 * Chosen for keys named DSA. Each of these identifiers holds an OID and parameter bytes that
	 * are encoded as given into the signed structure and also select the JCA Signature to use.
	 */
	static final private AlgorithmIdentifier SHA1withDSA = new AlgorithmIdentifier("1.2.840.10040.4.3", new byte[] { 5, 0 });

	/**
	 * Chosen for keys named RSA.
	 */
	static final private AlgorithmIdentifier SHA2withRSA = new AlgorithmIdentifier("1.2.840.113549.1.1.11", new byte[] { 5, 0 });

	/**
	 * Chosen for keys named EC.
	 */
	static final private AlgorithmIdentifier ECDSAWITHSHA256 = new AlgorithmIdentifier("1.2.840.10045.4.3.2", new byte[] { 5, 0 });

	private static final long serialVersionUID = 1L;
	/**
	 * Set by generateKeyPair and replaced by each later generation; null until a pair has been
	 * generated.
	 */
	private ShroudedPK privateKey = null;
	private PublicKey m_publicKey;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.CSR#generateCSR(char[], int, java.lang.String, com.tibco.security.DN)
	 */
	public byte[] generateCSR(char[] password,
	                          int keySize,
	                          String keyAlgorithm,
	                          DN name)
		throws AXSecurityException
	{
		// Keys are generated before the algorithm name is checked below, so a name the provider
		// accepts but this method does not still replaces the stored keys before the request is
		// rejected.
		KeyPair jcePair = generateKeyPair(password, keySize, keyAlgorithm);

		try {

			// Re-decodes the JCA public key's X.509 encoding into Harmony's SubjectPublicKeyInfo
			// so it can be embedded in the request.
			SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo)SubjectPublicKeyInfo.ASN1.decode(jcePair.getPublic().getEncoded());

			// The DN is carried over through its string form, so Name must be able to parse
			// whatever DN.toString produces.
			Name subjName = new Name(name.toString());

			// Version 0, with no attributes.
			CertificationRequestInfo requestInfo =
					new CertificationRequestInfo(0, subjName, spki, null);

			AlgorithmIdentifier sigAlg;
			if (keyAlgorithm.equalsIgnoreCase("RSA")) {
				sigAlg = SHA2withRSA;

			} else if (keyAlgorithm.equalsIgnoreCase("DSA")) {
				sigAlg = SHA1withDSA;

			} else if (keyAlgorithm.equalsIgnoreCase("EC")) {
				sigAlg = ECDSAWITHSHA256;

			} else {
				throw new AXSecurityException("unrecognized key algorithm: " + keyAlgorithm);
			}

			// The Signature is looked up by the identifier's algorithm name; the self-signed path
			// below looks it up by the OID string instead.
			Signature signature =
					Signature.getInstance(sigAlg.getAlgorithmName());

			signature.initSign(jcePair.getPrivate());
			// Only the DER encoding of the request info is signed; the info, algorithm and
			// signature bytes are then combined into the final request.
			signature.update(requestInfo.getEncoded());
			CertificationRequest request =
					new CertificationRequest(requestInfo, sigAlg, signature.sign());

			// Returns the DER-encoded request; each checked exception below is wrapped in
			// AXSecurityException.
			return request.getEncoded();

		} catch (NoSuchAlgorithmException e) {
			throw new AXSecurityException(e);
		} catch (IOException e) {
			throw new AXSecurityException(e);
		} catch (InvalidKeyException e) {
			throw new AXSecurityException(e);
		} catch (SignatureException e) {
			throw new AXSecurityException(e);
		}
	}

	/**
	 * Generate a key pair using the provided parameters.
	 * 
	 * @param password
	 *            input password to create ShroudedPK
	 * @param keySize
	 *            the key size
	 * @param keyAlgorithm
	 *            RSA, DSA or EC
	 * 
	 * @return KeyPair
	 * @throws AXSecurityException
	 */
	KeyPair generateKeyPair(char[] password,
	                        int keySize,
	                        String keyAlgorithm)
		throws AXSecurityException
	{
		try {
			KeyPairGenerator g;
			// Tries the vendor's first configured JCE provider, and falls back to the default
			// provider search if that provider lacks the algorithm.
			String jceProvider = SecurityVendor.getInstance().getJCEProvider(0);

			try {
				g = java.security.KeyPairGenerator.getInstance(keyAlgorithm, jceProvider);
			} catch (NoSuchAlgorithmException ex) {
				logger.debug(jceProvider + "doesn't have " + keyAlgorithm);
				g = java.security.KeyPairGenerator.getInstance(keyAlgorithm);
			}
			// An unsupported key size fails here and, like every exception in this method, comes
			// back wrapped in AXSecurityException.
			g.initialize(keySize);
			KeyPair pair = g.generateKeyPair();

			// The private key is kept only in shrouded form, protected by the caller's password;
			// the last argument is passed through as given.
			ShroudedPK pk = PKFactory.createShroudedPK(PKFactory.createPK(pair.getPrivate()), password, 2);

			// Both fields are assigned only after shrouding succeeds, so a failure leaves the
			// previous pair in place.
			privateKey = pk;
			m_publicKey = pair.getPublic();

			return pair;
		} catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.CSR#generateSelfSignedCert(char[], int, java.lang.String,
	 * com.tibco.security.DN, java.util.Date, java.util.Date, java.math.BigInteger)
	 */
	public Cert generateSelfSignedCert(char[] password,
	                                   int keySize,
	                                   String keyAlgorithm,
	                                   DN name,
	                                   Date notBefore,
	                                   Date notAfter,
	                                   BigInteger serialNumber)
		throws AXSecurityException
	{

		AlgorithmIdentifier sigAlg;
		// Unlike generateCSR, this checks the name before any key is generated, so an unsupported
		// name leaves the stored keys unchanged.
		if (keyAlgorithm.equalsIgnoreCase("RSA")) {
			sigAlg = SHA2withRSA;

		} else if (keyAlgorithm.equalsIgnoreCase("DSA")) {
			sigAlg = SHA1withDSA;

		} else if (keyAlgorithm.equalsIgnoreCase("EC")) {
			sigAlg = ECDSAWITHSHA256;

		} else {
			throw new AXSecurityException("unrecognized key algorithm: " + keyAlgorithm);
		}

		KeyPair jcePair = generateKeyPair(password, keySize, keyAlgorithm);

		try {
			SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo)SubjectPublicKeyInfo.ASN1.decode(jcePair.getPublic().getEncoded());
			Name subjName = new Name(name.toString());
			// Issuer and subject are the same name, which makes the certificate self-signed, the
			// form ChainVerifierImpl expects at the top of a chain.
			Name issName = subjName;

			Validity interval = new Validity(notBefore, notAfter);

			List<Extension> extensions = new ArrayList<Extension>();

			// build key usage
			boolean keyUsageBits[] = new boolean[9];
			// Bits 0–3, 5 and 6 are set and bit 4 is left false. Bit 5 is keyCertSign, which
			// ChainVerifierImpl requires of every issuer, so this certificate can sign others.
			keyUsageBits[0] = true;
			keyUsageBits[1] = true;
			keyUsageBits[2] = true;
			keyUsageBits[3] = true;
			// bit 4 is 0
			keyUsageBits[5] = true;
			keyUsageBits[6] = true;
			KeyUsage keyUsage = new KeyUsage(keyUsageBits);

			// The key usage extension is marked critical; the other extensions below are not.
			Extension keyUsageExt = new Extension("2.5.29.15", true, keyUsage);
			extensions.add(keyUsageExt);
			// keyUsage end

			byte[] basicConstraintsValue = new byte[2];
			basicConstraintsValue[0] = 48; // Sequence of length 0
			basicConstraintsValue[1] = 0;
			BasicConstraints basicConstraints = new BasicConstraints(basicConstraintsValue);

			Extension basicConstraintsExt = new Extension("2.5.29.19", false, basicConstraints);
			extensions.add(basicConstraintsExt);

			// Null when the DN has no such attribute, in which case no subject alternative name is
			// added.
			String email = name.getAttributeValue("EMAILADDRESS");

			if (email != null) {
				// subject alternative name with the e-mail address as rfc822Name (tag 1)
				GeneralNames generalNames = new GeneralNames();
				generalNames.addName(new GeneralName(1, email));

				AlternativeName alternativeName = new AlternativeName(true, generalNames);
				Extension AlternativeNameExt = new Extension("2.5.29.17", false, alternativeName);
				extensions.add(AlternativeNameExt);
			}

			// extension subjectKeyIdentifier
			MessageDigest sha = MessageDigest.getInstance("SHA");
			byte[] keyIdentifier;
			sha.reset();
			// A SHA-1 digest of the public key bits alone, not the whole SubjectPublicKeyInfo,
			// which gives a 20-byte identifier.
			keyIdentifier = sha.digest(spki.getSubjectPublicKey());
			SubjectKeyIdentifier subjectKeyIdentifier = new SubjectKeyIdentifier(keyIdentifier);
			Extension subjectKeyIdentifierExt =
					new Extension("2.5.29.14", false, subjectKeyIdentifier);
			extensions.add(subjectKeyIdentifierExt);

			Extensions extensionsSet = new Extensions(extensions);

			// Version value 2 is how X.509 encodes v3, the version that allows extensions. The
			// same algorithm identifier is used here and in the outer certificate, and
			// serialNumber is used as given.
			TBSCertificate tbsCert =
					new TBSCertificate(2, serialNumber, sigAlg, subjName,
							interval, issName, spki, null, null, extensionsSet);

			// Looked up by OID string rather than by algorithm name.
			Signature signature = Signature.getInstance(sigAlg.getAlgorithm());
			signature.initSign(jcePair.getPrivate());
			signature.update(tbsCert.getEncoded());

			byte[] sigVal = signature.sign();

			Certificate cert = new Certificate(tbsCert, sigAlg, sigVal);

			// Re-parses the Harmony encoding with a JCA CertificateFactory, so the result is a
			// standard X509Certificate that CertImpl can wrap; any failure in this block is
			// wrapped in AXSecurityException.
			ByteArrayInputStream in = new ByteArrayInputStream(cert.getEncoded());
			CertificateFactory certFactory = CertificateFactory.getInstance("X509");
			X509Certificate jcecert = (X509Certificate) certFactory.generateCertificate(in);
			return new CertImpl(jcecert);

		} catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.tibco.security.CSR#getPrivateKey()
	 */
	public ShroudedPK getPrivateKey()
	{
		return privateKey;
	}

	/* (non-Javadoc)
	 * @see com.tibco.security.CSR#getPublicKey()
	 */
	public PublicKey getPublicKey()
	{
		return m_publicKey;
	}
}
