package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A horizontal line.
 */
public final class Separator extends Command {

    public int[] measure(Theme theme, int w, int h) {
        return new int[] {w, 5};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        g.setColor(Theme.LINE);
        g.drawLine(x, y + h / 2, x + w - 1, y + h / 2);
    }

    public boolean isFocusable() {
        return false;
    }
}
