// Stand-in for the platform: logger, writing to the console through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private final String name;
	private final Logger logger;

	Log(String name) {
		this.name = name;
		logger = Logger.getLogger(name);
	}

	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	public void info(String msg) {
		logger.logp(Level.INFO, name, null, msg);
	}

	public void warn(Throwable e) {
		logger.logp(Level.WARNING, name, null, String.valueOf(e), e);
	}
}
