package vellavex.log;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleReference;

public class LogActivator implements BundleActivator {
	
	/** The plug-in ID. */
	public static final String PLUGIN_ID = "vellavex.log"; //$NON-NLS-1$

	/** The shared instance. */
	private static LogActivator plugin;

	@Override
	public void start(final BundleContext context) throws Exception {
		// Log chooses between the OSGi service and the plain ErrorHandler based on this instance
		// at its first use.
		plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Closes the log file before the instance is cleared; getDefault returns null afterwards.
		Log.closeLogFile();
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 *
	 * @return the shared instance
	 */
	public static LogActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns the bundle instance to this plugin.
	 *
	 * @return the bundle for this osgi plugin.
	 */
	public final Bundle getBundle() {
		final ClassLoader cl = getClass().getClassLoader();
		// Returns null when the class was not loaded by an OSGi bundle class loader.
		if (cl instanceof BundleReference) {
			return ((BundleReference) cl).getBundle();
		} else {
			return null;
		}
	}

}
