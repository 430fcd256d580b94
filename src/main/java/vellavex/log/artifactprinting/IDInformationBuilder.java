/*
 * Renders one identifier as a text line "label: value" plus line separator; subclasses override
 * getIdentifier to change only the label.
 */
package vellavex.log.artifactprinting;

public class IDInformationBuilder implements IInformationBuilder {

    private String _id;

    protected IDInformationBuilder(String id) {
        _id = id;
    }

    @Override
    public String print() {
        StringBuilder builder = new StringBuilder();

        builder.append(getIdentifier());
        builder.append(": ");
        builder.append(_id);
        builder.append(System.lineSeparator());
        return builder.toString();
    }

    /**
     * Hook called by print to supply the label; the base label is ID.
     */
    protected String getIdentifier() {
        return "ID";
    }

}
