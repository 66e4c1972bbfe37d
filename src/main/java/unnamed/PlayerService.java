package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The player ("JigseePlayerIntf"): a queue of clips, a worker thread that fetches the head of the
 * queue over HTTP and plays it, and the screen shown meanwhile (right soft key "Stop"). It reports
 * to the config's dispatcher: 9 started, 3 then 2 at the end of the clip, 8 failed (args
 * "exception"), 2 stopped by the user. Only the head is played; the rest stays queued.
 */
public final class PlayerService extends ItemListScreen implements Runnable, PlayerListener {
    /** Queued playback args: Properties with "clip" and "core.retrycnt". */
    private final Vector queue = new Vector();
    private final Object lock = new Object();
    private Thread worker;
    /** Args the worker plays next, or null. */
    private Properties next;
    /** Args of the clip being fetched or played, or null. */
    private volatile Properties current;
    private Player player;
    private String lastError = "";

    public PlayerService() {
        setLabels("Help", "Stop");
    }

    /** Queues clip with tries retries. */
    public void enqueue(ClipInfo clip, int tries) {
        Properties args = new Properties();
        args.put("clip", clip);
        args.put("core.retrycnt", "" + tries);
        queue.addElement(args);
    }

    /** Closes any player; nothing is played or pending afterwards. */
    public void init() {
        Player p;
        synchronized (lock) {
            next = null;
            current = null;
            p = player;
            player = null;
        }
        close(p);
    }

    /** Starts the worker thread unless it runs. */
    public void start() {
        synchronized (lock) {
            if (worker == null || !worker.isAlive()) {
                worker = new Thread(this);
                worker.start();
            }
        }
    }

    /** Drops the queued clips. */
    public void clearPending() {
        queue.removeAllElements();
    }

    /** Plays the head of the queue. */
    public void save() {
        if (queue.isEmpty()) {
            return;
        }
        Properties args = (Properties) queue.elementAt(0);
        queue.removeElementAt(0);
        init();
        play(args);
    }

    /** Switches to the next encoding. */
    public void reload() {
        ((StreamAppService) ServiceRegistry.getInstance().lookup("StreamAppIntf")).nextXcode();
    }

    /** The message of the last failure, "" when none. */
    public String getLastError() {
        return lastError;
    }

    /** Spends one retry of args and plays the same clip again. */
    public void retry(Object args) {
        Properties p = (Properties) args;
        p.put("core.retrycnt", "" + Math.max(0, AppConfig.retriesLeft(p) - 1));
        p.remove("exception");
        play(p);
    }

    /** True while a clip is fetched or played. */
    public boolean isPlaying() {
        return current != null;
    }

    /** Hands args to the worker. */
    private void play(Properties args) {
        synchronized (lock) {
            next = args;
            current = args;
            lock.notifyAll();
        }
        start();
    }

