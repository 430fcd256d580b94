/*
 * Unchecked exception for a failed connection, built from a message alone or from a message plus
 * the causing exception.
 */
package vellavex.log.exception;

public class GConnectionFailedException extends GRuntimeException {

	private static final long serialVersionUID = -5429078875404632933L;

	public GConnectionFailedException(String pMessage) {
		super(pMessage);
	}

	public GConnectionFailedException(String pMessage, Exception pException) {
		super(pMessage, pException);
	}
}
