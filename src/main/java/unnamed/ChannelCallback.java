package unnamed;

/**
 * Told by ServerCommandHandler of channel, file, event and search results.
 */
public interface ChannelCallback {
    void onChannelResult(Object request, int status, String channelId, Object result);

    void onBinResult(Object request);

    void onEventResult(Object request);

    void onSearchDone();
}
