/*
 * A selectable row with an optional icon at the left, centred vertically, and its wrapped text in
 * the width that remains. measure and paint work out the text width the same way, so the painted
 * text matches the measured height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A focusable row: an icon (may be null) with word-wrapped text beside it.
 */
public class ChannelItem extends Command {

    private static final int PAD = 3;

    private final TextItem text;
    private Image image;

    /** layout aligns the text: a Graphics anchor (LEFT, HCENTER or RIGHT). */
    public ChannelItem(String text, Image image, int layout) {
        this.text = new TextItem(text, layout);
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * This is the icon width plus the gap before the text, or 0 with no icon, so the text starts
     * at the left padding.
     */
    private int iconWidth() {
        return image == null ? 0 : image.getWidth() + PAD;
    }

    public int[] measure(Theme theme, int w, int h) {
        int textHeight = text.measure(theme, w - 2 * PAD - iconWidth(), h)[1];
        int iconHeight = image == null ? 0 : image.getHeight();
        // The row height is the taller of the text and the icon, plus padding above and below; for
        // example, 30-pixel text beside a 20-pixel icon gives 36.
        return new int[] {w, Math.max(textHeight, iconHeight) + 2 * PAD};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        boolean lit = selected && isFocusable();
        if (lit)
            Theme.drawHighlight(g, x, y, w, h);
        if (image != null)
            g.drawImage(image, x + PAD, y + h / 2, Graphics.VCENTER | Graphics.LEFT);
        Font font = theme.getFont();
        int tw = w - 2 * PAD - iconWidth();
        int th = text.measure(theme, tw, h)[1];
        text.paintText(g, font, x + PAD + iconWidth(), y + (h - th) / 2, tw,
                lit ? Theme.HIGHLIGHT_TEXT : Theme.TEXT);
    }
}
