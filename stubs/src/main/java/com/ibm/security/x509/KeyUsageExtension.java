/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.KeyUsageExtension, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.x509;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyUsage;

/** The key usage extension (critical). */
public class KeyUsageExtension extends Extension {

	public static final String DIGITAL_SIGNATURE = "digital_signature";
	public static final String NON_REPUDIATION = "non_repudiation";
	public static final String KEY_ENCIPHERMENT = "key_encipherment";
	public static final String DATA_ENCIPHERMENT = "data_encipherment";
	public static final String KEY_CERTSIGN = "key_certsign";
	public static final String CRL_SIGN = "crl_sign";

	/** Bit names by bit number (RFC 5280 4.2.1.3); bit 4 is keyAgreement. */
	private static final List<String> BITS = Arrays.asList(DIGITAL_SIGNATURE, NON_REPUDIATION, KEY_ENCIPHERMENT,
			DATA_ENCIPHERMENT, "key_agreement", KEY_CERTSIGN, CRL_SIGN);

	private int usage;

	public KeyUsageExtension() {
	}

	public void set(String name, Object value) throws IOException {
		int bit = BITS.indexOf(name);
		if (bit < 0 || !(value instanceof Boolean)) {
			throw new IOException("bad key usage: " + name + "=" + value);
		}
		int mask = 0x80 >> bit;
		usage = ((Boolean) value).booleanValue() ? usage | mask : usage & ~mask;
	}

	@Override
	public String getName() {
		return "KeyUsage";
	}

	@Override
	org.bouncycastle.asn1.x509.Extension toExtension() throws IOException {
		return new org.bouncycastle.asn1.x509.Extension(org.bouncycastle.asn1.x509.Extension.keyUsage, true,
				new KeyUsage(usage).getEncoded());
	}
}
