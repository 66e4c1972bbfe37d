package unnamed;

/**
 * Prepares the record stores beside the authorization, off the UI thread.
 */
final class BackgroundWorker implements Runnable {

    private final ChannelController controller;

    BackgroundWorker(ChannelController controller) {
        this.controller = controller;
    }

    public final void run() {
        controller.prepareStorage();
    }
}
