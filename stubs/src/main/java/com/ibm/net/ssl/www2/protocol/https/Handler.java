/*
 * Stand-in for the IBM JDK's https URL handler com.ibm.net.ssl.www2.protocol.https.Handler, written from its
 * callers in this project: they build an https URL with it and cast the opened connection to
 * HttpsURLConnection to set their own socket factory and host name verifier. It hands on to the JDK's own https
 * handler, whose connections honour both.
 */
package com.ibm.net.ssl.www2.protocol.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return new URL(u.toExternalForm()).openConnection();
	}
}
