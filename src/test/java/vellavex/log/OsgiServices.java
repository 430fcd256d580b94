package vellavex.log;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Test helper: the services of the running framework, as a calling bundle gets them.
 */
public final class OsgiServices {

	private OsgiServices() {
	}

	public static BundleContext context() {
		return LogActivator.getDefault().getBundle().getBundleContext();
	}

	public static <T> T get(Class<T> type) {
		final ServiceReference<T> reference = context().getServiceReference(type);
		return reference == null ? null : context().getService(reference);
	}

	public static <T> ServiceRegistration<T> register(Class<T> type, T service) {
		return context().registerService(type, service, null);
	}
}
