/*
 * Passes OSGi log entries at WARN severity or higher on to the SLF4J listener. Each is logged at
 * ERROR level with the entry's message and bundle, and any attached exception is logged as well.
 */
package vellavex.log.handler;

import vellavex.log.slf4j.SLF4JLogListener;

import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogLevel;
import org.osgi.service.log.LogListener;

public class OSGiLogListener implements LogListener {

   private SLF4JLogListener _logService = null;

   public OSGiLogListener(SLF4JLogListener logService) {
      _logService = logService;
   }

   @Override
   public void logged(LogEntry entry) {
      // The check passes when the entry's level is at least as severe as WARN, so ERROR passes and
      // INFO or DEBUG entries are dropped.
      if (LogLevel.WARN.implies(entry.getLogLevel())) {
         String errorMessage = "An Error has occurred in OSGi: %s ; Bundle %s";

         if (entry.getException() != null) {
            _logService.log(ILogService.Level.ERROR, String.format(errorMessage, entry.getMessage(), entry.getBundle()));
            // The exception goes out as its own log call, after the message line.
            _logService.log(entry.getException());
         }
         else {
            _logService.log(ILogService.Level.ERROR, String.format(errorMessage, entry.getMessage(), entry.getBundle()));
         }

      }
   }
}
