package unnamed;

/** Loads an already cached channel off the request worker thread. */
final class ChannelRequestThread extends Thread {
    private final ServerCommandHandler handler;
    private final Properties request;

    ChannelRequestThread(ServerCommandHandler handler, Properties request) {
        this.handler = handler;
        this.request = request;
    }

    public void run() {
        ServerCommandHandler.loadChannel(this.handler, this.request);
    }
}
