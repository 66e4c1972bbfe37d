package unnamed;

/**
 * Flags shared between playback and the screens.
 */
public final class AppFlags {
    /** Set to show the help screen when playback ends. */
    public static boolean helpRequested;
    /** Set once a clip has played. */
    public static boolean videoReady;
}
