package com.tibco.security.smime.new_;

import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;

/**
 * What SmimeSignedContent and SignedMimeContent share when they add a signer: the signed
 * attributes and the signature algorithm name.
 */
final class SigningHelper {

	private SigningHelper() {
	}

	/**
	 * @return a new vector holding the S/MIME capabilities attribute; the caller adds to it
	 */
	static ASN1EncodableVector createSignedAttributes() {
		SMIMECapabilityVector caps = new SMIMECapabilityVector();
		caps.addCapability(SMIMECapability.aES256_CBC);
		caps.addCapability(SMIMECapability.aES192_CBC);
		caps.addCapability(SMIMECapability.aES128_CBC);
		caps.addCapability(SMIMECapability.dES_EDE3_CBC);
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add(new SMIMECapabilitiesAttribute(caps));
		return attributes;
	}

	/**
	 * Builds a JCA signature name such as SHA256withRSA. The callers name their two algorithm
	 * arguments differently, so either may be the digest: a name holding "with" is taken as it is;
	 * otherwise the digest is whichever looks like one (SHA256 when neither does) and the other,
	 * or else the key's algorithm, is the signature algorithm.
	 *
	 * @param optAlg the optional third argument of sign, may be null
	 * @param alg the second argument of sign
	 */
	static String signatureAlgorithmFor(String optAlg, String alg, PrivateKey key) {
		for (String name : new String[] { alg, optAlg }) {
			if (name != null && name.toUpperCase().contains("WITH"))
				return name;
		}
		String digest = isDigest(alg) ? alg : isDigest(optAlg) ? optAlg : "SHA256";
		String sig = isDigest(alg) ? optAlg : alg;
		if (sig == null || isDigest(sig))
			sig = key.getAlgorithm();
		if (sig.equalsIgnoreCase("EC"))
			sig = "ECDSA";
		return digest.toUpperCase().replace("SHA-", "SHA") + "with" + sig;
	}

	private static boolean isDigest(String name) {
		return name != null && (name.toUpperCase().startsWith("SHA") || name.toUpperCase().startsWith("MD"));
	}
}
