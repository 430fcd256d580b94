package vellavex.log;

import java.util.Map;

/**
 * Writes the stack traces of all live threads to the log.
 */
class ThreadDumper {

	/**
	 * Each thread and each of its frames is written as one info line, as in Log.dumpCurrentThread.
	 */
	void dumpThreads() {
		for (final Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Log.printInfoText(entry.getKey().toString());
			for (final StackTraceElement stackTraceElement : entry.getValue()) {
				Log.printInfoText("\tat " + stackTraceElement); //$NON-NLS-1$
			}
		}
	}
}
