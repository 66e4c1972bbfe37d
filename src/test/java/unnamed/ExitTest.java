package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import org.junit.Test;

/**
 * Exit on the home page: the confirmation (No stays, Yes then Skip on the feedback form leaves),
 * the last ping, the goodbye and the end of the MIDlet.
 */
public class ExitTest {

    @Test
    public void noStaysWhileYesThenSkipSendsThePendingEventsAndEndsTheMidlet() throws Exception {
        AppRun.start(true);
        final Object midlet = AppContext.getInstance().getMidlet();
        keys(RIGHT_SOFT);
        waitFor("the question", () -> screen() instanceof ExitConfirmScreen);
        keys(FIRE);
        waitFor("home again", () -> screen() instanceof ThumbnailScreen);
        keys(RIGHT_SOFT);
        waitFor("the question", () -> screen() instanceof ExitConfirmScreen);
        keys(UP, FIRE);
        waitFor("the feedback form", () -> screen() instanceof FeedbackScreen);
        keys(RIGHT_SOFT);
        waitFor("the goodbye", () -> screen() instanceof ExitScreen);
        waitFor("the last ping", () -> serverLog().contains("POST /api/mobiapp/ping"));
        assertTrue(serverLog().contains("/event/creq/chanid/promo/"));
        waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
