/*
 * Looks up the sampler service from the bundle context on every call, so a sampler registered or
 * removed at runtime takes effect on the next begin or end.
 */
package vellavex.log.sampling;

import vellavex.log.LogActivator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Static access to the registered {@link IApplicationSampler} service; all
 * calls do nothing when no sampler is registered.
 */
public class Sampling {

	public static ISamplingRequest begin(String pName) {
		IApplicationSampler sampler = getSampler();
		if (sampler == null) {
			// Callers must tolerate a null request when no sampler is present.
			return null;
		}
		// The second argument is always an empty string; the no-argument begin passes empty
		// strings for both.
		return sampler.begin(pName, "");
	}

	public static ISamplingRequest begin() {
		IApplicationSampler sampler = getSampler();
		if (sampler == null) {
			return null;
		}
		return sampler.begin("", "");
	}

	/**
	 * The request is passed on even if null; for example, a begin that ran without a sampler
	 * yields null, and a sampler registered before end then receives that null.
	 */
	public static void end(ISamplingRequest pRequest) {
		IApplicationSampler sampler = getSampler();
		if (sampler != null) {
			sampler.end(pRequest);
		}
	}

	private static IApplicationSampler getSampler() {
		// Dereferences LogActivator.getDefault(), so this throws NullPointerException if that
		// returns null.
		BundleContext bundleContext = LogActivator.getDefault().getBundle().getBundleContext();
		ServiceReference<IApplicationSampler> serviceReference = bundleContext
				.getServiceReference(IApplicationSampler.class);
		if (serviceReference == null) {
			return null;
		}
		return bundleContext.getService(serviceReference);
	}
}
