package vellavex.log;

import vellavex.log.handler.ILogFileHandler;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IExtensionChangeHandler;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;

/**
 * This class searches for existing extension of the extension point 
 * "vellavex.log.logFileHandler".
 *
 */
public final class LogFileHandlerExtensionPointEvaluator implements
IExtensionChangeHandler {

	/**
	 * Instance of the evaluator in the plug-in.
	 */
	private static LogFileHandlerExtensionPointEvaluator _instance;

	/**
	 * Extension tracker to respond on runtime registration and unregistration of extensions.
	 */
	private ExtensionTracker _extensionTracker;

	/**
	 * Map of log file handlers with their configuration elements as key.
	 */
	private Map<IConfigurationElement, ILogFileHandler> _configElements2LogFileHandlers;

	/**
	 * Creates the evaluator on first use and returns it.
	 *
	 * @return The evaluator.
	 */
	public static LogFileHandlerExtensionPointEvaluator getInstance() {
		// Not synchronized; concurrent first calls may each construct an evaluator.
		if (_instance == null) {
			_instance = new LogFileHandlerExtensionPointEvaluator();
		}
		return _instance;
	}

	/**
	 * Creates the evaluator.
	 */
	private LogFileHandlerExtensionPointEvaluator() {
		final IExtensionRegistry reg = RegistryFactory.getRegistry();
		// Created before the early returns, so without a registry or extension point
		// earlyLogFileHandling iterates an empty map.
		_configElements2LogFileHandlers = new HashMap<>();
		if (reg == null) {
			return;
		}
		final IExtensionPoint extensionPoint = reg.getExtensionPoint(LogActivator.PLUGIN_ID,
				"logFileHandler"); //$NON-NLS-1$
		if (extensionPoint == null) {
			return;
		}
		// The tracker is registered before the initial scan, so extensions added later also reach
		// addExtension.
		registerForExtensionEvents(extensionPoint);
		for (final IExtension extension : extensionPoint.getExtensions()) {
			// Extensions present at startup go through the same path as ones added at runtime.
			addExtension(_extensionTracker, extension);
		}
	}

	/**
	 * Registration of the tracker to tell it the extension point.
	 *
	 * @param extensionPoint extension point where to listen for extensions.
	 */
	private void registerForExtensionEvents(final IExtensionPoint extensionPoint) {
		_extensionTracker = new ExtensionTracker(RegistryFactory.getRegistry());
		_extensionTracker.registerHandler(this, ExtensionTracker.createExtensionPointFilter(extensionPoint));
	}

	@Override
	public void addExtension(final IExtensionTracker tracker, final IExtension extension) {
		final IConfigurationElement[] configurationElements = extension.getConfigurationElements();
		for (final IConfigurationElement config : configurationElements) {
			try {
				// One handler instance per configuration element, keyed by that element.
				final ILogFileHandler logFileHandler = (ILogFileHandler) config
						.createExecutableExtension("logFileHandlerClass"); //$NON-NLS-1$
				_configElements2LogFileHandlers.put(config, logFileHandler);
			} catch (CoreException e) {
				// Skips only the failing element; the remaining elements are still processed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void removeExtension(final IExtension extension, final Object[] objects) {
		final IConfigurationElement[] configurationElements = extension.getConfigurationElements();
		for (final IConfigurationElement config : configurationElements) {
			// The handler is dropped from the map without being notified.
			_configElements2LogFileHandlers.remove(config);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (_extensionTracker != null) {
			RegistryFactory.getRegistry().removeRegistryChangeListener(_extensionTracker);
		}
		super.finalize();
	}

	/**
	 * Passes the log file to all registered log file handlers.
	 * @param logFile the log file.
	 */
	public void earlyLogFileHandling(File logFile) {
		// HashMap order, so the order in which handlers run is unspecified; every handler gets the
		// same File.
		final Collection<ILogFileHandler> logFileHandlers = _configElements2LogFileHandlers.values();
		for (final ILogFileHandler logFileHandler : logFileHandlers) {
			logFileHandler.earlyLogFileHandling(logFile);
		}
	}

}
