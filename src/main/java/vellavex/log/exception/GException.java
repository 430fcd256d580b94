/*
 * Checked exception whose message is given directly or built by Log.formatString from a pattern
 * and one to four values or an array, optionally with a cause. The message is formatted once, in
 * the constructor, before the superclass stores it; getException then exposes the cause only when
 * it is an Exception.
 */
package vellavex.log.exception;

import vellavex.log.Log;

public class GException
        extends Exception {

    /**
     * Fixed serial version, so serialized instances stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = -3225972129437386086L;

    /**
     * Constructor.
     */
    public GException() {
        super();
    }

    /**
     * Constructor.
     * @param message String; The message that should be set
     */
    public GException(final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param messagePattern String; The message pattern
     * @param theParameters Object[]; The parameter list for replacing
     */
    public GException(final String messagePattern, final Object[] theParameters) {
        // The formatted text, not the pattern, becomes the message returned by getMessage.
        super(Log.formatString(messagePattern, theParameters));
    }

    /**
     * Constructor.
     * @param message String; The message string
     * @param exception Exception; The cause of this exception
     */
    public GException(final String message, final Exception exception) {
        // A call with a String and an Exception picks this constructor over the single-parameter
        // pattern form, so the message is used unformatted and the exception becomes the cause.
        super(message, exception);
    }

    public GException(String messagePattern, Object theParameter1) {
        super(Log.formatString(messagePattern, theParameter1));
    }

    public GException(String messagePattern, Object theParameter1, Object theParameter2) {
        super(Log.formatString(messagePattern, theParameter1, theParameter2));
    }

    public GException(String messagePattern, Object theParameter1, Object theParameter2, Object theParamter3) {
        super(Log.formatString(messagePattern, theParameter1, theParameter2, theParamter3));
    }

    public GException(String messagePattern, Object theParameter1, Object theParameter2, Object theParamter3, Object theParamter4) {
        super(Log.formatString(messagePattern, theParameter1, theParameter2, theParamter3, theParamter4));
    }

    /**
     * The constructors from here on accept any Throwable as cause, including an Error, which
     * getException will not return.
     */
    public GException(String messagePattern, Object[] theParameters, Throwable exception) {
        super(Log.formatString(messagePattern, theParameters), exception);
    }

    /**
     * Java picks the most specific overload, so a Throwable passed last becomes the cause rather
     * than a format value; new GException(p, a, ex) lands here, not in the two-parameter form.
     */
    public GException(String messagePattern, Object theParameter1, Throwable exception) {
        super(Log.formatString(messagePattern, theParameter1), exception);
    }

    public GException(String messagePattern, Object theParameter1, Object theParameter2, Throwable exception) {
        super(Log.formatString(messagePattern, theParameter1, theParameter2), exception);
    }

    public GException(String messagePattern, Object theParameter1, Object theParameter2, Object theParamter3, Throwable exception) {
        super(Log.formatString(messagePattern, theParameter1, theParameter2, theParamter3), exception);
    }

    public GException(String messagePattern, Object theParameter1, Object theParameter2, Object theParamter3, Object theParamter4, Throwable exception) {
        super(Log.formatString(messagePattern, theParameter1, theParameter2, theParamter3, theParamter4), exception);
    }

    /**
     * Returns null when there is no cause, or when the cause is a Throwable that is not an
     * Exception.
     */
    public Exception getException() {
        return this.getCause() instanceof Exception ? (Exception) this.getCause() : null;
    }

}
