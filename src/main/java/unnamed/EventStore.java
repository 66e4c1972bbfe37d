package unnamed;

import java.util.Vector;

/**
 * The persistent key/value table ("PersistHashIntf", record store "jigseehash") holding the
 * config avps, uuid and server choice across restarts.
 */
public class EventStore extends SettingsStore {

    public EventStore() {
        this("jigseehash");
    }

    EventStore(String storeName) {
        this.open(storeName);
    }

    public String getValue(String key) {
        return this.get(key);
    }

    public void putValue(String key, String value) {
        this.put(key, value);
    }

    /** The stored value of name (what a "~name" avp refers to), or null. */
    public String resolve(String name) {
        return this.getValue(name);
    }

    /** Drops the entry id (for the event history: the event id was delivered). */
    public void addEventId(String id) {
        this.remove(id);
    }

    /** The number of entries. */
    public int size() {
        return this.keys().size();
    }

    /** Removes every entry. */
    public synchronized void clear() {
        Vector keys = this.keys();
        for (int i = 0; i < keys.size(); ++i) {
            this.remove((String) keys.elementAt(i));
        }
    }
}
