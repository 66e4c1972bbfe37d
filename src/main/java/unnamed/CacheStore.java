package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Downloaded files by key. "mem://name" entries live in memory (shared by every CacheStore);
 * "rms://name" entries live in two record stores named by ChannelController.buildStreamKey:
 * key + ".0" holds the data (in chunks, one record each) and key + ".meta" the length and time.
 * The meta store is written last, so an entry exists only once it is complete. Main and promo
 * thumbnails get the prefixes that cleanupMainStores / cleanupPromoStores look for.
 */
public final class CacheStore {
    private static final Hashtable memory = new Hashtable();
    private static final Object RMS_LOCK = new Object();
    private static final int CHUNK = 8192;
    private static String mainSuffix;
    private static String promoSuffix;

    /** The scheme whose entries contains() sees: "mem://", "rms://", or "" for both. */
    private final String scheme;
    private String selected;
    private InputStream stream;

    CacheStore(String scheme) {
        this.scheme = scheme;
    }

    public boolean contains(String key) {
        if (key == null || !key.startsWith(scheme)) {
            return false;
        }
        if (key.startsWith("mem://")) {
            return memory.containsKey(key);
        }
        return key.startsWith("rms://") && SettingsStore.exists(storeName(key, ".meta"));
    }

    /** The bytes stored under key; an IOException when there are none. */
    public byte[] read(String key) throws IOException {
        if (key != null && key.startsWith("mem://")) {
            byte[] data = (byte[]) memory.get(key);
            if (data != null) {
                return data;
            }
        } else if (this.contains(key)) {
            return readRecords(key);
        }
        throw new IOException("not cached: " + key);
    }

    /** The entry decoded as UTF-8 text. */
    public String readAsString(String key) throws IOException {
        byte[] data = this.read(key);
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }

    /** Makes key the current entry; with asStream, getStream() then reads its bytes. */
    public void load(String key, boolean asStream) throws IOException {
        byte[] data = this.read(key);
        this.selected = key;
        this.stream = asStream ? new ByteArrayInputStream(data) : null;
    }

    /** The stream prepared by load(key, true), or null. */
    public InputStream getStream() {
        return this.stream;
    }

    /** Makes key the current entry without reading it. */
    public void select(String key) {
        this.selected = key;
    }

    /** Stores data under key, replacing an older entry. */
    public void write(String key, byte[] data) throws IOException {
        if (key != null && key.startsWith("mem://")) {
            memory.put(key, data);
        } else if (key != null && key.startsWith("rms://")) {
            writeRecords(key, data);
        } else {
            throw new IOException("unknown cache key: " + key);
        }
    }

    /** Deletes the entry; a missing entry is no error. */
    public void remove(String key) {
        if (key == null) {
            return;
        }
        if (key.startsWith("mem://")) {
            memory.remove(key);
        } else if (key.startsWith("rms://")) {
            String metaName = storeName(key, ".meta");
            String dataName = storeName(key, ".0");
            synchronized (RMS_LOCK) {
                deleteStore(metaName);
                deleteStore(dataName);
            }
        }
    }

    /** Releases the stream and the current entry; the store can still be used afterwards. */
    public void close() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
        }
        this.stream = null;
        this.selected = null;
    }

    /** The record store name for key plus suffix (".0" data, ".meta" length and time). */
    static String storeName(String key, String suffix) {
        return ChannelController.buildStreamKey(key + suffix, prefixFor(key));
    }

    /** "theommpe" for main thumbnails, "taepmppr" for promo thumbnails, else null (the default). */
    private static String prefixFor(String key) {
        if (mainSuffix == null) {
            try {
                String main = ImageLoader.cacheUrl("/", 1).substring(6);
                promoSuffix = ImageLoader.cacheUrl("/", 2).substring(6);
                mainSuffix = main;
            } catch (Exception sizesNotReady) {
                return null;
            }
        }
        if (key.endsWith(mainSuffix)) {
            return "theommpe";
        }
        return key.endsWith(promoSuffix) ? "taepmppr" : null;
    }

    private static void writeRecords(String key, byte[] data) throws IOException {
        String dataName = storeName(key, ".0");
        String metaName = storeName(key, ".meta");
        synchronized (RMS_LOCK) {
            deleteStore(metaName);
            deleteStore(dataName);
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(dataName, true);
                for (int off = 0; off < data.length || off == 0; off += CHUNK) {
                    rs.addRecord(data, off, Math.min(CHUNK, data.length - off));
                }
                rs.closeRecordStore();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(data.length);
                out.writeLong(System.currentTimeMillis());
                byte[] meta = bytes.toByteArray();
                rs = RecordStore.openRecordStore(metaName, true);
                rs.addRecord(meta, 0, meta.length);
                rs.closeRecordStore();
            } catch (Exception e) {
                close(rs);
                deleteStore(metaName);
                deleteStore(dataName);
                throw new IOException("cache write failed: " + e);
            }
        }
    }

    private static byte[] readRecords(String key) throws IOException {
        String dataName = storeName(key, ".0");
        String metaName = storeName(key, ".meta");
        synchronized (RMS_LOCK) {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(metaName, false);
                int length = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
                rs.closeRecordStore();
                rs = RecordStore.openRecordStore(dataName, false);
                byte[] data = new byte[length];
                for (int id = 1, off = 0; off < length; ++id) {
                    off += rs.getRecord(id, data, off);
                }
                rs.closeRecordStore();
                return data;
            } catch (Exception e) {
                close(rs);
                throw new IOException("cache read failed: " + e);
            }
        }
    }

    private static void close(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (Exception notOpen) {
        }
    }

    private static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception notThere) {
        }
    }
}
