/*
 * Starts the app once, then checks the small pure helpers the screens rely on: TextFormatter's
 * duration text and width fitting, ImageLoader's counter image, ActionSpec's link parsing, and
 * AppConfig's thumbnail URL, image-size list and retry rule. The fit tests share one default font,
 * so the expected widths are measured with the same font the code fits to. The image-size test
 * writes to the app's own persistent table and puts the key back in a finally block, so later
 * tests still see the default.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Durations and fitted text the screens draw, link actions, and AppConfig's small rules. */
public class FormattingTest {

    /**
     * Set once in start() and read by every fit test, so widths are compared in one font.
     */
    private static Font font;

    @BeforeClass
    public static void start() throws Exception {
        // The app must be running before the registry, AppConfig and ImageLoader used below are
        // ready.
        AppRun.start(true);
        font = Font.getDefaultFont();
    }

    // ----- durations

    @Test
    public void formatGivesMinutesAndTwoDigitSecondsDroppingFractions() {
        // Minutes are seconds / 60 and seconds are seconds % 60, so "65" gives 1 and 5, which
        // becomes "1:05". Surrounding spaces and any fraction are dropped, and 3600 stays "60:00"
        // rather than rolling into hours. With true the minutes are padded to two digits.
        assertEquals("0:00", TextFormatter.format("0", false));
        assertEquals("1:05", TextFormatter.format(" 65 ", false));
        assertEquals("1:05", TextFormatter.format("65.9", false));
        assertEquals("60:00", TextFormatter.format("3600", false));
        assertEquals("01:05", TextFormatter.format("65", true));
        assertEquals("10:00", TextFormatter.format("600", true));
    }

    @Test
    public void badDurationsGiveEmptyText() {
        // Null, empty, non-numeric, negative, already-formatted and suffixed input each give empty
        // text from both methods, never an exception. The input itself is the assertion message.
        for (String bad : new String[] {null, "", "abc", "-5", "1:05", "12s"}) {
            assertEquals(bad, "", TextFormatter.format(bad, false));
            assertEquals(bad, "", TextFormatter.formatDuration(bad, true));
        }
    }

    @Test
    public void formatDurationSpacedOrPadded() {
        // The flag here works the other way round from format's: true pads with a leading space
        // and false pads with a zero.
        assertEquals(" 1:05", TextFormatter.formatDuration("65", true));
        assertEquals("01:05", TextFormatter.formatDuration("65", false));
    }

    @Test
    public void counterDrawsEveryFormattedDurationOneGlyphPerCharacter() {
        // "0" formats as "0:00", which is four characters, so a quarter of its image width is one
        // glyph.
        Image zero = ImageLoader.renderCounter("0", 4);
        int glyph = zero.getWidth() / 4;
        assertTrue(glyph > 0);
        // These inputs reach three, four, five and six characters; for example "36000" becomes
        // "600:00". The colon check shows each one formatted.
        for (String secs : new String[] {"5", "59", "65.5", "599", "3599", "36000"}) {
            String text = TextFormatter.format(secs, false);
            assertTrue(text, text.indexOf(':') > 0);
            Image img = ImageLoader.renderCounter(secs, 4);
            // The width must be exactly glyph × characters, so the colon takes a full glyph like
            // the digits do.
            assertEquals(secs, glyph * text.length(), img.getWidth());
            assertEquals(ImageLoader.getGlyphHeight(), img.getHeight());
        }
        // Input that cannot be formatted gives no image at all, not an empty one.
        assertNull(ImageLoader.renderCounter("abc", 4));
        assertNull(ImageLoader.renderCounter(null, 4));
    }

    // ----- fitting text

    @Test
    public void fitKeepsTextThatFitsAndMapsNullToEmpty() {
        // A width exactly equal to the text's own width still counts as fitting, so the limit is
        // inclusive.
        assertEquals("Home", TextFormatter.fit("Home", font, font.stringWidth("Home")));
        assertEquals("", TextFormatter.fit(null, font, 100));
    }

