package com.tibco.security;

import com.tibco.security.impl.OoOO.SecurityVendor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Helpers for certificate chains and encodings.
 */
public class CertUtils {

	private CertUtils() {
	}

	/**
	 * Orders a chain from the end-entity certificate to the root: each next
	 * certificate is the issuer of the one before. The end entity is the
	 * certificate that issued none of the others.
	 *
	 * @return the sorted chain, or null for null
	 */
	public static Cert[] sortCerts(Cert[] certs) throws AXSecurityException {
		if (certs == null || certs.length < 2)
			return certs;
		List<Cert> rest = new ArrayList<Cert>(List.of(certs));
		Cert leaf = null;
		for (Cert c : certs) {
			boolean issuesAnother = false;
			for (Cert o : certs)
				if (o != c && !isSelfIssued(o) && o.getIssuerDN().equals(c.getSubjectDN()))
					issuesAnother = true;
			if (!issuesAnother) {
				leaf = c;
				break;
			}
		}
		if (leaf == null)
			throw new AXSecurityException("certificate chain has no end-entity certificate");
		List<Cert> sorted = new ArrayList<Cert>();
		for (Cert next = leaf; next != null && rest.remove(next); next = issuerOf(next, rest))
			sorted.add(next);
		sorted.addAll(rest);
		return sorted.toArray(new Cert[0]);
	}

	/**
	 * Puts the given certificate in front of its issuers from a sorted chain
	 * and verifies the result with the vendor's X509Verifier.
	 */
	public static Cert[] insertAndVerifyChain(Cert leaf, Cert[] sortedChain) throws AXSecurityException {
		List<Cert> chain = new ArrayList<Cert>();
		chain.add(leaf);
		boolean issuerFound = isSelfIssued(leaf);
		for (Cert c : sortedChain) {
			if (!issuerFound && c.getSubjectDN().equals(leaf.getIssuerDN()))
				issuerFound = true;
			if (issuerFound && !c.equals(leaf))
				chain.add(c);
		}
		if (!issuerFound)
			throw new AXSecurityException("no issuer of " + leaf.getSubjectDN() + " in the chain");
		Cert[] result = chain.toArray(new Cert[0]);
		SecurityVendor.getInstance().getX509Verifier().verifyChain(result);
		return result;
	}

	public static X509Certificate[] convertCertificateList(Cert[] certs) throws AXSecurityException {
		X509Certificate[] result = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++)
			result[i] = certs[i].getCertificate();
		return result;
	}

	/**
	 * @return true when the certificate has no key usage, or allows digital signature or non-repudiation
	 */
	public static boolean canSign(X509Certificate cert) {
		boolean[] usage = cert.getKeyUsage();
		return usage == null || usage[0] || usage[1];
	}

	/**
	 * @return true when the data begins, after white space, with a PEM header
	 */
	public static boolean isPEM(byte[] data) {
		return new String(data, StandardCharsets.US_ASCII).trim().startsWith("-----BEGIN");
	}

	/**
	 * Decodes every PEM block of the stream.
	 *
	 * @param label the block type to keep, such as "CERTIFICATE", or null for all
	 * @return the DER bytes of each block, in order
	 */
	public static byte[][] pem2der(InputStream in, String label) throws IOException, AXSecurityException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
		List<byte[]> blocks = new ArrayList<byte[]>();
		StringBuilder body = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("-----BEGIN ")) {
				body = (label == null || line.contains(" " + label + "-----")) ? new StringBuilder() : null;
			} else if (line.startsWith("-----END ")) {
				if (body != null)
					blocks.add(Base64.getMimeDecoder().decode(body.toString()));
				body = null;
			} else if (body != null && line.indexOf(':') < 0) {
				body.append(line);
			}
		}
		if (blocks.isEmpty())
			throw new AXSecurityException("no PEM block found");
		return blocks.toArray(new byte[0][]);
	}

	private static boolean isSelfIssued(Cert c) {
		return c.getIssuerDN().equals(c.getSubjectDN());
	}

	private static Cert issuerOf(Cert c, List<Cert> candidates) {
		if (isSelfIssued(c))
			return null;
		for (Cert o : candidates)
			if (o.getSubjectDN().equals(c.getIssuerDN()))
				return o;
		return null;
	}
}
