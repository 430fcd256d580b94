/*
 * Specializes IDInformationBuilder with the fixed identifier "XMIID"; the constructor is private,
 * so instances come only from the static build factory.
 */
package vellavex.log.utility;

import vellavex.log.artifactprinting.IDInformationBuilder;

public class XMIIDInformationBuilder extends IDInformationBuilder {

	private XMIIDInformationBuilder(String pTarget) {
		super(pTarget);
	}

	public static IDInformationBuilder build(String pTarget) {
		return new XMIIDInformationBuilder(pTarget);
	}

	@Override
	protected String getIdentifier() {
		return "XMIID";
	}
}
