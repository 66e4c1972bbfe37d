package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The pending usage events ("event-history", record store "jighistory"): one entry per event id,
 * holding the event text, until the server acknowledges the id in a ping response.
 */
public final class EventHistory extends EventStore {
    /** Ids the server has acknowledged since the last clear(); they are not added again. */
    private final Hashtable delivered = new Hashtable();
    /** Event names addEvent accepts, or null for all. */
    private Vector validEvents;

    public EventHistory() {
        super("jighistory");
    }

    /** Keeps (id, text) pending, unless id was already delivered or the event name is not valid. */
    public synchronized void addEvent(String id, String text) {
        if (id == null || text == null || this.delivered.containsKey(id)) {
            return;
        }
        if (this.validEvents != null) {
            Vector segments = new Vector();
            new Platform().split(text, "/", segments);
            String name = PathParser.find("event", segments);
            if (name == null || !this.validEvents.contains(name)) {
                return;
            }
        }
        this.put(id, text);
    }

    /** The pending events as "id text\n" lines (the ping body), or null when none. */
    public synchronized String getEvents() {
        Vector ids = this.keys();
        if (ids.isEmpty()) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.size(); ++i) {
            String id = (String) ids.elementAt(i);
            sb.append(id).append(' ').append(this.get(id)).append('\n');
        }
        return sb.toString();
    }

    /** Marks id as delivered: drops it from the pending events. */
    public synchronized void addEventId(String id) {
        this.remove(id);
        this.delivered.put(id, id);
    }

    /** Forgets the delivered ids; pending events stay. */
    public synchronized void clear() {
        this.delivered.clear();
    }

    /** Drops every pending event and the delivered ids. */
    public synchronized void reset() {
        super.clear();
        this.delivered.clear();
    }

    /** From now on only events whose "/event/NAME/" is among the space-separated names are kept. */
    public synchronized void setValidEvents(String names) {
        Vector list = new Vector();
        new Platform().split(names, " ", list);
        this.validEvents = list;
    }
}
