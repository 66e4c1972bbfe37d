package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Look of the UI: font, colours, scroll bar, and the status line text shared by all screens.
 */
public final class Theme {

    public static final int BACKGROUND = 0xFFFFFF;
    public static final int TEXT = 0x000000;
    public static final int HIGHLIGHT = 0x2A62C4;
    public static final int HIGHLIGHT_TEXT = 0xFFFFFF;
    public static final int BAR = 0x1C2B44;
    public static final int BAR_TEXT = 0xFFFFFF;
    public static final int STATUS = 0xDCE3EE;
    public static final int STATUS_TEXT = 0x333333;
    public static final int LINE = 0x9AA5B5;
    public static final int BUTTON = 0xE4E8EE;

    private static final int SCROLLBAR_WIDTH = 5;

    private static Theme instance;
    private static Image labelBackground;
    private static String status;
    private static String subtitle;

    private final Font font = Font.getDefaultFont();
    private final Font boldFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());

    /** Makes the theme every screen uses (UiManager.initDisplay calls it once). */
    public static Theme create() {
        instance = new Theme();
        return instance;
    }

    /** The theme in use, made on first use. */
    public static Theme current() {
        return instance != null ? instance : create();
    }

    public Font getFont() {
        return font;
    }

    /** Font of the title bar. */
    Font getTitleFont() {
        return boldFont;
    }

    /** One text line; callers use its height as the measuring unit. */
    public Font getViewport() {
        return font;
    }

    /** Same as getViewport: an object whose height is one text line. */
    public Font getCanvas() {
        return font;
    }

    /** Display height, 220 before the display is known. */
    public int getScreenHeight() {
        int h = UiManager.getHeight();
        return h > 0 ? h : 220;
    }

    public int getScrollBarWidth() {
        return SCROLLBAR_WIDTH;
    }

    public static int getScrollbarWidth() {
        return SCROLLBAR_WIDTH;
    }

    /**
     * Draws a vertical scroll bar at the right edge of the x, y, w, h box; offset and total are the
     * scroll position and the content height in pixels.
     */
    public void drawScrollBar(Graphics g, int x, int y, int w, int h, int offset, int total) {
        int bx = x + w - SCROLLBAR_WIDTH;
        g.setColor(STATUS);
        g.fillRect(bx, y, SCROLLBAR_WIDTH, h);
        if (total <= h || h <= 0)
            return;
        int thumb = Math.max(8, h * h / total);
        if (thumb > h)
            thumb = h;
        int top = y + (h - thumb) * Math.max(0, Math.min(offset, total - h)) / (total - h);
        g.setColor(HIGHLIGHT);
        g.fillRect(bx + 1, top, SCROLLBAR_WIDTH - 2, thumb);
    }

    /** Background of a selected item. */
    static void drawHighlight(Graphics g, int x, int y, int w, int h) {
        g.setColor(HIGHLIGHT);
        g.fillRoundRect(x, y, w, h, 6, 6);
    }

    /** A 16x16 dark translucent tile put behind text drawn over images. */
    public static Image getLabelBackground() {
        if (labelBackground == null) {
            int[] argb = new int[16 * 16];
            for (int i = 0; i < argb.length; i++)
                argb[i] = 0xA0000000;
            labelBackground = Image.createRGBImage(argb, 16, 16, true);
        }
        return labelBackground;
    }

    /** Sets the status line text (null clears it) and repaints the current screen. */
    public static void setStatus(String text) {
        status = text;
        repaintCurrent();
    }

    /** Sets the text shown at the right of the status line (null clears it). */
    public static void setSubtitle(String text) {
        subtitle = text;
        repaintCurrent();
    }

    static String getStatus() {
        return status;
    }

    static String getSubtitle() {
        return subtitle;
    }

    private static void repaintCurrent() {
        BaseScreen screen = UiManager.getCurrentScreen();
        if (screen != null)
            screen.repaint();
    }
}
