/*
 * Unchecked wrapper reusing its cause's message, with a flag recording whether it was shown.
 */
package vellavex.log.exception;

public class UserShownRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 5026424157589774177L;

    /**
     * Starts false and only ever becomes true.
     */
    private boolean _isShownToUser = false;

    public UserShownRuntimeException(Throwable cause) {
        // A null cause throws NullPointerException here, before the superclass constructor runs.
        super(cause.getMessage(), cause);
    }

    public void setShownToUser() {
        this._isShownToUser = true;
    }

    public boolean isShownToUser() {
        return this._isShownToUser;
    }

}
