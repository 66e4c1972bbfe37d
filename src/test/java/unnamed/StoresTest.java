package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The caches, the record-store names they use, the key/value table and the event history. */
public class StoresTest {

    /**
     * Looked up once from the registry after the start and shared by all the tests.
     */
    private static Platform platform;

    @BeforeClass
    public static void start() throws Exception {
        AppRun.start(true);
        platform = (Platform) ServiceRegistry.getInstance().get("UtilsIntf.class.getName()");
    }

    /**
     * A fixed pattern of i × 7 cut to a byte, so two calls with the same n are equal by content.
     * For example, bytes(3) is {0, 7, 14}, and at i = 37 the value 259 wraps to 3.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 7);
        }
        return b;
    }

    /**
     * Matches record store names by prefix, to count the stores that belong to one kind of
     * thumbnail.
     */
    private static List<String> storesStartingWith(String prefix) {
        List<String> out = new ArrayList<>();
        for (String name : RecordStore.listRecordStores()) {
            if (name.startsWith(prefix)) {
                out.add(name);
            }
        }
        return out;
    }

    @Test
    public void eachStoreSeesOnlyItsOwnScheme() throws Exception {
        platform.getMemStore().write("mem://scheme-test", bytes(3));
        platform.getRmsStore().write("rms://scheme-test", bytes(3));
        for (CacheStore mem : new CacheStore[] {platform.getMemStore(), platform.getTempCache()}) {
            assertTrue(mem.contains("mem://scheme-test"));
            assertFalse(mem.contains("rms://scheme-test"));
        }
        for (CacheStore rms : new CacheStore[] {platform.getRmsStore(), platform.getCache()}) {
            assertTrue(rms.contains("rms://scheme-test"));
            assertFalse(rms.contains("mem://scheme-test"));
        }
        assertFalse(platform.getMemStore().contains(null));
    }

    @Test
    public void memEntriesAreSharedInMemoryAndMissingOnesFailToRead() throws Exception {
        // Written through one mem store and read through the other, which shows the entry is
        // shared.
        platform.getMemStore().write("mem://shared", bytes(10));
        assertArrayEquals(bytes(10), platform.getTempCache().read("mem://shared"));
        // no record store for it (counting all stores would race the app's own downloads)
        assertFalse(SettingsStore.exists(CacheStore.storeName("mem://shared", ".0")));
        assertFalse(SettingsStore.exists(CacheStore.storeName("mem://shared", ".meta")));
        // After removal a read throws IOException, and a write with a scheme neither store handles
        // throws as well.
        platform.getMemStore().remove("mem://shared");
        try {
            platform.getMemStore().read("mem://shared");
            fail("read of a removed entry");
        } catch (IOException expected) {
        }
        try {
            platform.getMemStore().write("file://x", bytes(1));
            fail("write of an unknown scheme");
        } catch (IOException expected) {
        }
    }

    @Test
    public void rmsEntryIsADataAndAMetaStoreNamedByBuildStreamKey() throws Exception {
        // 20000 bytes of data is stored as a ".0" store plus a ".meta" store, both named with a
        // null prefix.
        String key = "rms://chan-rules";
        byte[] data = bytes(20000);
        CacheStore cache = platform.getCache();
        cache.write(key, data);
        assertTrue(SettingsStore.exists(ChannelController.buildStreamKey(key + ".0", null)));
        assertTrue(SettingsStore.exists(ChannelController.buildStreamKey(key + ".meta", null)));
        assertArrayEquals(data, platform.getRmsStore().read(key));
        // Writing 5 bytes replaces the 20000. A load followed by getStream then offers exactly
        // those 5 bytes.
        cache.write(key, bytes(5));
        assertArrayEquals(bytes(5), cache.read(key));
        cache.load(key, true);
        assertEquals(5, cache.getStream().available());
        // Removing the entry deletes both record stores, and a later read throws.
        cache.remove(key);
        assertFalse(cache.contains(key));
        assertFalse(SettingsStore.exists(ChannelController.buildStreamKey(key + ".0", null)));
        assertFalse(SettingsStore.exists(ChannelController.buildStreamKey(key + ".meta", null)));
        try {
            cache.read(key);
            fail("read of a removed entry");
        } catch (IOException expected) {
        }
    }

    @Test
    public void mainAndPromoThumbnailsGetTheirPrefixes() throws Exception {
        // The same URL is cached under kind 1 and kind 2. The .meta store is checked with the
        // prefix "theommpe" for kind 1 and "taepmppr" for kind 2, and the main one is not found
        // without its prefix.
        String main = ImageLoader.cacheUrl("http://h/api/file/pfx1/55x40.jpg", 1);
        String promo = ImageLoader.cacheUrl("http://h/api/file/pfx1/55x40.jpg", 2);
        platform.getCache().write(main, bytes(4));
        platform.getCache().write(promo, bytes(4));
        assertTrue(SettingsStore.exists(ChannelController.buildStreamKey(main + ".meta", "theommpe")));
        assertTrue(SettingsStore.exists(ChannelController.buildStreamKey(promo + ".meta", "taepmppr")));
        assertFalse(SettingsStore.exists(ChannelController.buildStreamKey(main + ".meta", null)));
        platform.getCache().remove(main);
        platform.getCache().remove(promo);
        assertFalse(SettingsStore.exists(ChannelController.buildStreamKey(main + ".0", "theommpe")));
    }

