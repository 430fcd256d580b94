/*
 * Exposes the static Log facility as an OSGi declarative-services component that implements ILog,
 * so code that obtains ILog from the service registry reaches the same logging as direct Log
 * calls. Each logging, thread-dump and listener method passes its arguments unchanged to the
 * matching static Log method. The only state kept here is the bound error handler, which the
 * component runtime sets and clears through the bind and unbind methods.
 */
package vellavex.log;

import vellavex.log.handler.IErrorHandler;
import vellavex.log.handler.IMessageListener;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicClassMembers;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IStatus;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Keep
@KeepPublicClassMembers
@Component
public class LogImpl implements ILog {

	@Override
	public void logInfo(String theInfoText, Object... objects) {
		Log.printInfoText(theInfoText, objects);
	}

	@Override
	public void logWarning(String theTextPattern, Object... objects) {
		Log.warning(theTextPattern, objects);
	}

	@Override
	public void logError(String textPattern, Object... objects) {
		Log.errorMessage(textPattern, objects);
	}

	@Override
	public void logErrorWithStacktrace(boolean filterCallingClass, String textPattern, Object... objects) {
		Log.errorMessageWithStacktrace(filterCallingClass, textPattern, objects);
	}

	@Override
	public void trace(String theTextPattern, Object... objects) {
		Log.trace(theTextPattern, objects);
	}

	@Override
	public void logException(String theMessagePattern, Throwable theException, Object... objects) {
		Log.logException(theMessagePattern, theException, objects);
	}

	@Override
	public void writeToLog(String theTextPattern, Object... objects) {
		Log.writeLogFile(theTextPattern, objects);
	}

	@Override
	public void log(IStatus status) {
		Log.log(status);
	}

	@Override
	public void log(IStatus status, String indent) {
		Log.log(status, indent);
	}

	@Override
	public void dumpThreads() {
		Log.dumpThreads();
	}

	@Override
	public void dumpCurrentThread() {
		Log.dumpCurrentThread();
	}

    @Override
    public void addMessageListener(IMessageListener messageListener) {
        Log.addMessageListener(messageListener);
    }

    @Override
    public void removeMessageListener(IMessageListener messageListener) {
        Log.removeMessageListener(messageListener);
    }

	/**
	 * Held in an AtomicReference because, under the dynamic policy, the component runtime may bind
	 * and unbind handlers on other threads while this component stays active.
	 */
	private AtomicReference<IErrorHandler> _errorHandler = new AtomicReference<IErrorHandler>();

	/**
	 * A mandatory reference means the component is only activated once an IErrorHandler is
	 * available. The dynamic policy lets a replacement handler be bound without deactivating the
	 * component, and binding simply overwrites the current value.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.DYNAMIC)
	public void bindErrorHandler(IErrorHandler errorHandler) {
	    _errorHandler.set(errorHandler);
	}

	public void unbindErrorHandler(IErrorHandler errorHandler) {
	    // compareAndSet clears the field only while it still holds the handler being removed, so
	    // if a newer handler was bound first, that newer one stays in place.
	    _errorHandler.compareAndSet(errorHandler, null);
	}
}
