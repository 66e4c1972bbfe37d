package unnamed;

import java.util.Hashtable;

/**
 * One playback session: a clip, the playlist it came from and the screen to return to. The
 * permission prompt and the resume question may come first; start() hands the clip to the
 * controller, whose loader queues it for the player.
 */
public final class Navigator {
    /** The running session, or null. */
    private static Navigator current;
    /** The last session made; its parent is where playback returns. */
    private static Navigator last;

    final ClipInfo clip;
    private final ChannelList playlist;
    private final BaseScreen parent;
    private final int mode;
    /** Where the clip starts, in seconds. */
    int from;

    /** Starts a session for clip: asks for file permissions when needed, then proceeds. */
    public Navigator(ClipInfo clip, ChannelList playlist, BaseScreen parent, int mode) {
        this.clip = clip;
        this.playlist = playlist;
        this.parent = parent;
        this.mode = mode;
        current = this;
        last = this;
        PermissionScreen p = new PermissionScreen();
        if (!p.isGranted()) {
            p.ask(this);
        } else {
            proceed();
        }
    }

    /** The running session, or null. */
    public static Navigator current() {
        return current;
    }

    /** The last session (before any, one that returns to the home page). */
    public static Navigator getInstance() {
        if (last == null) {
            last = new Navigator();
        }
        return last;
    }

    private Navigator() {
        this.clip = null;
        this.playlist = null;
        this.parent = null;
        this.mode = 0;
    }

    /** True for a video clip entry. */
    public static boolean isClip(Hashtable item) {
        return item instanceof ClipInfo && ((ClipInfo) item).getType() == 1;
    }

    /** Asks whether to resume when the clip was left part-way, else plays it from the start. */
    public void proceed() {
        int point = resumePoint(clip);
        if (point > 0) {
            new ResumeScreen(clip, point, this).show();
        } else {
            playFrom(0);
            start();
        }
    }

    public void playFrom(int seconds) {
        from = seconds;
    }

    /** Tells the controller what to play and starts it. */
    public void start() {
        current = this;
        ChannelController controller = AppContext.getInstance().getChannelController();
        controller.clip = clip;
        controller.playlist = playlist;
        controller.startMode = mode;
        controller.startPlayback();
    }

    /** Ends the session, stopping the player if it still plays. */
    public void finish() {
        if (current == this) {
            current = null;
        }
        PlayerService player = (PlayerService) ServiceRegistry.getInstance().lookup("JigseePlayerIntf");
        if (player != null && player.isPlaying()) {
            player.init();
        }
    }

    /** Shows the screen the session returns to. */
    public void show() {
        if (parent != null) {
            parent.show();
        } else {
            AppContext.getInstance().showHome();
        }
    }

    /** The key of clip's resume point in the persistent store. */
    static String resumeKey(Hashtable clip) {
        Object id = clip.get("id");
        return "resume." + (id != null ? id : clip.get("stream"));
    }

    /** The stored resume point of clip in seconds, 0 when none. */
    private static int resumePoint(ClipInfo clip) {
        try {
            EventStore store = (EventStore) ServiceRegistry.getInstance().lookup("PersistHashIntf");
            return Integer.parseInt(store.getValue(resumeKey(clip)));
        } catch (Exception e) {
            return 0;
        }
    }
}
