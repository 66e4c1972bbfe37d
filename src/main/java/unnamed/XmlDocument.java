package unnamed;

import java.util.Vector;

/** A parsed document: every element, nested ones included, in document order. */
public final class XmlDocument {
    /** getElementType of an element entry. */
    public static final int ELEMENT = 4;

    private final Vector elements = new Vector();

    public int getElementCount() {
        return this.elements.size();
    }

    /** ELEMENT (4) for an element entry. */
    public int getElementType(int i) {
        return this.elements.elementAt(i) instanceof XmlElement ? ELEMENT : 0;
    }

    public XmlElement getElement(int i) {
        return (XmlElement) this.elements.elementAt(i);
    }

    void add(XmlElement element) {
        this.elements.addElement(element);
    }
}
