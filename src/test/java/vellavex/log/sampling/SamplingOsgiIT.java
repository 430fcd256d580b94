/*
 * Checks that Sampling.begin and Sampling.end go to a registered IApplicationSampler and do
 * nothing without one. With no sampler, begin returns null and end accepts null. The anonymous
 * sampler records every call, and its registration is removed in finally.
 */
package vellavex.log.sampling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import vellavex.log.OsgiServices;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceRegistration;

class SamplingOsgiIT {

	@Test
	void samplingGoesToTheRegisteredSamplerOnly() {
		assertNull(Sampling.begin("without a sampler"));
		Sampling.end(null);

		final List<Object> calls = new ArrayList<>();
		final ISamplingRequest request = new ISamplingRequest() {
		};
		final ServiceRegistration<IApplicationSampler> registration = OsgiServices.register(IApplicationSampler.class,
				new IApplicationSampler() {
					@Override
					public ISamplingRequest begin(String name, String description) {
						calls.add(name + "|" + description);
						return request;
					}

					@Override
					public void end(ISamplingRequest ended) {
						calls.add(ended);
					}
				});
		try {
			assertSame(request, Sampling.begin("load"));
			Sampling.end(request);
			assertSame(request, Sampling.begin());
			// begin("load") arrives with an empty description, giving "load|", and begin() arrives
			// with an empty name and description, giving "|".
			assertEquals(List.of("load|", request, "|"), calls);
		} finally {
			registration.unregister();
		}
	}
}
