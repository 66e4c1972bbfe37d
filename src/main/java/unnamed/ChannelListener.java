package unnamed;

/**
 * Receives the playback events that MessageDispatcher translates.
 */
public interface ChannelListener {
    void onEvent(Object args, int eventType);
}
