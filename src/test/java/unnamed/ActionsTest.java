/*
 * Drives the running app through AppRun's key presses. It checks results by polling the screen on
 * the display, the server's request log and the file of sent SMS lines. The app starts once for
 * the whole class with the server's own data, so the tests share its state. Each test first goes
 * home or builds its screen directly. Item indexes are positions in the item lists that this data
 * produces.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A link entry's action, the Menu with Help and Recommend to friend, and feedback. */
public class ActionsTest {

    @BeforeClass
    public static void start() throws Exception {
        // With the server and no config lines, start also waits for the home page and its
        // thumbnails before any test runs.
        AppRun.start(true);
    }

    /**
     * The item at index on the displayed list must be a TextField, or the cast fails.
     */
    private static void fill(int index, String text) {
        ((TextField) list().getItem(index)).setText(text);
    }

    /** Menu, then the entry at index: 0 Help, 1 Recommend to friend. */
    private static void menu(int index) throws Exception {
        // Going home first makes the left soft key open the home page's menu, with its first entry
        // selected.
        home();
        keys(LEFT_SOFT);
        for (int i = 0; i < index; i++) {
            keys(DOWN);
        }
        keys(FIRE);
    }

    @Test
    public void aLinkEntrySendsItsSms() throws Exception {
        home();
        // LEFT moves to the page beside home. Its item 2 is a link entry, and FIRE on its
        // information screen sends the SMS.
        keys(LEFT);
        list().selectItem(2);
        keys(FIRE);
        waitFor("the information screen", () -> screen() instanceof VideoInfoScreen);
        keys(FIRE);
        // The SMS file holds one line per message sent: the number, a tab, then the text.
        waitFor("the SMS", () -> smsSent().size() == 1);
        assertEquals("5550199\tHello", smsSent().get(0));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        menu(0);
        waitFor("help", () -> "Help".equals(screen().getTitle()));
        // Help's item 8 opens the feedback form. Items 1 and 2 are the address and the message,
        // and item 3 sends.
        list().selectItem(8);
        keys(FIRE);
        waitFor("the form", () -> screen() instanceof FeedbackScreen);
        fill(1, "ann@example.com");
        fill(2, "Nice app");
        list().selectItem(3);
        keys(FIRE);
        waitFor("thanks", () -> screen() instanceof Alert && "Information".equals(screen().getTitle()));
        waitFor("the post", () -> serverLog().contains("POST /api/mobiapp/feedback"));
        String log = serverLog();
        // The log is the assertion message, so a failure shows every request the server saw.
        assertTrue(log, log.contains("msg=Nice app") && log.contains("from=ann@example.com"));
    }

    @Test
    public void aFeedbackWithoutAValidAddressIsRefused() throws Exception {
        // Clears the dismissed flag and builds the form without going through the menu. The fills
        // below work on the screen on the display, so they depend on this form being current.
        AppContext.getInstance().setFeedbackDismissed(false);
        new FeedbackScreen(AppContext.getInstance().getHomeScreen(), false);
        fill(1, "not-an-address");
        fill(2, "Hi");
        list().selectItem(3);
        keys(FIRE);
        waitFor("the refusal", () -> "Invalid Email!".equals(screen().getTitle()));
        keys(RIGHT_SOFT);
        waitFor("the form again", () -> screen() instanceof FeedbackScreen);
        // Returning from the refusal keeps what was typed in the address field.
        assertEquals("not-an-address", ((TextField) list().getItem(1)).getText());
    }

    @Test
    public void aRecommendationGoesByMailThroughTheServerAndBySms() throws Exception {
        // Recommend's items 3 and 4 take the sender's name and the recipient, and item 5 sends.
        menu(1);
        waitFor("the form", () -> screen() instanceof RecommendScreen);
        fill(3, "Ann");
        fill(4, "bob@example.com");
        list().selectItem(5);
        keys(FIRE);
        waitFor("the result", () -> "Success!".equals(screen().getTitle()));
        waitFor("the mail", () -> serverLog().contains("POST /api/mobiapp/mail"));
        assertTrue(serverLog().contains("to=bob@example.com"));
        keys(RIGHT_SOFT);
        waitFor("the form again", () -> screen() instanceof RecommendScreen);
        // FIRE on item 2 switches the form to SMS, as the phone number in item 4 and the SMS check
        // that follows show.
        list().selectItem(2);
        keys(FIRE);
        fill(3, "Ann");
        fill(4, "5550123456");
        list().selectItem(5);
        keys(FIRE);
        waitFor("the SMS", () -> smsSent().stream().anyMatch(l -> l.startsWith("5550123456\tAnn wants you")));
        // an SMS that can't be sent (the messaging stand-in writes to a folder) is reported, and Send works again
        keys(RIGHT_SOFT);
        waitFor("the form again", () -> screen() instanceof RecommendScreen);
        fill(3, "Ann");
        fill(4, "5550123457");
        // The property now names a folder, so the app's SMS write fails and it shows Error!. The
        // property must point at the file again before the retry, or the retry fails too.
        System.setProperty("stub.sms.out", sms.getParent());
        list().selectItem(5);
        keys(FIRE);
        waitFor("the failure", () -> "Error!".equals(screen().getTitle()));
        System.setProperty("stub.sms.out", sms.getPath());
        keys(RIGHT_SOFT);
        waitFor("the form again", () -> screen() instanceof RecommendScreen);
        // The form keeps both filled fields, so pressing Send again is enough.
        list().selectItem(5);
        keys(FIRE);
        waitFor("the SMS", () -> smsSent().stream().anyMatch(l -> l.startsWith("5550123457\tAnn wants you")));
    }

    @Test
    public void helpOpensItsTopicsAboutAndTheEncodingChange() throws Exception {
        menu(0);
        waitFor("help", () -> "Help".equals(screen().getTitle()));
        // Help's item 9 opens About, and its item 3 is the No Video topic. FIRE on that topic
        // switches the encoding and reports Success!.
        list().selectItem(9);
        keys(FIRE);
        waitFor("about", () -> screen() instanceof AboutScreen);
        keys(RIGHT_SOFT);
        waitFor("help", () -> "Help".equals(screen().getTitle()));
        list().selectItem(3);
        keys(FIRE);
        waitFor("the topic", () -> "No Video".equals(screen().getTitle()));
        keys(FIRE);
        waitFor("the change", () -> "Success!".equals(screen().getTitle()));
        // the next clip's end names the encoding now in use: the config's other one
        openHomeEntry(2);
        keys(FIRE);
        waitFor("the player", () -> screen() instanceof PlayerService);
        waitFor("the list again", () -> screen() instanceof ThumbnailScreen);
        assertEquals("mp4", Theme.getSubtitle());
    }
}
