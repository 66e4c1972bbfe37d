/*
 * Calls the channel controller, the event ping and the player-message dispatcher of an app started
 * once with the server. The nav-stack tests share one controller, and its stack is cleared before
 * each test. open loads channels in order, each without forcing a reload and with its own CDN key.
 * consumeCachedKey hands back the key recorded for an id, or the default key once none is left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Record-store naming, the nav stack, the ping path and the player event mapping. */
public class ChannelControllerRulesTest {

    private static ChannelController controller;
    private static String defaultKey;

    @BeforeClass
    public static void start() throws Exception {
        AppRun.start(true);
        controller = AppContext.getInstance().getChannelController();
        // The default key is what consumeCachedKey returns for an id that has no cached key.
        defaultKey = AppConfig.getDefaultCdnKey();
    }

    @Before
    public void emptyStack() {
        // Emptying the stack before each test means no test sees channels opened by another.
        controller.clearNavStack();
    }

    // ----- buildStreamKey

    @Test
    public void streamKeyIsPrefixThenHash15ThenHash31() {
        // "ab" shows the two numbers. Using 15 as the multiplier gives 97*15+98 = 1553, and
        // String's own hash gives 97*31+98 = 3105. The prefix is the default one when none is
        // given, or the first eight characters of the one passed, which is why "XYZ" disappears.
        assertEquals("tcelmipp15533105", ChannelController.buildStreamKey("ab", null));
        assertEquals("theommpe15533105", ChannelController.buildStreamKey("ab", "theommpe"));
        assertEquals("taepmppr15533105", ChannelController.buildStreamKey("ab", "taepmpprXYZ"));
        // int overflow, then the low 16 bits as a signed short
        assertEquals("tcelmipp15676" + (short) "rms://clip7_55x40.0".hashCode(),
                ChannelController.buildStreamKey("rms://clip7_55x40.0", null));
        // Both hashes of this string are negative as shorts, so the key holds two minus signs.
        assertEquals("theommpe-12759-14151", ChannelController.buildStreamKey("rms://clip7_55x40.meta", "theommpe"));
    }

    // ----- nav stack

    private static void open(String... idsAndKeys) throws Exception {
        // The arguments come as id, key pairs. The third loadChannel argument is false, so each
        // load also updates the nav stack.
        for (int i = 0; i < idsAndKeys.length; i += 2) {
            controller.loadChannel(idsAndKeys[i], null, false, idsAndKeys[i + 1]);
        }
    }

    @Test
    public void popReturnsTheEntryBelowTheTopAndDropsTheTopTwo() throws Exception {
        // The stack holds [news, music, sports]. Popping removes sports and music and returns
        // music. Sports' key goes with it, news keeps its own, and the lone remaining entry makes
        // the next pop return null.
        open("news", "k-news", "music", "k-music", "sports", "k-sports");
        assertEquals("music", controller.popNavStack());
        assertEquals(defaultKey, controller.consumeCachedKey("sports"));
        assertEquals("k-news", controller.consumeCachedKey("news"));
        assertNull("only [news] was left", controller.popNavStack());
    }

    @Test
    public void backLoadsThePreviousChannelWithItsOwnCdnKey() throws Exception {
        // ContentListScreen's back: key = popNavStack(); loadChannel(key, ..., consumeCachedKey(key))
        open("news", "k-news", "music", "k-music");
        String back = controller.popNavStack();
        assertEquals("news", back);
        assertEquals("k-news", controller.consumeCachedKey(back));
    }

    @Test
    public void popWithOneEntryOrNoneClearsStackAndKeys() throws Exception {
        // An empty stack and a one-entry stack both pop null, and the pop also drops that entry's
        // key.
        assertNull(controller.popNavStack());
        open("news", "k-news");
        assertNull(controller.popNavStack());
        assertEquals(defaultKey, controller.consumeCachedKey("news"));
        open("music", "k-music");
        assertNull("news is no longer below music", controller.popNavStack());
    }

    @Test
    public void consumeCachedKeyHandsTheKeyOutOnce() throws Exception {
        // A null key is stored as nothing, so music already gets the default key.
        open("news", "k-news", "music", null);
        assertEquals("k-news", controller.consumeCachedKey("news"));
        assertEquals(defaultKey, controller.consumeCachedKey("news"));
        assertEquals(defaultKey, controller.consumeCachedKey("music"));
    }

