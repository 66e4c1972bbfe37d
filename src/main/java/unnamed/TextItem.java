/*
 * Draws text broken into lines that fit a width, placed by the HCENTER or RIGHT bit of the layout,
 * and supplies the static wrap that TextField also uses. measure and paintText both go through
 * getLines, which keeps the last wrap and redoes it only when the width changes; text is set only
 * in the constructor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped text; never focusable. The layout is a Graphics anchor: LEFT (default), HCENTER
 * or RIGHT.
 */
public class TextItem extends Command {

    static final int PAD = 2;

    private String text;
    private int layout;
    /** Lines wrapped for wrapWidth. */
    private String[] lines;
    private int wrapWidth = -1;

    public TextItem(String text) {
        this(text, Graphics.LEFT);
    }

    public TextItem(String text, int layout) {
        this.text = text == null ? "" : text;
        this.layout = layout;
    }

    public void setAlign(int layout) {
        this.layout = layout;
    }

    /** Read-only and unfocusable; a TextItem always is, so nothing changes. */
    public void lock() {
    }

    public boolean isFocusable() {
        return false;
    }

    public int[] measure(Theme theme, int w, int h) {
        Font font = theme.getFont();
        // E.g. three lines of a 14 px font: 3 * 14 + 4 = 46 px.
        return new int[] {w, getLines(font, w - 2 * PAD).length * font.getHeight() + 2 * PAD};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        paintText(g, theme.getFont(), x, y, w, Theme.TEXT);
    }

    /** Paints the wrapped text in colour inside x..x+w from y down. */
    void paintText(Graphics g, Font font, int x, int y, int w, int colour) {
        String[] rows = getLines(font, w - 2 * PAD);
        int anchor = Graphics.TOP | Graphics.LEFT;
        int ax = x + PAD;
        // HCENTER is tested first, so a layout with both bits is centred; anything else draws from
        // the left edge.
        if ((layout & Graphics.HCENTER) != 0) {
            anchor = Graphics.TOP | Graphics.HCENTER;
            ax = x + w / 2;
        } else if ((layout & Graphics.RIGHT) != 0) {
            anchor = Graphics.TOP | Graphics.RIGHT;
            ax = x + w - PAD;
        }
        g.setFont(font);
        g.setColor(colour);
        for (int i = 0; i < rows.length; i++)
            g.drawString(rows[i], ax, y + PAD + i * font.getHeight(), anchor);
    }

    private String[] getLines(Font font, int width) {
        if (lines == null || width != wrapWidth) {
            lines = wrap(text, font, width);
            wrapWidth = width;
        }
        return lines;
    }

    /** Splits text into lines no wider than width, at '\n' and between words where possible. */
    static String[] wrap(String text, Font font, int width) {
        Vector out = new Vector();
        if (text == null)
            text = "";
        int start = 0;
        while (true) {
            int nl = text.indexOf('\n', start);
            // A trailing '\n' still passes an empty paragraph, giving a blank last line.
            wrapParagraph(nl < 0 ? text.substring(start) : text.substring(start, nl), font, width, out);
            if (nl < 0)
                break;
            start = nl + 1;
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    private static void wrapParagraph(String s, Font font, int width, Vector out) {
        // Stops at one character, so a single glyph wider than width is kept as its own line
        // instead of looping; n is forced to at least 1 below for the same reason.
        while (s.length() > 1 && font.stringWidth(s) > width) {
            int n = TextFormatter.fitting(s, font, width);
            if (n == 0)
                n = 1;
            // Last space at or before the first unfitting char; e.g. "ab cd" with 4 fitting gives
            // cut 2: "ab" out, "cd" left. A space at 0 is ignored, since it would emit an empty
            // line.
            int cut = s.lastIndexOf(' ', n);
            if (cut > 0) {
                out.addElement(s.substring(0, cut));
                s = s.substring(cut + 1);
            } else {
                out.addElement(s.substring(0, n));
                s = s.substring(n);
            }
        }
        // The remainder is always added, so an empty paragraph still yields one empty line.
        out.addElement(s);
    }
}
