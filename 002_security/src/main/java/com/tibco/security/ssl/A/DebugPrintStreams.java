/*
 * Returns a logger-backed debug stream for the class when its debug logging is enabled, and null
 * otherwise.
 */
package com.tibco.security.ssl.A;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugPrintStreams {
    public static PrintStream createDebugStream(Class claz) {
        Logger logger = LoggerFactory.getLogger(claz);
        return logger.isDebugEnabled() ? (new LoggerPrintStream(logger)) : null;
    }
}
