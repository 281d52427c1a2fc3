/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.AlgorithmId, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 * Names are turned into OIDs through the OID aliases that the installed JCA providers register.
 */
package com.ibm.security.x509;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmId extends ASN1Object {

	public static final ASN1ObjectIdentifier sha256WithRSAEncryption_oid = PKCSObjectIdentifiers.sha256WithRSAEncryption;

	private final AlgorithmIdentifier algId;

	/** RSA (PKCS#1) algorithms carry NULL parameters, the others none. */
	public AlgorithmId(ASN1ObjectIdentifier oid) {
		algId = oid.on(PKCSObjectIdentifiers.pkcs_1) ? new AlgorithmIdentifier(oid, DERNull.INSTANCE)
				: new AlgorithmIdentifier(oid);
	}

	/** The identifier of a signature algorithm given by its JCA name (any case). */
	public static AlgorithmId get(String name) throws NoSuchAlgorithmException {
		String prefix = "Alg.Alias.Signature.OID.";
		for (Provider p : Security.getProviders()) {
			for (String key : p.stringPropertyNames()) {
				if (key.startsWith(prefix) && name.equalsIgnoreCase(p.getProperty(key))) {
					return new AlgorithmId(new ASN1ObjectIdentifier(key.substring(prefix.length())));
				}
			}
		}
		throw new NoSuchAlgorithmException("no OID known for " + name);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return algId.toASN1Primitive();
	}
}
