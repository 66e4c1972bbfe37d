package unnamed;

/**
 * Receives the playback engine's messages.
 */
public interface MessageHandler {
    void dispatch(int type, Object args);
}
