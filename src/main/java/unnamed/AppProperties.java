package unnamed;

import javax.microedition.midlet.MIDlet;

/** The descriptor (JAD / manifest) properties of the running MIDlet. */
public final class AppProperties {
    private final MIDlet midlet;

    public AppProperties(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** The descriptor property key, or null when absent (or when there is no MIDlet). */
    public String get(String key) {
        return this.midlet == null ? null : this.midlet.getAppProperty(key);
    }

    /** MIDlet-Version, e.g. "1.2.3". */
    public String getVersion() {
        return this.get("MIDlet-Version");
    }
}
