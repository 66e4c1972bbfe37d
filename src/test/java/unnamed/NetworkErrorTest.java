package unnamed;

import static unnamed.AppRun.*;

import org.junit.Test;

/** With no server to reach, the start ends in the network error dialog, whose Exit leaves the app. */
public class NetworkErrorTest {

    @Test
    public void withTheServerDownTheStartEndsInTheNetworkErrorDialogAndExitLeaves() throws Exception {
        AppRun.start(false);
        waitFor("the error dialog", () -> screen() instanceof Alert && "Error!".equals(screen().getTitle()));
        final Object midlet = AppContext.getInstance().getMidlet();
        keys(RIGHT_SOFT);
        waitFor("the goodbye", () -> screen() instanceof ExitScreen);
        waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
