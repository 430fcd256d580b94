package vellavex.log.slf4j;

/**
 * This class is necessary to determine if exceptions and exceptions, warnings and errors occur again.
 *
 */
public class RepetitionInformation {

	/** Latest error message to check against next error message if they are the same. */
	private String _lastErrorMessage = ""; //$NON-NLS-1$
	/** Has the error of the last error message already been repeated? */
	private boolean _isRepeatedError = false;
	/** Latest warning message to check against next warning message if they are the same. */
	private String _lastWarningMessage = ""; //$NON-NLS-1$
	/** Has the warning of the last warning message already been repeated? */
	private boolean _isRepeatWarning;
	/** Latest Callstack for checking the occurrence of a repeating problem. */
	private StackTraceElement[] _lastExceptionStackTrace = null;

	/**
	 * Latest error message to check against next error message if they are the same.
	 * @return Latest error message
	 */
	public String getLastErrorMessage() {
		return this._lastErrorMessage;
	}

	/**
	 * Latest error message to check against next error message if they are the same.
	 * @param lastErrorMessage Latest error message
	 */
	public void setLastErrorMessage(String lastErrorMessage) {
		// Setting "" clears the state, so the next error is treated as new.
		this._lastErrorMessage = lastErrorMessage;
	}

	/**
	 * Has the error of the last error message already been repeated?
	 * @return Has the error of the last error message already been repeated?
	 */
	public boolean isRepeatedError() {
		return this._isRepeatedError;
	}

	/**
	 * Has the error of the last error message already been repeated?
	 * @param isRepeatedError Has the error of the last error message already been repeated?
	 */
	public void setRepeatedError(boolean isRepeatedError) {
		// The handler sets this after writing the second identical message with its suffix, and
		// drops further copies while it stays true.
		this._isRepeatedError = isRepeatedError;
	}

	/**
	 * Latest warning message to check against next warning message if they are the same.
	 * @return Latest warning message
	 */
	public String getLastWarningMessage() {
		return this._lastWarningMessage;
	}

	/**
	 * Latest warning message to check against next warning message if they are the same.
	 * @param lastWarningMessage Latest warning message
	 */
	public void setLastWarningMessage(String lastWarningMessage) {
		this._lastWarningMessage = lastWarningMessage;
	}

	/**
	 * Has the warning of the last warning message already been repeated?
	 * @return Has the warning of the last warning message already been repeated?
	 */
	public boolean isRepeatWarning() {
		return this._isRepeatWarning;
	}

	/**
	 * Has the warning of the last warning message already been repeated?
	 * @param isRepeatWarning Has the warning of the last warning message already been repeated?
	 */
	public void setRepeatWarning(boolean isRepeatWarning) {
		this._isRepeatWarning = isRepeatWarning;
	}

	/**
	 * Latest Callstack.
	 * @return Latest Callstack
	 */
	public StackTraceElement[] getLastExceptionStackTrace() {
		return this._lastExceptionStackTrace;
	}

	/**
	 * Latest Callstack.
	 * @param lastExceptionStackTrace Latest Callstack
	 */
	public void setLastExceptionStackTrace(StackTraceElement[] lastExceptionStackTrace) {
		// Null means no exception recorded yet; the handler's comparison then reports no repeat.
		this._lastExceptionStackTrace = lastExceptionStackTrace;
	}

	/**
	 * Check if the last error message is equal with this message.
	 * @param text the check message
	 * @return yes = The last error message is the same as the given
	 */
	public boolean isRepeatedErrorMessage(String text) {
		// An empty stored message means nothing to compare against, so an empty text never counts
		// as a repeat, and a null text never equals the stored one. Example: stored "A", text "A"
		// gives true; stored "", text "" gives false.
		if(!this._lastErrorMessage.isEmpty() && this._lastErrorMessage.equals(text)) {
			return true;
		} else {
			return false;
		}
	}
}