    @Test
    public void cleanupMainStoresKeepsLiveThumbnailsAndDeletesStaleOnes() throws Exception {
        // The thumbnails cached during the start, under the main prefix.
        List<String> live = storesStartingWith("theommpe");
        assertFalse("the home thumbnails are cached under the main prefix", live.isEmpty());
        String stale = ImageLoader.cacheUrl("http://h/api/file/gone/55x40.jpg", 1);
        String promo = ImageLoader.cacheUrl("http://h/api/file/gone/55x40.jpg", 2);
        platform.getCache().write(stale, bytes(4));
        platform.getCache().write(promo, bytes(4));
        platform.getCache().write("rms://other", bytes(4));
        assertEquals(live.size() + 2, storesStartingWith("theommpe").size());

        // Deletes main-prefix stores that no longer belong to a live thumbnail. The checks below
        // show that the live stores, the promo entry and the unprefixed entry all survive.
        AppContext.getInstance().getChannelController().cleanupMainStores();

        assertFalse(platform.getCache().contains(stale));
        assertFalse(SettingsStore.exists(ChannelController.buildStreamKey(stale + ".0", "theommpe")));
        assertTrue(storesStartingWith("theommpe").containsAll(live));
        assertTrue(platform.getCache().contains(promo));
        assertTrue(platform.getCache().contains("rms://other"));
    }

    @Test
    public void eventStorePersistsAcrossInstancesAndResolvesNames() {
        // A second instance with the same name sees what the first wrote. The last put wins,
        // putting null removes the key, an unknown key gives null, and two keys remain. After
        // clear, a fresh instance sees none.
        EventStore store = new EventStore("rules-table");
        store.putValue("cdnkey", "k1");
        store.putValue("cdnkey", "k2");
        store.putValue("city", "Springfield");
        store.putValue("gone", "x");
        store.putValue("gone", null);
        EventStore again = new EventStore("rules-table");
        assertEquals("k2", again.resolve("cdnkey"));
        assertEquals("Springfield", again.resolve("city"));
        assertNull(again.resolve("gone"));
        assertNull(again.resolve("never"));
        assertEquals(2, again.size());
        again.clear();
        assertEquals(0, new EventStore("rules-table").size());
    }

    private static EventHistory history(String name) {
        // Each call opens a new instance on the named record store, so a second call shows what
        // was persisted.
        EventHistory h = new EventHistory();
        h.open(name);
        return h;
    }

    @Test
    public void deliveredIdsLeaveTheHistoryAndAreNotAddedAgainUntilClear() {
        // Nothing pending gives null. Events with a null id or a null path are skipped, and each
        // pending event is written as "id path" on its own line, in the order added.
        EventHistory h = history("rules-history");
        assertNull(h.getEvents());
        h.addEvent("id1", "/event/creq/chanid/news/");
        h.addEvent("id2", "/event/4/clip/c7/");
        h.addEvent(null, "/event/4/");
        h.addEvent("id3", null);
        assertEquals("id1 /event/creq/chanid/news/\nid2 /event/4/clip/c7/\n", h.getEvents());
        assertEquals("pending events are kept in the record store", 2, history("rules-history").size());
        // Marking id1 delivered drops it from the pending events and stops it from being added
        // again.
        h.addEventId("id1");
        h.addEvent("id1", "/event/creq/chanid/news/");
        assertEquals("id2 /event/4/clip/c7/\n", h.getEvents());
        // clear forgets the delivered ids but keeps the one pending event, so id1 can be added
        // again and lands after id2.
        h.clear();
        assertEquals(1, h.size());
        h.addEvent("id1", "/event/5/");
        assertEquals("id2 /event/4/clip/c7/\nid1 /event/5/\n", h.getEvents());
        // reset empties the store so the next run starts from nothing.
        h.reset();
    }

    @Test
    public void validEventsFilterByTheEventName() {
        EventHistory h = history("rules-valid");
        // Only events named in this space-separated list are kept; the name is the path segment
        // after "/event/". Event 4 is not listed, and a path with another root or with no name
        // after "/event/" is dropped.
        h.setValidEvents("creq 5");
        h.addEvent("a", "/event/creq/chanid/news/");
        h.addEvent("b", "/event/4/clip/c7/");
        h.addEvent("c", "/event/5/clip/c7/");
        h.addEvent("d", "/noevent/5/");
        h.addEvent("e", "/event/");
        assertEquals("a /event/creq/chanid/news/\nc /event/5/clip/c7/\n", h.getEvents());
        h.reset();
    }

    @Test
    public void resetDropsPendingAndDeliveredIds() {
        EventHistory h = history("rules-reset");
        h.addEvent("a", "/event/4/");
        h.addEvent("b", "/event/4/");
        h.addEventId("b");
        // reset forgets both the pending events and the delivered ids, so "b" can be added again.
        h.reset();
        assertNull(h.getEvents());
        assertEquals(0, history("rules-reset").size());
        h.addEvent("b", "/event/4/");
        assertEquals("b /event/4/\n", h.getEvents());
        h.reset();
    }
}
