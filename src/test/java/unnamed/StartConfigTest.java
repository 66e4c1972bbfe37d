package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start on a config with no home id (the built-in one is served here) and a list of image
 * sizes shorter than five.
 */
public class StartConfigTest {

    @BeforeClass
    public static void start() throws Exception {
        files.put("channels/ac1914ec-43f0-46c8-9377-6ac2b7cedbe1.xml",
                new String(Files.readAllBytes(Paths.get("stubs/data/channels/home.xml")), "UTF-8"));
        AppRun.start(true, "homechid=", "imagesizes=100x80");
        waitFor("the home page", () -> screen() instanceof ThumbnailScreen);
    }

    @Test
    public void withoutAHomeIdTheBuiltInOneLoads() throws Exception {
        assertTrue(serverLog().contains("GET /api/mobiapp/channel/ac1914ec-43f0-46c8-9377-6ac2b7cedbe1?"));
    }

    @Test
    public void tooFewImageSizesGiveWayToTheBuiltInFive() throws Exception {
        waitFor("the thumbnails", () -> serverLog().contains("GET /api/file/news/162x56.jpg -> 200"));
        assertFalse(serverLog().contains("null.jpg"));
    }
}
