/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.AlgorithmIdentifier, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import java.io.IOException;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public class AlgorithmIdentifier extends ASN1Object {

	private static final Map<String, String> NAMES = Map.of(
		"1.2.840.10040.4.3", "SHA1withDSA",
		"2.16.840.1.101.3.4.3.2", "SHA256withDSA",
		"1.2.840.113549.1.1.5", "SHA1withRSA",
		"1.2.840.113549.1.1.11", "SHA256withRSA",
		"1.2.840.10045.4.1", "SHA1withECDSA",
		"1.2.840.10045.4.3.2", "SHA256withECDSA");

	private final String oid;
	private final ASN1Primitive params;

	/** derParams is the DER encoding of the parameters, or null when they are absent. */
	public AlgorithmIdentifier(String oid, byte[] derParams) {
		this.oid = oid;
		try {
			this.params = derParams == null ? null : ASN1Primitive.fromByteArray(derParams);
		}
		catch (IOException e) {
			throw new IllegalArgumentException("bad algorithm parameters", e);
		}
	}

	/** The OID in dotted form. */
	public String getAlgorithm() {
		return oid;
	}

	/** The JCA signature name for the OID, or the OID itself when it is not known here. */
	public String getAlgorithmName() {
		return NAMES.getOrDefault(oid, oid);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
		return params == null ? new DERSequence(id) : new DERSequence(new ASN1Object[] { id, params });
	}
}
