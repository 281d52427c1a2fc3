package com.tibco.security.ssl.util;

import com.tibco.security.AXSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the CRLs named by a certificate's CRL distribution points, through CrlCache.
 */
public class CRLVerifier {
	private static final Logger LOGGER = LoggerFactory.getLogger("com.tibco.security.ssl");

	private CRLVerifier() {
	}

	/**
	 * One CRL for each URI of the certificate's distribution points: the cached one, else the one
	 * read from the URI, which is then cached. URIs no URL handler knows (such as ldap) are
	 * skipped. No distribution point gives an empty list.
	 */
	public static List<X509CRL> getCrls(X509Certificate cert) throws IOException, CertificateException, AXSecurityException {
		List<X509CRL> crls = new ArrayList<X509CRL>();
		byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext == null)
			return crls;
		CRLDistPoint cdp = CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets());
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (DistributionPoint dp : cdp.getDistributionPoints()) {
			DistributionPointName dpn = dp.getDistributionPoint();
			if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME)
				continue;
			for (GeneralName gn : GeneralNames.getInstance(dpn.getName()).getNames()) {
				if (gn.getTagNo() != GeneralName.uniformResourceIdentifier)
					continue;
				String uri = gn.getName().toString();
				X509CRL crl = CrlCache.getInstance().getCrl(uri);
				if (crl == null) {
					URL url;
					try {
						url = new URL(uri);
					} catch (MalformedURLException e) {
						LOGGER.debug("Skipping CRL distribution point " + uri + ": " + e);
						continue;
					}
					try (InputStream in = url.openStream()) {
						crl = (X509CRL) cf.generateCRL(in);
					} catch (CRLException e) {
						throw new AXSecurityException("cannot read CRL from " + uri, e);
					}
					CrlCache.getInstance().addCrl(uri, crl);
				}
				crls.add(crl);
			}
		}
		return crls;
	}
}
