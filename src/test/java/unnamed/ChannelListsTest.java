/*
 * Writes channel files into a copy of the server data, and uses config lines to make the empty
 * page the default channel and "shared" the promo page. The shared page's entries check that each
 * one gets a 55x40 thumbnail request of its own. Its sub-lists are one that has no entries and one
 * the server lacks. Because config lines are given, start does not wait for the home page, so this
 * class waits itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lists that are empty, share a thumbnail or link sub-lists without one: an empty Channels page,
 * an Extras page "shared" whose first two entries share a thumbnail, then an empty sub-list with
 * a long title and a sub-list the server doesn't have.
 */
public class ChannelListsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Keys are paths relative to the copied data folder.
        files.put("channels/nochannels.xml", "<channel><title>Channels</title></channel>");
        files.put("channels/empty.xml", "<channel><title>A channel with a title far too long for this screen</title></channel>");
        // Attributes common to the three clip entries. Only the stream and thumb attributes
        // differ, and the third entry has no thumb.
        String clip = "<link durs=\"5\" profids=\"1\" des=\"d\" ext=\"wav\" ";
        files.put("channels/shared.xml", "<channel><title>Shared</title>"
                + clip + "stream=\"clip6\" thumb=\"{base}api/file/clip7/100x80.jpg\">One</link>"
                + clip + "stream=\"clip7\" thumb=\"{base}api/file/clip7/100x80.jpg\">Two</link>"
                + clip + "stream=\"clip3\">Three</link>"
                + "<link href=\"empty\">Nothing</link><link href=\"gone\">Gone</link></channel>");
        AppRun.start(true, "defaultchannel=nochannels", "appspromo=shared");
        waitFor("the home page", () -> screen() instanceof ThumbnailScreen);
    }

    @Test
    public void eachEntryAfterASharedThumbnailAndEachSubListGetsItsOwnThumbnail() throws Exception {
        home();
        keys(LEFT);
        // Gone is the last entry, so its request comes after the others have had their chance.
        waitFor("the thumbnails", () -> serverLog().contains("GET /api/file/gone/55x40.jpg"));
        String log = serverLog();
        assertTrue(log, log.contains("GET /api/file/clip3/55x40.jpg -> 200") && log.contains("GET /api/file/empty/55x40.jpg -> 200"));
    }

    @Test
    public void selectOnAnEmptyChannelsPageDoesNothing() throws Exception {
        home();
        keys(RIGHT);
        waitFor("the Channels page", () -> screen() instanceof ChannelListScreen);
        // The check follows the 150 ms pause that keys makes, and the screen must not have
        // changed.
        keys(FIRE);
        assertTrue(screen() instanceof ChannelListScreen);
    }

    @Test
    public void anEmptySubListLeavesItsLoadingStateWithItsTitleFittedToTheWidth() throws Exception {
        home();
        keys(LEFT);
        // Item 3 is Nothing, which links to the channel with no entries and the long title. That
        // title has to fit the view width minus 10.
        list().selectItem(3);
        keys(FIRE);
        waitFor("the empty list", () -> screen() instanceof ContentListScreen && !((ContentListScreen) screen()).isLoading());
        assertEquals(TextFormatter.fit("A channel with a title far too long for this screen",
                UiManager.getTheme().getFont(), list().getViewWidth() - 10), list().getTitle());
        keys(FIRE);
        keys(RIGHT_SOFT);
        waitFor("home", () -> screen() instanceof ThumbnailScreen);
    }

    @Test
    public void aMissingSubListAfterAPlaybackErrorGetsTheGeneralErrorNotThePlaybackOne() throws Exception {
        // The playback error sends one mail report. The 2 s wait gives the missing channel's error
        // time to send another if it were going to. Splitting on the request gives one more piece
        // than the number of matches, so one match gives 2 - 1 = 1.
        playTheBrokenClip();
        waitFor("its report", () -> serverLog().contains("POST /api/mobiapp/mail"));
        keys(RIGHT_SOFT);
        home();
        keys(LEFT);
        list().selectItem(4);
        keys(FIRE);
        waitFor("the channel error", () -> screen() instanceof Alert && serverLog().contains("GET /api/mobiapp/channel/gone?"));
        Thread.sleep(2000);
        assertEquals("only the playback error reports itself", 1, serverLog().split("POST /api/mobiapp/mail").length - 1);
    }
}
