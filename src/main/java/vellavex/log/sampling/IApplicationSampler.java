package vellavex.log.sampling;

/**
 * A service that samples the application; {@link Sampling} hands its calls on to it.
 */
public interface IApplicationSampler {

	ISamplingRequest begin(String name, String description);

	void end(ISamplingRequest request);
}
