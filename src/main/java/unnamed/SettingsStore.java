package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A key/value table kept in the record store named by open(name): one record per key, holding
 * the key and the value written with DataOutputStream.writeUTF. The table is read once and then
 * served from memory; every change is written through. A record store failure is swallowed and
 * leaves the value in memory only.
 */
public class SettingsStore {
    private String storeName;
    private Hashtable values;
    private Hashtable recordIds;
    /** Keys in record order (the order they were first written). */
    private Vector keys;

    /** True when a record store with this name exists. */
    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; ++i) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Uses (and creates) the record store name. */
    public synchronized void open(String name) {
        this.storeName = name;
        this.values = null;
        this.load();
    }

    /** Stores value under key; a null value removes the key. */
    public synchronized void put(String key, String value) {
        this.load();
        if (value == null) {
            this.remove(key);
            return;
        }
        if (!this.values.containsKey(key)) {
            this.keys.addElement(key);
        }
        this.values.put(key, value);
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            byte[] record = bytes.toByteArray();
            rs = RecordStore.openRecordStore(this.storeName, true);
            Integer id = (Integer) this.recordIds.get(key);
            if (id != null) {
                rs.setRecord(id.intValue(), record, 0, record.length);
            } else {
                this.recordIds.put(key, new Integer(rs.addRecord(record, 0, record.length)));
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    /** The value of key, or null. */
    synchronized String get(String key) {
        this.load();
        return key == null ? null : (String) this.values.get(key);
    }

    synchronized void remove(String key) {
        this.load();
        if (key == null || this.values.remove(key) == null) {
            return;
        }
        this.keys.removeElement(key);
        Integer id = (Integer) this.recordIds.remove(key);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(this.storeName, true);
            rs.deleteRecord(id.intValue());
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    /** A copy of the keys, in the order they were first written. */
    synchronized Vector keys() {
        this.load();
        Vector copy = new Vector();
        for (int i = 0; i < this.keys.size(); ++i) {
            copy.addElement(this.keys.elementAt(i));
        }
        return copy;
    }

    /** Reads the store on first use. */
    private void load() {
        if (this.values != null) {
            return;
        }
        this.values = new Hashtable();
        this.recordIds = new Hashtable();
        this.keys = new Vector();
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(this.storeName, true);
            int next = rs.getNextRecordID();
            for (int id = 1; id < next; ++id) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
                    String key = in.readUTF();
                    if (!this.values.containsKey(key)) {
                        this.keys.addElement(key);
                    }
                    this.values.put(key, in.readUTF());
                    this.recordIds.put(key, new Integer(id));
                } catch (Exception deletedOrBad) {
                }
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
