/*
 * Runs inside the OSGi framework and checks that the vellavex.log bundle is active and has
 * published its services. These are LogImpl as ILog, SLF4JErrorHandler as error handler,
 * ThrowableProcessor, and the logFileHandler extension point.
 */
package vellavex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import vellavex.log.handler.IErrorHandler;
import vellavex.log.handler.IThrowableProcessor;
import vellavex.log.handler.ThrowableProcessor;
import vellavex.log.slf4j.ILogLocationConsumer;
import vellavex.log.slf4j.SLF4JErrorHandler;
import vellavex.log.utility.VmSupportCompat;

import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class StartOsgiIT {

	@Test
	void bundleIsActiveWithItsComponentsAndExtensionPoint() {
		final Bundle bundle = LogActivator.getDefault().getBundle();
		assertEquals("vellavex.log", bundle.getSymbolicName());
		assertEquals(Bundle.ACTIVE, bundle.getState());

		assertInstanceOf(LogImpl.class, OsgiServices.get(ILog.class));
		final IErrorHandler errorHandler = OsgiServices.get(IErrorHandler.class);
		assertInstanceOf(SLF4JErrorHandler.class, errorHandler);
		// The ranking is read from the service reference, so it checks the registration property
		// rather than the object.
		assertEquals(1000, OsgiServices.context().getServiceReference(IErrorHandler.class).getProperty("service.ranking"));
		// assertSame shows that one handler instance is registered under both interfaces, and that
		// the static Log facade uses that same instance too.
		assertSame(errorHandler, OsgiServices.get(ILogLocationConsumer.class));
		assertSame(errorHandler, Log.getErrorHandler());
		assertInstanceOf(ThrowableProcessor.class, OsgiServices.get(IThrowableProcessor.class));

		assertNotNull(RegistryFactory.getRegistry().getExtensionPoint(LogActivator.PLUGIN_ID + ".logFileHandler"));
		assertNotNull(VmSupportCompat.getAgentProperties().getProperty("sun.java.command"));
	}
}
