package unnamed;

import java.util.Vector;

/** The "sweetspot" elements of the config, kept in document order until flushed. */
public final class SpotStore {
    private final Vector spots = new Vector();

    public synchronized void addSpot(XmlElement spot) {
        this.spots.addElement(spot);
    }

    /** Drops every spot (done when the storage is full). */
    public synchronized void flush() {
        this.spots.removeAllElements();
    }
}
