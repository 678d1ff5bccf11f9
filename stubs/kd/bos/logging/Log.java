// Stand-in for the platform's logger: hands on to SLF4J.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	// "{}" placeholders are filled from args; a trailing Throwable is logged with its stack trace.
	public void error(String format, Object... args) {
		logger.error(format, args);
	}

	public void error(Throwable e) {
		logger.error(e.getMessage(), e);
	}
}
