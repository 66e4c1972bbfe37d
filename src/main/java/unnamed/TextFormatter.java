package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text helpers: durations, shortening to a width, and the user's location.
 */
public final class TextFormatter {

    /** Time of the last playback request (set by ChannelController). */
    public static long lastTime;

    private String city;
    private String country;
    private String countryCode;

    /**
     * Duration text for a number of seconds: with spaced, a leading space and plain minutes
     * (" 1:05"), else zero-padded minutes ("01:05"). Null or bad input gives "".
     */
    public static String formatDuration(String secs, boolean spaced) {
        String text = format(secs, !spaced);
        if (text.length() == 0)
            return "";
        return spaced ? " " + text : text;
    }

    /**
     * "m:ss" (or "mm:ss" with padded) for a number of seconds, e.g. "65" -> "1:05"; a fraction is
     * dropped. Null or bad input gives "".
     */
    public static String format(String secs, boolean padded) {
        if (secs == null)
            return "";
        String s = secs.trim();
        int dot = s.indexOf('.');
        if (dot >= 0)
            s = s.substring(0, dot);
        int total;
        try {
            total = Integer.parseInt(s);
        } catch (Exception e) {
            return "";
        }
        if (total < 0)
            return "";
        int minutes = total / 60;
        int seconds = total % 60;
        StringBuffer sb = new StringBuffer();
        if (padded && minutes < 10)
            sb.append('0');
        sb.append(minutes).append(':');
        if (seconds < 10)
            sb.append('0');
        return sb.append(seconds).toString();
    }

    /** The text, cut and ended with "..." when wider than width; null gives "". */
    public static String fit(String text, Font font, int width) {
        if (text == null)
            return "";
        if (font.stringWidth(text) <= width)
            return text;
        int room = width - font.stringWidth("...");
        if (room < 0)
            return "";
        return text.substring(0, fitting(text, font, room)).trim() + "...";
    }

    /** How many leading characters of text fit in width. */
    static int fitting(String text, Font font, int width) {
        int n = 0;
        int used = 0;
        while (n < text.length()) {
            used += font.charWidth(text.charAt(n));
            if (used > width)
                break;
            n++;
        }
        return n;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
