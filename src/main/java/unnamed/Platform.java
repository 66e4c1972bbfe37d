package unnamed;

import java.util.Vector;

/**
 * Device utilities ("UtilsIntf.class.getName()"): the cache stores, storage checks, MIME types,
 * string splitting, the device uuid and event ids.
 */
public final class Platform {
    private String uuid;
    private int eventCounter;
    private SpotStore spotStore;

    /**
     * Each call hands a fresh CacheStore; the entries themselves are shared (see CacheStore). The
     * memory store and the temporary cache see "mem://" entries, the record store and the cache
     * "rms://" ones.
     */
    public CacheStore getMemStore() {
        return new CacheStore("mem://");
    }

    public CacheStore getRmsStore() {
        return new CacheStore("rms://");
    }

    public CacheStore getCache() {
        return this.getRmsStore();
    }

    public CacheStore getTempCache() {
        return this.getMemStore();
    }

    public synchronized SpotStore getSpotStore() {
        if (this.spotStore == null) {
            this.spotStore = new SpotStore();
        }
        return this.spotStore;
    }

    public StorageInfo getStorageInfo() {
        return new StorageInfo();
    }

    /** The MIME resolver is the Platform itself (see mimeFor). */
    public Platform getMimeResolver() {
        return this;
    }

    /** The MIME type for fileName's extension, or null when unknown. */
    public String mimeFor(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String[] map = {"wav", "audio/x-wav", "mp3", "audio/mpeg", "mid", "audio/midi", "midi", "audio/midi",
            "amr", "audio/amr", "3gp", "video/3gpp", "mp4", "video/mp4"};
        for (int i = 0; i < map.length; i += 2) {
            if (map[i].equals(ext)) {
                return map[i + 1];
            }
        }
        return null;
    }

    /** Appends the non-empty pieces of s between occurrences of sep to out; a null s adds nothing. */
    public void split(String s, String sep, Vector out) {
        if (s == null || sep.length() == 0) {
            if (s != null && s.length() > 0) {
                out.addElement(s);
            }
            return;
        }
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf(sep, start);
            if (end == -1) {
                end = s.length();
            }
            if (end > start) {
                out.addElement(s.substring(start, end));
            }
            start = end + sep.length();
        }
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** A new id on every call: uuid (or "anon"), time and a counter. */
    public synchronized String getEventId() {
        return (this.uuid == null ? "anon" : this.uuid) + "-" + System.currentTimeMillis() + "-" + (++this.eventCounter);
    }

    /** True when the device has the JSR-75 FileConnection API. */
    public boolean hasFileCache() {
        return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }

    public boolean hasFileStorage() {
        return this.hasFileCache();
    }
}
