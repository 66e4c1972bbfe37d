package unnamed;

/** One attribute value of an XmlElement, entities already decoded. */
public final class XmlAttribute {
    private final String value;

    XmlAttribute(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
