package unnamed;

/**
 * Told by ServerCommandHandler how start-up sync and authorization went.
 */
public interface DialogListener {
    void onAppSyncResult(Object request, int status, Exception error);

    void onAuthResult(Object request, int status, Exception error);

    /** The installed version is blocked: an upgrade is required. */
    void onUpgradeRequired();

    /** A newer version is available. */
    void onUpgradeAvailable(Object request, Object config);
}
