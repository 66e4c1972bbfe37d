/*
 * Starts the app once and checks what a start and the page navigation produce. The checks cover
 * the order of the startup requests in the server log, the home channel and its thumbnails, paging
 * left and right between Home, Channels and Extras, and opening channels, including a second page
 * and back steps. Counting exact requests in the log shows when content is fetched again instead
 * of reused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start, the pages and opening channels. */
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        AppRun.start(true);
    }

    /**
     * Counts occurrences, restarting just one character past each match, so overlapping matches
     * count too: "aa" in "aaa" counts 2.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    @Test
    public void startSyncsAuthorizesAndShowsHomeWithThumbnails() throws Exception {
        String log = serverLog();
        // The sync request must appear in the log before the authorize request.
        assertTrue(log, log.indexOf("GET /api/mobiapp/appsync") < log.indexOf("GET /api/mobiapp/appauth"));
        assertTrue(log, log.contains("GET /api/mobiapp/channel/home?"));
        assertEquals("Home", screen().getTitle());
        assertEquals(5, AppContext.getInstance().getHomeChannel().getItems().size());
        // one download a thumbnail, each of them
        assertEquals(log, 1, count(log, "GET /api/file/news/162x56.jpg -> 200"));
        assertEquals(log, 1, count(log, "GET /api/file/call1/162x56.jpg -> 200"));
    }

    @Test
    public void pagesRightThroughChannelsAndExtrasBackHome() throws Exception {
        // Right goes Home, Channels, Extras and then back to Home; left from Home reaches Extras.
        home();
        keys(RIGHT);
        assertEquals("Channels", screen().getTitle());
        keys(RIGHT);
        assertTrue(screen() instanceof ExtrasMenu);
        keys(RIGHT);
        assertTrue(screen() instanceof ThumbnailScreen);
        keys(LEFT);
        assertTrue(screen() instanceof ExtrasMenu);
    }

    /**
     * Waits until the titled list is showing and has finished loading, so keys pressed next act on
     * its entries.
     */
    static void waitForList(final String title) throws Exception {
        waitFor(title, () -> screen() instanceof ContentListScreen && title.equals(screen().getTitle())
                && !((ContentListScreen) screen()).isLoading());
    }

    @Test
    public void opensAChannelPagesOnAndBackWalksTheStackHome() throws Exception {
        home();
        keys(FIRE);
        waitForList("News");
        // DOWN then FIRE on the News list asks for page 2.
        keys(DOWN, FIRE);
        waitFor("page 2", () -> serverLog().contains("GET /api/mobiapp/channel/news/page2.xml?"));
        waitForList("News");
        // Going back fetches the News channel a second time before showing it, then back again
        // returns home.
        keys(RIGHT_SOFT);
        waitFor("news again", () -> count(serverLog(), "GET /api/mobiapp/channel/news?") == 2);
        waitForList("News");
        keys(RIGHT_SOFT);
        waitFor("home", () -> screen() instanceof ThumbnailScreen);
    }

    @Test
    public void channelsAndExtrasPagesOpenTheirChannels() throws Exception {
        home();
        // The second entry on the Channels page is Sports. Left from home reaches Extras, whose
        // first entry is Music; Music's thumbnail uses the 55x40 size.
        keys(RIGHT, DOWN, FIRE);
        waitForList("Sports");
        home();
        keys(LEFT, FIRE);
        waitForList("Music");
        waitFor("its thumbnail", () -> serverLog().contains("GET /api/file/clip6/55x40.jpg -> 200"));
    }
}
