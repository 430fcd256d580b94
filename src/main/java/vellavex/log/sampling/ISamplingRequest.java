package vellavex.log.sampling;

/**
 * A running sample, handed back to {@link IApplicationSampler#end(ISamplingRequest)}.
 */
public interface ISamplingRequest {
}
