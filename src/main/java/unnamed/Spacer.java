/*
 * Blank vertical space in a list: measure claims the whole offered width at a fixed non-negative
 * height, paint draws nothing, and focus never stops here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Empty vertical space.
 */
public final class Spacer extends Command {

    private final int height;

    /** A negative height counts as 0. */
    public Spacer(int height) {
        this.height = Math.max(0, height);
    }

    public int[] measure(Theme theme, int w, int h) {
        return new int[] {w, height};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
    }

    public boolean isFocusable() {
        return false;
    }
}
