package unnamed;

/**
 * Told by ServerCommandHandler how start-up sync and authorization went.
 */
public interface DialogListener {
    void onAppSyncResult(Object request, int status, Exception error);

    void onAuthResult(Object request, int status, Exception error);

    /** The installed version is blocked: an upgrade is required. */
    void onConfigReady();

    /** A newer version is available. */
    void onConfigParsed(Object request, Object config);
}