    public void run() {
        while (true) {
            Properties args;
            synchronized (lock) {
                while (next == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                args = next;
                next = null;
            }
            boolean started = false;
            try {
                started = fetchAndStart(args);
            } catch (Exception e) {
                fail(args, e);
            } catch (Error e) {
                fail(args, new IOException(e.toString()));
            }
            if (started) {
                dispatch(9, args);
            }
        }
    }

    /**
     * Fetches the clip and starts a player on it at the session's start point. False when the
     * clip was stopped or replaced meanwhile.
     */
    private boolean fetchAndStart(Properties args) throws Exception {
        ClipInfo clip = (ClipInfo) args.get("clip");
        args.put("clipsessid", "" + System.currentTimeMillis());
        setTitle((String) clip.get("title"));
        status("Buffering...");
        show();
        byte[] data = fetch(AppConfig.getInstance().getClipUrl(clip), args);
        // the channel parser set "mime" from "ext" through the platform's resolver, when it knew it
        String type = (String) clip.get("mime");
        if (type == null) {
            throw new MediaException("Unsupported media: " + clip.get("ext"));
        }
        Player p = Manager.createPlayer(new ByteArrayInputStream(data), type);
        if (p == null) {
            throw new MediaException("Unsupported media: " + type);
        }
        p.addPlayerListener(this);
        p.realize();
        p.prefetch();
        Navigator session = Navigator.current();
        if (session != null && session.clip == clip && session.from > 0) {
            p.setMediaTime(session.from * 1000000L);
        }
        boolean stale;
        synchronized (lock) {
            stale = current != args;
            if (!stale) {
                player = p;
            }
        }
        if (stale) {
            close(p);
            return false;
        }
        p.start();
        status("Playing...");
        return current == args;
    }

    /** The body of url, fetched as RequestLog fetches; puts the rate into args "netbw" (bytes per second). */
    private static byte[] fetch(String url, Properties args) throws IOException {
        Properties request = new Properties();
        request.put("FdloadIntf.path", url);
        long start = System.currentTimeMillis();
        byte[] data = RequestLog.fetch(request);
        args.put("netbw", "" + (data.length * 1000L / Math.max(1, System.currentTimeMillis() - start)));
        return data;
    }

    /** Reports a failure of args (unless it was stopped or replaced); the session ends with no retry left. */
    private void fail(Properties args, Exception e) {
        Player p;
        synchronized (lock) {
            if (current != args) {
                return;
            }
            current = null;
            p = player;
            player = null;
        }
        close(p);
        // A clip that can't be fetched or played is a data error; the error dialog reads its message.
        String message = e.getMessage() == null ? e.toString() : e.getMessage();
        e = e instanceof SecurityException ? (Exception) new SecurityException(message) : new DataAccessException(message);
        lastError = message;
        args.put("exception", e);
        if (!AppConfig.getInstance().isCached(args)) {
            endSession();
            Navigator.getInstance().show();
        }
        dispatch(8, args);
    }

    /** End of media: the clip played through, so its resume point goes. An error fails it. */
    public void playerUpdate(Player p, String event, Object data) {
        boolean end = PlayerListener.END_OF_MEDIA.equals(event);
        Properties args;
        synchronized (lock) {
            args = current;
            if (p != player || args == null || !end && !PlayerListener.ERROR.equals(event)) {
                return;
            }
            if (end) {
                current = null;
                player = null;
            }
        }
        if (!end) {
            fail(args, new MediaException("" + data));
            return;
        }
        close(p);
        keepResumePoint((ClipInfo) args.get("clip"), -1);
        endSession();
        dispatch(3, args);
        dispatch(2, args);
    }

    /** "Stop": keeps where the clip was left and returns. */
    /** "Help": stops the clip; the help screen follows, and its Back plays the clip again. */
    protected void onPauseTransition() {
        if (current != null) {
            AppFlags.helpRequested = true;
        }
        onResume();
    }

    protected void onResume() {
        Properties args;
        Player p;
        synchronized (lock) {
            args = current;
            p = player;
            next = null;
            current = null;
            player = null;
        }
        if (args == null) {
            Navigator.getInstance().show();
            return;
        }
        if (p != null) {
            long time = -1;
            try {
                time = p.getMediaTime();
            } catch (Exception e) {
            }
            close(p);
            keepResumePoint((ClipInfo) args.get("clip"), time);
        }
        endSession();
        dispatch(2, args);
    }

    /** Stores the point (microseconds) clip was left at, or drops it when not part-way. */
    private static void keepResumePoint(ClipInfo clip, long time) {
        int seconds = (int) (time / 1000000L);
        int duration = 0;
        try {
            duration = Integer.parseInt((String) clip.get("durs"));
        } catch (Exception e) {
        }
        boolean partWay = seconds > 0 && (duration <= 0 || seconds < duration);
        EventStore store = (EventStore) ServiceRegistry.getInstance().lookup("PersistHashIntf");
        store.putValue(Navigator.resumeKey(clip), partWay ? "" + seconds : null);
    }

    private static void endSession() {
        Navigator session = Navigator.current();
        if (session != null) {
            session.finish();
        }
    }

    private static void close(Player p) {
        if (p != null) {
            try {
                p.close();
            } catch (Exception e) {
            }
        }
    }

    private void status(String text) {
        // paintItems holds the screen's lock while it walks the items
        synchronized (this) {
            clearItems();
            addItem(new TextItem(text, Graphics.HCENTER));
        }
        requestRepaint();
    }

    private static void dispatch(int type, Object args) {
        AppConfig.getInstance().getDispatcher().dispatch(type, args);
    }
}
