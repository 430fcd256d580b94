package vellavex.log.progress;

/**
 * Listens on the events fired by a {@link RemotingClientProgressMonitor}.
 */
public interface IRemotingClientProgressListener {

	enum Event {
		OPERATION_CANCELED, CLIENT_OPERATION_CANCELED, OPERATION_NOT_CANCELABLE
	}

	void processEvent(Event event, Object data);
}