    @Test
    public void loadingAnIdAlreadyOnTheStackRemovesOnlyTheTop() throws Exception {
        // News is already on the stack, so only sports is removed, key included, and news is not
        // pushed again. What remains is [news, music], and the pop returns news.
        open("news", "k-news", "music", "k-music", "sports", "k-sports", "news", "k-other");
        assertEquals(defaultKey, controller.consumeCachedKey("sports"));
        assertEquals("k-music", controller.consumeCachedKey("music"));
        assertEquals("news", controller.popNavStack());
    }

    @Test
    public void forceReloadLeavesTheStackAlone() throws Exception {
        // With force reload set, nothing is pushed or popped and sports' key is not cached, so the
        // stack stays [news, music].
        open("news", "k-news", "music", "k-music");
        controller.loadChannel("sports", null, true, "k-sports");
        controller.loadChannel("news", null, true, "k-news2");
        assertEquals(defaultKey, controller.consumeCachedKey("sports"));
        assertEquals("news", controller.popNavStack());
    }

    @Test
    public void anEmptyIdReturnsNullAfterThePush() throws Exception {
        open("news", "k-news");
        // The empty id still goes on the stack above news, so the pop returns news, which sits
        // below it.
        assertNull(controller.loadChannel("", null, false, "k"));
        assertEquals("news", controller.popNavStack());
    }

    // ----- ping

    @Test
    public void recordedEventsArePingedAndAcknowledgedIdsLeaveTheHistory() throws Exception {
        // An event recorded with code 77 and a probe parameter must show up in the path of a
        // forced ping that got a 200. The server's acknowledgement then removes it, and an empty
        // history gives null events.
        EventHistory history = (EventHistory) ServiceRegistry.getInstance().get("event-history");
        Hashtable<String, String> params = new Hashtable<>();
        params.put("probe", "p77");
        AppContext.getInstance().recordEvent(77, params, false);
        AppConfig.getInstance().handler.forcePing();
        AppRun.waitFor("the ping", () -> AppRun.serverLog().matches(
                "(?s).*POST /api/mobiapp/ping\\?format=text [^\n]*/event/77/probe/p77/[^\n]*-> 200.*"));
        AppRun.waitFor("the acknowledgement", () -> history.size() == 0);
        assertNull(history.getEvents());
    }

    // ----- player events

    private static final class Recorder implements ChannelListener {
        final List<String> calls = new ArrayList<>();

        public void onEvent(Object args, int eventType) {
            calls.add(args + ">" + eventType);
        }
    }

    @Test
    public void dispatcherMapsTypesToEventCodesAndDropsOthers() {
        Recorder r = new Recorder();
        MessageDispatcher d = new MessageDispatcher(r);
        // Type 9 is left out here because it has its own test. Types 1, 2, 3 and 5 keep their
        // code, while 8, 10, 11 and 13 become 6, 8, 9 and 10. Types 0, 4, 6, 7, 12 and 14 never
        // reach the listener.
        for (int type = 0; type <= 14; type++) {
            if (type != 9) {
                d.dispatch(type, "t" + type);
            }
        }
        assertEquals("[t1>1, t2>2, t3>3, t5>5, t8>6, t10>8, t11>9, t13>10]", r.calls.toString());
    }

    @Test
    public void type9DropsTheRetryCountAndNotifies7() {
        Recorder r = new Recorder();
        Properties req = new Properties();
        // Dispatching type 9 removes the retry count from the request, leaves it uncached and
        // notifies 7. A payload that is not a request is still passed on with 7.
        req.put("core.retrycnt", "1");
        req.put("cmd", "creq");
        new MessageDispatcher(r).dispatch(9, req);
        assertFalse(req.containsKey("core.retrycnt"));
        assertFalse(AppConfig.getInstance().isCached(req));
        assertEquals("[{cmd=creq}>7]", r.calls.toString());
        new MessageDispatcher(r).dispatch(9, "not a request");
        assertEquals("not a request>7", r.calls.get(1));
    }
}
