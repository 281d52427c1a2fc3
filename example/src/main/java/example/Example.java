package example;

import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.DN;
import com.tibco.security.TIBCOSecurity;

import java.math.BigInteger;
import java.util.Date;
import java.util.HexFormat;

/**
 * Starts the vendor and makes a self-signed certificate for the DN given on the command line.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		System.out.println("vendor: " + TIBCOSecurity.getVendor());
		Date now = new Date();
		Cert cert = CSR.getInstance().generateSelfSignedCert("changeit".toCharArray(), 2048, "RSA",
				new DN(args[0]), now, new Date(now.getTime() + 365L * 24 * 3600 * 1000),
				BigInteger.valueOf(now.getTime()));
		System.out.println("subject: " + cert.getSubjectDN());
		System.out.println("fingerprint: " + HexFormat.ofDelimiter(":").formatHex(cert.getFingerprint()));
	}
}
