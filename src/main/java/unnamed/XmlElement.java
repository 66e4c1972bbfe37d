package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** One element: its name, attributes and items (text Strings and child XmlElements, in order). */
public final class XmlElement {
    private final String name;
    private final Hashtable attributes = new Hashtable();
    private final Vector items = new Vector();

    XmlElement(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /** The attribute called name, or null when absent. */
    public XmlAttribute getAttribute(String name) {
        return (XmlAttribute) this.attributes.get(name);
    }

    /** Item i: a String (text) or an XmlElement (child). */
    public Object getItem(int i) {
        return this.items.elementAt(i);
    }

    public int getItemCount() {
        return this.items.size();
    }

    void setAttribute(String name, String value) {
        this.attributes.put(name, new XmlAttribute(value));
    }

    void addItem(Object item) {
        this.items.addElement(item);
    }
}
