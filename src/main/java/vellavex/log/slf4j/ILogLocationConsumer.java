package vellavex.log.slf4j;

import vellavex.log.ILogFileLocationProvider;

/**
 * This interface is used to inject a ILogFileLocationProvider to be able
 * to place the log in the correct directory.
 * */
public interface ILogLocationConsumer {

	/**
	 * The log gets the new log location.
	 * */
	void setNewLogFileLocationProvider(ILogFileLocationProvider locationProvider);
}
