/*
 * Stand-in for the IBM JDK's JSSE provider com.ibm.jsse.IBMJSSEProvider (provider name "IBMJSSE"), written from
 * its callers in this project, which only register it (Security.addProvider) at the end of the provider list.
 * It serves no service of its own: the un-pinned "TLS" contexts they then ask for come from the JDK's SunJSSE.
 */
package com.ibm.jsse;

import java.security.Provider;

public final class IBMJSSEProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public IBMJSSEProvider() {
		super("IBMJSSE", "1.0", "Stand-in for the IBM JSSE provider");
	}
}
