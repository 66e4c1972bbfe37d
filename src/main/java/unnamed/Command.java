package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of an ItemListScreen: measures itself, paints itself (highlighted when selected) and
 * reacts to keys and taps. By default an item is focusable and does nothing.
 */
public abstract class Command {

    /** True while the item is inside the visible part of its list. */
    protected boolean focused;

    /** Size for the given available width and height: {width, height}. */
    public abstract int[] measure(Theme theme, int w, int h);

    /** Paints in the x, y, w, h box; selected is true for the list's selected item. */
    public abstract void paint(Graphics g, Theme theme, ItemListScreen screen,
                               int x, int y, int w, int h, boolean selected);

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Whether the selection may stop on this item. */
    public boolean isFocusable() {
        return true;
    }

    /** Whether a pointer press should call activate. */
    public boolean hasAction() {
        return false;
    }

    /** Called on a pointer press when hasAction is true. */
    public void activate() {
    }

    /** A key while the item is selected (-8 fire, -1 up, -6 down, ...). */
    public void handleKey(int keyCode) {
    }

    public void onPress() {
    }

    public void onRelease() {
    }

    /** A tap on the item, before the screen's listener is told. */
    public void onTap() {
    }
}
