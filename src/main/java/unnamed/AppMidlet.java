package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The app's start: readies the display, makes the hub and begins the sync with the server.
 */
public final class AppMidlet extends MIDlet {

    private AppContext app;

    protected final void startApp() {
        if (app != null) {
            return;
        }
        UiManager.initDisplay(this);
        app = new AppContext(this);
        app.setProgress(0, "Connecting...");
        app.getConfig().accept(null);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
