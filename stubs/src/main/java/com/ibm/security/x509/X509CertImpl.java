/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.X509CertImpl, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 * sign() signs with the JCA (java.security.Signature) and has the JDK's CertificateFactory parse the result;
 * the X509Certificate methods then hand on to that parsed certificate.
 */
package com.ibm.security.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

public class X509CertImpl extends X509Certificate {

	private static final long serialVersionUID = 1L;

	private final X509CertInfo info;
	private X509Certificate cert;

	public X509CertImpl(X509CertInfo info) {
		this.info = info;
	}

	/** Builds the v3 certificate from the info and signs it with key and the provider's sigAlg. */
	public void sign(PrivateKey key, String sigAlg, String provider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		try {
			Object version = info.fields.get(X509CertInfo.VERSION);
			// An unset version still gives a v3 certificate, and any version other than 2 (v3) is
			// refused. The JDK's X509CertImpl instead signs v1 and v2 certificates as well.
			if (version != null && (Integer) version != 2) {
				throw new CertificateException("only v3 certificates are built");
			}
			AlgorithmIdentifier algId = AlgorithmIdentifier
					.getInstance(((CertificateAlgorithmId) field(X509CertInfo.ALGORITHM_ID)).algId);
			CertificateValidity validity = (CertificateValidity) field(X509CertInfo.VALIDITY);
			V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
			g.setSerialNumber(new ASN1Integer((BigInteger) field(X509CertInfo.SERIAL_NUMBER)));
			g.setSignature(algId);
			g.setIssuer(org.bouncycastle.asn1.x500.X500Name.getInstance(field(X509CertInfo.ISSUER)));
			g.setStartDate(new Time(validity.notBefore));
			g.setEndDate(new Time(validity.notAfter));
			g.setSubject(org.bouncycastle.asn1.x500.X500Name.getInstance(field(X509CertInfo.SUBJECT)));
			g.setSubjectPublicKeyInfo(
					SubjectPublicKeyInfo.getInstance(((PublicKey) field(X509CertInfo.KEY)).getEncoded()));
			CertificateExtensions exts = (CertificateExtensions) info.fields.get(X509CertInfo.EXTENSIONS);
			if (exts != null) {
				g.setExtensions(exts.toExtensions());
			}
			TBSCertificate tbs = g.generateTBSCertificate();
			Signature s = Signature.getInstance(sigAlg, provider);
			s.initSign(key);
			s.update(tbs.getEncoded(ASN1Encoding.DER));
			byte[] der = new DERSequence(new ASN1Encodable[] { tbs, algId, new DERBitString(s.sign()) })
					.getEncoded(ASN1Encoding.DER);
			cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		}
		catch (IOException e) {
			throw new CertificateException("cannot encode the certificate: " + e, e);
		}
	}

	private Object field(String name) throws CertificateException {
		Object v = info.fields.get(name);
		if (v == null) {
			throw new CertificateException("certificate field not set: " + name);
		}
		return v;
	}

	private X509Certificate c() {
		if (cert == null) {
			throw new IllegalStateException("certificate not signed yet");
		}
		return cert;
	}

	public byte[] getEncoded() throws java.security.cert.CertificateEncodingException { return c().getEncoded(); }
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException { c().verify(key); }
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException { c().verify(key, sigProvider); }
	public String toString() { return cert == null ? "unsigned certificate" : cert.toString(); }
	public PublicKey getPublicKey() { return c().getPublicKey(); }
	public boolean hasUnsupportedCriticalExtension() { return c().hasUnsupportedCriticalExtension(); }
	public Set<String> getCriticalExtensionOIDs() { return c().getCriticalExtensionOIDs(); }
	public Set<String> getNonCriticalExtensionOIDs() { return c().getNonCriticalExtensionOIDs(); }
	public byte[] getExtensionValue(String oid) { return c().getExtensionValue(oid); }
	public void checkValidity() throws java.security.cert.CertificateExpiredException,
			java.security.cert.CertificateNotYetValidException { c().checkValidity(); }
	public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException,
			java.security.cert.CertificateNotYetValidException { c().checkValidity(date); }
	public int getVersion() { return c().getVersion(); }
	public BigInteger getSerialNumber() { return c().getSerialNumber(); }
	public Principal getIssuerDN() { return c().getIssuerDN(); }
	public Principal getSubjectDN() { return c().getSubjectDN(); }
	public Date getNotBefore() { return c().getNotBefore(); }
	public Date getNotAfter() { return c().getNotAfter(); }
	public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException { return c().getTBSCertificate(); }
	public byte[] getSignature() { return c().getSignature(); }
	public String getSigAlgName() { return c().getSigAlgName(); }
	public String getSigAlgOID() { return c().getSigAlgOID(); }
	public byte[] getSigAlgParams() { return c().getSigAlgParams(); }
	public boolean[] getIssuerUniqueID() { return c().getIssuerUniqueID(); }
	public boolean[] getSubjectUniqueID() { return c().getSubjectUniqueID(); }
	public boolean[] getKeyUsage() { return c().getKeyUsage(); }
	public int getBasicConstraints() { return c().getBasicConstraints(); }
}
