package unnamed;

/** RequestTracker's listener: runs one queued request on the tracker's worker thread. */
public interface CommandListener {
    void dispatchCommand(Properties request);
}
