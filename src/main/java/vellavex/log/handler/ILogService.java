/*
 * Declares the logging backend the error handlers write to: two calls keyed only by level or
 * throwable, one keyed by class and level, and one method per level that takes the calling class,
 * with or without a throwable.
 */
package vellavex.log.handler;

/**
 * The logging backend the error handlers write to.
 */
public interface ILogService {

	enum Level {
		ALL, FATAL, ERROR, WARNING, INFO, DEBUG, TRACE
	}

	/**
	 * Unlike the per-level methods below, this call names no class for the message.
	 */
	void log(Level level, String message);

	void log(Throwable throwable);

	void log(Class<?> clazz, Level level, String message);

	void trace(Class<?> clazz, String message, Throwable throwable);

	void debug(Class<?> clazz, String message, Throwable throwable);

	void info(Class<?> clazz, String message, Throwable throwable);

	void warn(Class<?> clazz, String message, Throwable throwable);

	void error(Class<?> clazz, String message, Throwable throwable);

	void fatal(Class<?> clazz, String message, Throwable throwable);

	void trace(Class<?> clazz, String message);

	void debug(Class<?> clazz, String message);

	void info(Class<?> clazz, String message);

	void warn(Class<?> clazz, String message);

	void error(Class<?> clazz, String message);

	void fatal(Class<?> clazz, String message);
}
