/*
 * An unchecked exception carrying a message and, optionally, the exception that caused it.
 */
package vellavex.log.exception;

public class GRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GRuntimeException(String message) {
		super(message);
	}

	public GRuntimeException(String message, Exception exception) {
		super(message, exception);
	}
}
