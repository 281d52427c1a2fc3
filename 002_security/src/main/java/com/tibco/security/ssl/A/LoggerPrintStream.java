package com.tibco.security.ssl.A;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.slf4j.Logger;

/**
 * A PrintStream that logs each flushed chunk of text at debug level, one message per line.
 */
class LoggerPrintStream extends PrintStream {

	public LoggerPrintStream(Logger logger) {
		// Autoflush makes print calls flush too, so text without a newline can become a separate
		// message.
		super(new LoggerOutputStream(logger), true);
	}

	// The println variants only print and flush, so each line reaches the logger as one message
	@Override
	public void println(String str) {
		super.print(str);
		flush();
	}

	@Override
	public void println(Object o) {
		super.print(o);
		flush();
	}

	@Override
	public void println() {
		flush();
	}

	static class LoggerOutputStream extends ByteArrayOutputStream {
		private final Logger logger;

		public LoggerOutputStream(Logger logger) {
			this.logger = logger;
		}

		@Override
		public void flush() throws IOException {
			byte[] bytes = toByteArray();
			// Log the buffered text without its trailing line separator
			if (bytes.length > 0) {
				// The buffer is cleared before logging, so the next message starts empty.
				reset();
				//remove the last '\n' (or "\r\n") from the message
				int len = bytes.length;
				if (bytes.length > 0 && bytes[bytes.length - 1] == '\n') {
					if (bytes.length > 1 && bytes[bytes.length - 2] == '\r') {
						len -= 2;
					} else {
						len -= 1;
					}
				}

				// For example, "abc\r\n" (5 bytes) logs "abc" with len 3. A chunk that is only a
				// line separator gives len 0 and is dropped.
				if (len > 0) {
					// Now log as debug
					String msg = new String(bytes, 0, len);
					logger.debug(msg);
				}
			}
		}
	}
}
