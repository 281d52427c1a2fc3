/*
 * Stand-in for the IBM JDK's JSSE provider com.ibm.jsse.IBMJSSEProvider (provider name "IBMJSSE"), written from
 * its callers in this project, which only register it (Security.addProvider) and then ask for an un-pinned
 * SSLContext "TLS". It serves that one service by handing on to the JDK's SunJSSE SSLContext of the same name.
 */
package com.ibm.jsse;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class IBMJSSEProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public IBMJSSEProvider() {
		super("IBMJSSE", "1.0", "Stand-in for the IBM JSSE provider, handing on to the JDK's SunJSSE");
		putService(new Service(this, "SSLContext", "TLS", ContextSpi.class.getName(), null, null) {
			@Override
			public Object newInstance(Object param) throws NoSuchAlgorithmException {
				try {
					return new ContextSpi(SSLContext.getInstance(getAlgorithm(), "SunJSSE"));
				} catch (NoSuchProviderException e) {
					throw new NoSuchAlgorithmException(e);
				}
			}
		});
	}

	/** An SSLContext SPI whose every call goes to a SunJSSE SSLContext. */
	private static final class ContextSpi extends SSLContextSpi {
		private final SSLContext ctx;

		ContextSpi(SSLContext ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
			ctx.init(km, tm, sr);
		}

		@Override
		protected SSLSocketFactory engineGetSocketFactory() {
			return ctx.getSocketFactory();
		}

		@Override
		protected SSLServerSocketFactory engineGetServerSocketFactory() {
			return ctx.getServerSocketFactory();
		}

		@Override
		protected SSLEngine engineCreateSSLEngine() {
			return ctx.createSSLEngine();
		}

		@Override
		protected SSLEngine engineCreateSSLEngine(String host, int port) {
			return ctx.createSSLEngine(host, port);
		}

		@Override
		protected SSLSessionContext engineGetServerSessionContext() {
			return ctx.getServerSessionContext();
		}

		@Override
		protected SSLSessionContext engineGetClientSessionContext() {
			return ctx.getClientSessionContext();
		}

		@Override
		protected SSLParameters engineGetDefaultSSLParameters() {
			return ctx.getDefaultSSLParameters();
		}

		@Override
		protected SSLParameters engineGetSupportedSSLParameters() {
			return ctx.getSupportedSSLParameters();
		}
	}
}
