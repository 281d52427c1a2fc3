/*
 * Stand-in for the IBM JDK's com.ibm.security.pkcs10.CertificationRequest (a PKCS#10 request), written from
 * its callers in this project. The signature is made by the JDK's JCA (java.security.Signature).
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.pkcs10;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;

import com.ibm.security.pkcsutil.PKCSException;
import com.ibm.security.x509.AlgorithmId;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class CertificationRequest {

	private final org.bouncycastle.asn1.pkcs.CertificationRequest req;

	/**
	 * Signs the request info with key. digestAlg is a digest name ("SHA256") joined with the key's
	 * algorithm, or a full signature name containing "WITH".
	 */
	public CertificationRequest(CertificationRequestInfo info, PrivateKey key, String digestAlg)
			throws NoSuchAlgorithmException, PKCSException {
		String sigAlg = digestAlg;
		if (!digestAlg.toUpperCase().contains("WITH")) {
			String keyAlg = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
			sigAlg = digestAlg + "with" + keyAlg;
		}
		AlgorithmIdentifier algId = AlgorithmIdentifier.getInstance(AlgorithmId.get(sigAlg));
		try {
			Signature s = Signature.getInstance(sigAlg);
			s.initSign(key);
			s.update(info.getEncoded(ASN1Encoding.DER));
			req = new org.bouncycastle.asn1.pkcs.CertificationRequest(info.info, algId, new DERBitString(s.sign()));
		}
		catch (NoSuchAlgorithmException e) {
			throw e;
		}
		catch (GeneralSecurityException | IOException e) {
			throw new PKCSException("cannot sign the request: " + e, e);
		}
	}

	/** Parses a DER-encoded request. */
	public CertificationRequest(byte[] der) {
		req = org.bouncycastle.asn1.pkcs.CertificationRequest.getInstance(der);
	}

	public CertificationRequestInfo getCertRequestInfo() {
		return new CertificationRequestInfo(req.getCertificationRequestInfo());
	}

	/** Writes the DER encoding. */
	public void encode(OutputStream out) throws IOException {
		out.write(req.getEncoded(ASN1Encoding.DER));
	}
}
