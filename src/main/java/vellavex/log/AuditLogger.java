/*
 * Exposes one shared SLF4J logger, named by AUDIT_LOGGER_NAME and created once when the class
 * loads.
 */
package vellavex.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogger {
	public static final String AUDIT_LOGGER_NAME = "AuditLogger";
	private static final Logger LOGGER = LoggerFactory.getLogger(AUDIT_LOGGER_NAME);

	public static Logger getAuditLogger() {
		return LOGGER;
	}
}
