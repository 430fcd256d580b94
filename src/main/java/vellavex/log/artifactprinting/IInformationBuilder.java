package vellavex.log.artifactprinting;

public interface IInformationBuilder {

	/**
	 * @return the information as text.
	 */
	String print();
}
