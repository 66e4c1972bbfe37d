/*
 * A padded row whose height follows its wrapped text; unselected rows get a divider along the
 * bottom edge, and selected rows get the theme highlight instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A focusable row showing a TextItem.
 */
public final class ListItem extends Command {

    private static final int PAD = 3;

    private final TextItem text;

    public ListItem(TextItem text) {
        this.text = text;
    }

    public int[] measure(Theme theme, int w, int h) {
        // The text gets the width less 3 pixels on each side, and the height adds the same 3
        // pixels above and below.
        return new int[] {w, text.measure(theme, w - 2 * PAD, h)[1] + 2 * PAD};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        int colour = Theme.TEXT;
        if (selected) {
            Theme.drawHighlight(g, x, y, w, h);
            colour = Theme.HIGHLIGHT_TEXT;
        } else {
            g.setColor(Theme.LINE);
            g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        }
        text.paintText(g, theme.getFont(), x + PAD, y + PAD, w - 2 * PAD, colour);
    }
}
