/*
 * A push button drawn as a rounded rectangle that fills its whole box, with a label shortened to
 * fit and placed by the layout anchor. paint swaps the fill, outline and text colours when the
 * button is selected.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A full-width push button; the screen's listener acts on it.
 */
public final class Button extends Command {

    private String label;
    private int layout = Graphics.HCENTER;

    public Button(String label) {
        this.label = label == null ? "" : label;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /** Label alignment: a Graphics anchor (HCENTER by default, LEFT, RIGHT). */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int[] measure(Theme theme, int w, int h) {
        // Height is the font height plus 8, leaving 4 pixels above and below the centred label;
        // for example, a 16-pixel font gives a 24-pixel button.
        return new int[] {w, theme.getFont().getHeight() + 8};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        Font font = theme.getFont();
        g.setColor(selected ? Theme.HIGHLIGHT : Theme.BUTTON);
        g.fillRoundRect(x, y, w - 1, h - 1, 8, 8);
        g.setColor(selected ? Theme.BAR : Theme.LINE);
        g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
        g.setFont(font);
        g.setColor(selected ? Theme.HIGHLIGHT_TEXT : Theme.TEXT);
        // The label is fitted to w - 8, which matches the 4-pixel inset used by the left and right
        // alignments.
        String text = TextFormatter.fit(label, font, w - 8);
        int ty = y + (h - font.getHeight()) / 2;
        // LEFT is tested before RIGHT, so a layout with both bits set aligns left, and any other
        // value centres the label.
        if ((layout & Graphics.LEFT) != 0)
            g.drawString(text, x + 4, ty, Graphics.TOP | Graphics.LEFT);
        else if ((layout & Graphics.RIGHT) != 0)
            g.drawString(text, x + w - 4, ty, Graphics.TOP | Graphics.RIGHT);
        else
            g.drawString(text, x + w / 2, ty, Graphics.TOP | Graphics.HCENTER);
    }
}
