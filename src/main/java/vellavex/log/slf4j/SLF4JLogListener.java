/*
 * Adapts the logging interface to SLF4J by sending level-tagged messages to one shared logger.
 * Messages passed to log(Level, String) are dropped until notifyLoggingBackendInitialized has been
 * called, so that call must come first for them to appear. The flag is an AtomicBoolean, so a set
 * on one thread is seen by logging threads. log(Throwable) and fatal(Class, String) do not check
 * the flag.
 */
package vellavex.log.slf4j;

import vellavex.log.handler.ILogService;

import com.vector.annotations.obfuscation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class SLF4JLogListener implements ILogService {

  /**
   * One logger, looked up by a fixed name, receives every message from the level-based log method
   * and from log(Throwable).
   */
  private static final Logger LOGGER = LoggerFactory.getLogger("Global Logger");

  /**
   * Indicates whether the logging backend has been initialized and is ready to receive calls
   */
  private AtomicBoolean _loggingBackendInitilized = new AtomicBoolean(false);

  @Override
  public void log(Level level, String message) {
    // All the messages will be discarded if the logging backend is not initialized.
    if (!_loggingBackendInitilized.get())
      return;
    
    // SLF4J has no fatal level, so FATAL is written at error; ALL is written at info.
    switch (level) {
    case ALL:
      LOGGER.info(message);
      break;
    case FATAL:
      LOGGER.error(message);
      break;
    case ERROR:
      LOGGER.error(message);
      break;
    case WARNING:
      LOGGER.warn(message);
      break;
    case INFO:
      LOGGER.info(message);
      break;
    case DEBUG:
      LOGGER.debug(message);
      break;
    case TRACE:
      LOGGER.trace(message);
      break;
    default:
      break;
    }
  }

  /**
   * Logged at error with an empty message, so the entry is the throwable and its stack trace.
   */
  @Override
  public void log(Throwable t) {
    LOGGER.error("", t);
  }

  @Override
  public void log(Class<?> clazz, Level level, String message) {
  }

  @Override
  public void trace(Class<?> clazz, String message, Throwable throwable) {

  }

  @Override
  public void debug(Class<?> clazz, String message, Throwable throwable) {

  }

  @Override
  public void info(Class<?> clazz, String message, Throwable throwable) {

  }

  @Override
  public void warn(Class<?> clazz, String message, Throwable throwable) {

  }

  @Override
  public void error(Class<?> clazz, String message, Throwable throwable) {

  }

  @Override
  public void fatal(Class<?> clazz, String message, Throwable throwable) {

  }

  @Override
  public void trace(Class<?> clazz, String message) {

  }

  @Override
  public void debug(Class<?> clazz, String message) {

  }

  @Override
  public void info(Class<?> clazz, String message) {

  }

  @Override
  public void warn(Class<?> clazz, String message) {

  }

  @Override
  public void error(Class<?> clazz, String message) {

  }

  /**
   * Uses the logger for the given class rather than the shared one, fetched from the factory on
   * each call.
   */
  @Override
  public void fatal(Class<?> clazz, String message) {
    LoggerFactory.getLogger(clazz).error(message);
  }

  /**
   * A one-way switch: nothing in this class sets the flag back to false.
   */
  public void notifyLoggingBackendInitialized() {
    _loggingBackendInitilized.set(true);
  }
}
