/*
 * Changes only the label, so print gives, say, "UUID: abc" followed by the line separator.
 */
package vellavex.log.artifactprinting;

public class UUIDInformationBuilder extends IDInformationBuilder {

	public UUIDInformationBuilder(String uuid) {
		super(uuid);
	}

	public static IDInformationBuilder build(String uuid) {
		return new UUIDInformationBuilder(uuid);
	}

	@Override
	protected String getIdentifier() {
		return "UUID";
	}

}
