/*
 * Drives playback through the running app: each test opens a home-page entry, presses FIRE and
 * follows the screens with waitFor. The effects are checked in the server log: file fetches with
 * their status, ping events and the mail report. The app is started once for the whole class, so a
 * test begins on whatever screen the previous one left. Most tests therefore finish by getting
 * back to the thumbnail list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.cldc.file.FileSystem;

/** Play on a clip's information screen, as the user reaches it from a list. */
public class PlaybackTest {

    @BeforeClass
    public static void start() throws Exception {
        // One app start is shared by every test in the class.
        AppRun.start(true);
    }

    @Test
    public void playsAClipToItsEndReturnsAndReportsTheStreamInAPing() throws Exception {
        // Home entry 2 is the clip titled "Morning Tone", whose file is clip1/1.wav.
        openHomeEntry(2);
        keys(FIRE);
        waitFor("the player", () -> screen() instanceof PlayerService);
        assertEquals("Morning Tone", screen().getTitle());
        // No key is pressed here: the player returns to the list by itself when the clip ends.
        waitFor("the list again", () -> screen() instanceof ThumbnailScreen);
        assertTrue(serverLog().contains("GET /api/file/clip1/1.wav -> 200"));
        // The ping is forced rather than waited for. The pattern needs a ping POST whose logged
        // line holds an /event/4/ path followed by stream_end/.
        AppConfig.getInstance().handler.forcePing();
        waitFor("the statistics", () -> serverLog().matches("(?s).*POST /api/mobiapp/ping\\S* .*/event/4/[^\\n]*stream_end/.*"));
        assertTrue(serverLog().contains("stream_clipid/clip1/"));
    }

    @Test
    public void aClipTheServerCannotServeEndsInThePlaybackErrorDialog() throws Exception {
        playTheBrokenClip();
        assertTrue(serverLog().contains("GET /api/file/broken1/1.wav -> 404"));
        // the playback error reports itself by mail through the server
        waitFor("the report", () -> serverLog().matches("(?s).*POST /api/mobiapp/mail [^\\n]*to=logs@.*"));
        // The right soft key dismisses the error dialog.
        keys(RIGHT_SOFT);
        waitFor("back", () -> !(screen() instanceof Alert));
    }

    @Test
    public void aClipStoppedPartWayOffersResume() throws Exception {
        openHomeEntry(3);
        keys(FIRE);
        // Waiting for the fetch and then 1.5 seconds leaves the clip part-way through when it is
        // stopped, which gives it a point to resume from.
        waitFor("playing", () -> serverLog().contains("GET /api/file/clip2/2.wav -> 200"));
        Thread.sleep(1500);
        keys(RIGHT_SOFT);
        waitFor("the list again", () -> screen() instanceof ThumbnailScreen);
        openHomeEntry(3);
        keys(FIRE);
        // Playing the same entry again now asks first. FIRE picks the first choice and playback
        // starts again.
        waitFor("the resume question", () -> screen() instanceof ResumeScreen);
        keys(FIRE);
        waitFor("playing again", () -> screen() instanceof PlayerService);
        keys(RIGHT_SOFT);
        waitFor("the list again", () -> screen() instanceof ThumbnailScreen);
    }

    @Test
    public void helpDuringPlaybackShowsHelpAndItsBackPlaysTheClipAgain() throws Exception {
        openHomeEntry(2);
        keys(FIRE);
        waitFor("the player", () -> screen() instanceof PlayerService && serverLog().contains("clip1/1.wav"));
        // The split gives one more part than there are fetches of the file. Only growth from this
        // baseline is checked, so the exact count does not matter.
        int fetched = serverLog().split("clip1/1.wav").length;
        keys(LEFT_SOFT);
        waitFor("help", () -> screen() instanceof HelpScreen);
        keys(RIGHT_SOFT);
        // Leaving help plays the clip again, which shows up as a new fetch of the file.
        waitFor("the clip again", () -> serverLog().split("clip1/1.wav").length > fetched);
        keys(RIGHT_SOFT);
        waitFor("the list again", () -> screen() instanceof ThumbnailScreen);
    }

    @Test
    public void onAPhoneWithTheFileApiPlayAsksForPermissionAndItsPlayPlaysTheClip() throws Exception {
        // the JSR-75 file API switched on, as the emulator's --impl org.microemu.cldc.file.FileSystem does
        new FileSystem().registerImplementation(new HashMap());
        try {
            openHomeEntry(2);
            int fetched = serverLog().split("clip1/1.wav").length;
            keys(FIRE);
            waitFor("the prompt", () -> "Permission Settings".equals(screen().getTitle()));
            // DOWN then FIRE picks the second choice in the permission prompt.
            keys(DOWN, FIRE);
            waitFor("the player", () -> screen() instanceof PlayerService);
            waitFor("the list again", () -> screen() instanceof ThumbnailScreen);
            assertTrue(serverLog().split("clip1/1.wav").length > fetched);
        } finally {
            // Runs in finally, so the file API version property is cleared even when a step fails.
            MIDletSystemProperties.clearProperty("microedition.io.file.FileConnection.version");
        }
    }
}
