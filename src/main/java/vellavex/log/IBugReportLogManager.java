package vellavex.log;

public interface IBugReportLogManager {
	/**
	 * Only the key name is defined here; this interface does not read the setting.
	 */
	public static final String ENABLE_CREATE_BUGREPORT_ON_OPERATION_FAILURES = "enableCreateBugReportOnOperationFailures";
	
	/**
	 * Creates a bug report log with the given message.
	 * @param message the bug report log message.
	 */
	public void createBugReport(String message);
}
