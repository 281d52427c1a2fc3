/*
 * Builds the PKIX trust managers used by the client socket factory and the engine factory from a
 * CertificateVerifier's trusted certificates. The certificates are copied into a new, empty BCFKS
 * key store from the BCFIPS provider, and that store becomes the trust anchor set. When revocation
 * checking is on, CRLs from CRLVerifier are added and PKIX revocation checking is enabled;
 * otherwise the store is used directly.
 */
package com.tibco.security.ssl.Object;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertChainVerifier;
import com.tibco.security.TrustedCerts;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.DefaultCertificateVerifier;
import com.tibco.security.ssl.util.CRLVerifier;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.util.List;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TrustManagers {

	static final Logger LOGGER = LoggerFactory.getLogger("com.tibco.security.ssl");

	static TrustManager[] createTrustManagers(final CertificateVerifier certVerifier) throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException,
			IOException, CertificateException, AXSecurityException, InvalidAlgorithmParameterException {

		// Only logs a warning and does not stop: a custom hostname verifier on a
		// DefaultCertificateVerifier is not used, and the name must match the certificate. The
		// system property set to true suppresses the warning.
		if (certVerifier != null //
				&& certVerifier instanceof DefaultCertificateVerifier //
				&& ((DefaultCertificateVerifier) certVerifier).hasCustomHostnameVerifier()//
				&& !Boolean.getBoolean("com.tibco.security.ssl.DontThrowCustomHostanameVerifierError")) {
			LOGGER.warn("No custom hostname verification allowed in FIPS mode. You may disable this warning by setting java property "
					+ "com.tibco.security.ssl.DontThrowCustomHostanameVerifierError to true. Note that the custom name verification will "
					+ "not happen and the server name must match the certificate.");

		}

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("PKIX");

		final KeyStore newStore = KeyStore.getInstance("BCFKS", "BCFIPS");
		// Loading with null creates an empty store, so the trust anchors are exactly the
		// certificates added below.
		newStore.load(null, null);

		Cert[] trustedCerts = null;
		if (certVerifier != null) {
			TrustedCerts certs = certVerifier.getTrustedCerts();
			if (certs != null) {
				trustedCerts = certs.getCertificateList();
				for (int i = 0; i < trustedCerts.length; i++) {
					// The alias is the index followed by "1", so entries 0 and 1 get the aliases
					// "01" and "11".
					newStore.setCertificateEntry(i + "" + 1, trustedCerts[i].getCertificate());
				}
			}
		}

		if (CertChainVerifier.CHECK_REVOCATION || Boolean.getBoolean("com.sun.net.ssl.checkRevocation")) {
			final X509CertSelector target = new X509CertSelector();
			// Key usage bits 0 and 2 are digitalSignature and keyEncipherment; the selector
			// accepts only target certificates that assert both.
			boolean keyUsageList[] = new boolean[3];
			keyUsageList[0] = true;
			keyUsageList[2] = true;
			target.setKeyUsage(keyUsageList);
			// PKIXBuilderParameters throws InvalidAlgorithmParameterException when the store has
			// no trusted certificate entry.
			final PKIXBuilderParameters params = new PKIXBuilderParameters(newStore, target);
			// CRLs are fetched from the first trusted certificate only and supplied to path
			// validation as a collection CertStore.
			List<?> crls = CRLVerifier.getCrls(trustedCerts[0].getCertificate());
			final CertStore store = CertStore.getInstance("Collection", new CollectionCertStoreParameters(crls));
			params.addCertStore(store);

			params.setRevocationEnabled(true);
			trustManagerFactory.init(new CertPathTrustManagerParameters(params));
		} else {
			trustManagerFactory.init(newStore);
		}

		return trustManagerFactory.getTrustManagers();
	}

}