    @Test
    public void fitCutsWideTextToTheWidthEndingInDots() {
        String text = "Breaking news from the world of sports tonight";
        // Every seventh pixel width from just above the width of "..." up to just below the full
        // text. Each result must end in the dots, fit the width, keep a prefix of the original and
        // drop a trailing space before the dots.
        for (int width = font.stringWidth("...") + 1; width < font.stringWidth(text); width += 7) {
            String fitted = TextFormatter.fit(text, font, width);
            assertTrue(fitted, fitted.endsWith("..."));
            assertTrue(fitted + " in " + width, font.stringWidth(fitted) <= width);
            String kept = fitted.substring(0, fitted.length() - 3);
            assertTrue(fitted, text.startsWith(kept));
            assertFalse("no space before the dots: " + fitted, kept.endsWith(" "));
        }
    }

    @Test
    public void fitGivesEmptyTextWhenNotEvenTheDotsFit() {
        // One pixel narrower than the dots alone gives empty text rather than a cut-off ellipsis.
        assertEquals("", TextFormatter.fit("Breaking news", font, font.stringWidth("...") - 1));
    }

    // ----- link actions

    @Test
    public void actionKindFollowsTheScheme() {
        // Each action lines up by index with the expected kind below: tel 0, sms 1, smsto 2, http
        // 3, https 4, rtsp 5. Unknown schemes, an upper-case "TEL" and empty text all give -1, so
        // the scheme match is case-sensitive.
        String[] actions = {"tel:5550100", "sms:5550199?body=Hello", "smsto:5550199", "http://h/p", "https://h/p",
            "rtsp://h/s", "mailto:a@b", "TEL:5550100", ""};
        int[] kinds = {0, 1, 2, 3, 4, 5, -1, -1, -1};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], kinds[i], ActionSpec.parse(actions[i]).getKind());
        }
    }

    @Test
    public void smsTargetStopsAtTheQueryAndBodyFollowsBodyEquals() {
        // The target ends at "?" and the body is everything after "body=", spaces kept. With no
        // query the body is empty text, not null.
        ActionSpec sms = new ActionSpec("sms:5550199?body=Hello there");
        assertEquals("5550199", sms.getTarget());
        assertEquals("Hello there", sms.getBody());
        ActionSpec bare = new ActionSpec("smsto:5550199");
        assertEquals("5550199", bare.getTarget());
        assertEquals("", bare.getBody());
    }

    // ----- AppConfig

    @Test
    public void resolveThumbReplacesTheFileNameWithTheSize() {
        // The last path segment is replaced by the size plus ".jpg". With no slash in the value,
        // the whole value is replaced, giving just "55x40.jpg".
        Hashtable<String, String> entry = new Hashtable<>();
        entry.put("thumb", "http://h/api/file/clip7/162x56.jpg");
        assertEquals("http://h/api/file/clip7/55x40.jpg", AppConfig.getInstance().resolveThumb(entry, "55x40"));
        entry.put("thumb", "clip7");
        assertEquals("55x40.jpg", AppConfig.getInstance().resolveThumb(entry, "55x40"));
    }

    @Test
    public void imageSizesDefaultToTheBuiltInFiveOrFollowTheConfig() {
        // The same table AppConfig reads; the key must be unset for the built-in list to apply.
        EventStore store = (EventStore) ServiceRegistry.getInstance().get("PersistHashIntf");
        assertNull(store.getValue("imagesizes"));
        assertEquals(Arrays.asList("220x78", "300x70", "116x32", "162x56", "55x40"), AppConfig.getImageSizes());
        // Two spaces between the sizes still give exactly two entries, so runs of whitespace do
        // not make empty sizes.
        store.putValue("imagesizes", "10x10  20x20");
        try {
            assertEquals(Arrays.asList("10x10", "20x20"), AppConfig.getImageSizes());
        } finally {
            // Null removes the key, which puts the default list back for the other tests.
            store.putValue("imagesizes", null);
        }
    }

    @Test
    public void aRepeatedRequestSpendsItsOneRetry() {
        AppConfig config = AppConfig.getInstance();
        // A first load of "news" carries a retry count of "1" and counts as cached. Passing that
        // result back in as the previous one gives a result that does not count as cached. A
        // non-numeric count or an empty Properties does not count as cached either.
        Object first = config.load("news", null, true, null);
        assertEquals("1", ((Hashtable<?, ?>) first).get("core.retrycnt"));
        assertTrue(config.isCached(first));
        Object second = config.load("news", first, true, null);
        assertFalse(config.isCached(second));
        Properties odd = new Properties();
        odd.put("core.retrycnt", "many");
        assertFalse(config.isCached(odd));
        assertFalse(config.isCached(new Properties()));
    }
}
