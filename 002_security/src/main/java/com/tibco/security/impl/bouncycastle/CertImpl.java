/*
 * Wraps a single java.security X509Certificate behind the Cert interface. A certificate enters
 * through the constructor or one of the init methods; when bytes or a javax.security certificate
 * are supplied, they are parsed with a class-wide BCFIPS X.509 factory. Every other method reads
 * from that wrapped certificate. Until it is set the wrapped value is null, and accessors that
 * dereference it will fail.
 */
package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Implementation class for Cert using BCFIPS libraries
 * 
 */
public class CertImpl
	implements Cert
{
	private static final long serialVersionUID = 1046143072625034831L;
	X509Certificate stdCert = null;
	/**
	 * Created once when the class loads; if the BCFIPS provider is absent, class initialization
	 * fails with a RuntimeException and the class cannot be used.
	 */
	private static CertificateFactory cf = null;

	static {
		try {
			cf = CertificateFactory.getInstance("X.509", "BCFIPS");
		} catch (CertificateException e) {
			throw new RuntimeException("Error: no X.509 CertificateFactory available");
		} catch (NoSuchProviderException e) {
			throw new RuntimeException("Error: no X.509 CertificateFactory available");
		}
	}

	/**
	 * Default constructor.
	 */
	public CertImpl()
	{
	}

	/**
	 * Construct with a cert.
	 * 
	 * @param cert
	 *            the cert
	 */
	public CertImpl(X509Certificate cert)
	{
		stdCert = cert;
	}

	// implementation of interface methods

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Cert#init(java.io.InputStream)
	 */
	public void init(InputStream inStream)
		throws IOException, AXSecurityException
	{
		try {
			// Reads one certificate from the stream; parse errors come back as
			// AXSecurityException.
			stdCert = (X509Certificate) cf.generateCertificate(inStream);
		} catch (CertificateException e) {
			throw new AXSecurityException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.tibco.security.Cert#init(java.security.cert.X509Certificate)
	 */
	public void init(X509Certificate inCert)
		throws AXSecurityException
	{
		stdCert = inCert;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Cert#init(java.lang.Object)
	 */
	public void init(Object certificate)
		throws AXSecurityException
	{
		if (certificate instanceof X509Certificate) {
			// Any other type is accepted only if it is a javax.security certificate, which is
			// converted through its encoding; everything else is rejected.
			stdCert = (X509Certificate) certificate;
		} else if (certificate instanceof javax.security.cert.X509Certificate) {
			// convert a javax.security certificate by re-parsing its encoding
			javax.security.cert.X509Certificate jcecert = (javax.security.cert.X509Certificate) certificate;
			try {
				byte[] encoded = jcecert.getEncoded();
				stdCert =
						(X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
			} catch (Exception e) {
				throw new AXSecurityException(e);
			}

		} else {
			throw new AXSecurityException("Unsupported object type");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Cert#getCertificate()
	 */
	public X509Certificate getCertificate()
		throws AXSecurityException
	{
		return stdCert;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Cert#getContents()
	 */
	public Object getContents()
		throws AXSecurityException
	{
		return stdCert;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Cert#getIssuerDN()
	 */
	public Principal getIssuerDN()
	{
		return stdCert.getIssuerDN();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Cert#getSubjectDN()
	 */
	public Principal getSubjectDN()
	{
		return stdCert.getSubjectDN();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Cert#getFingerprint()
	 */
	public byte[] getFingerprint()
	{
		try {
			// A 16-byte MD5 digest of the DER encoding; returns null instead of throwing if
			// encoding or digesting fails.
			MessageDigest md = MessageDigest.getInstance("MD5");
			return md.digest(stdCert.getEncoded());
		} catch (CertificateEncodingException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Cert#getRDNFromSubject(java.lang.String)
	 */
	public String getRDNFromSubject(String tag)
		throws AXSecurityException
	{
		// Works on the principal's string form, splitting it on commas and then each RDN on '='.
		String subject = getSubjectDN().toString();
		StringTokenizer tok = new StringTokenizer(subject, ",");
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken();
			// A quoted value may hold commas: join the pieces up to its closing quote.
			while (s.chars().filter(c -> c == '"').count() % 2 == 1 && tok.hasMoreTokens())
				s += "," + tok.nextToken();
			// For the subject CN="Doe, J",O=Acme the tokens are CN="Doe, J" and O=Acme. The first
			// token has one quote, so it is joined with the next to give CN="Doe, J" before
			// matching.
			StringTokenizer a = new StringTokenizer(s, "=");
			if (a.hasMoreTokens()) {
				// The tag is matched exactly and case-sensitively against the trimmed attribute
				// name, and the first match wins.
				if (a.nextToken().trim().equals(tag)) {
					if (a.hasMoreTokens()) {
						// The value is everything after the first '=', so a value containing '='
						// stays whole. CN="Doe, J" yields "Doe, J", and the surrounding quotes are
						// stripped below to give Doe, J.
						String rc = s.substring(s.indexOf('=') + 1);
						if (rc.charAt(0) == '"') {
							return rc.substring(1, rc.length() - 1);
						}
						return rc;
					}
				}
			}
		}
		// Reached when no RDN name equals tag.
		throw new AXSecurityException("RDN not found: " + tag);
	}

	/**
	 * Gets the DER encoding of this certificate.
	 * 
	 */
	public byte[] getEncoded()
		throws AXSecurityException
	{
		try {
			return stdCert.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new AXSecurityException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CertImpl)) {
			return false;
		}
		// Equality is delegated to the wrapped certificates.
		return (((CertImpl) obj).stdCert.equals(stdCert));
	}

	public int hashCode()
	{
		// Gives 0 when no certificate is set.
		return Objects.hashCode(stdCert);
	}

	/*
	 * dump contents
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		if (stdCert == null) {
			// Marks a wrapper that holds no certificate.
			return super.toString() + "<EMPTY";
		}
		return stdCert.toString();
	}
}
