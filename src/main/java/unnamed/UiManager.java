/*
 * Static holder for the display, the current screen, the theme, the string table and the screen
 * facts that GameCanvas records. initDisplay must run first: it binds the Display, constructs a
 * GameCanvas so that width, height and pointer support get set, and only then creates the theme
 * and the strings. showScreen swaps the current screen under the display lock, hiding the old
 * screen and showing the new one with their exceptions ignored, before it makes the displayable
 * current and repaints.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class UiManager {

    private static Display display;

    private static BaseScreen currentScreen;
    private static Theme theme;
    private static StringTable strings;

    private static boolean sizeResolved;
    private static String sizeName;
    private static boolean pointerEvents;
    /**
     * Zero until a GameCanvas has been constructed.
     */
    private static int width;
    private static int height;

    public static void initDisplay(MIDlet midlet) {
        if (midlet == null)
            throw new IllegalArgumentException();

        display = Display.getDisplay(midlet);
        // the canvas constructor records the screen size and pointer support
        new GameCanvas();
        theme = Theme.create();
        strings = new StringTable();
    }

    public static Theme getTheme() {
        return theme;
    }

    protected static void showScreen(
            BaseScreen screen,
            Displayable displayable) {
        if (display == null)
            throw new IllegalStateException("Must first call UIManager.init");
        if (displayable == null)
            throw new IllegalArgumentException();
        // Locking on the display serialises showScreen calls, so the onHide, onShow and setCurrent
        // steps of two switches do not interleave.
        synchronized (display) {
            if (currentScreen != null) {
                try {
                    currentScreen.onHide();
                } catch (Throwable ignore) {
                }
            }
            currentScreen = screen;
            try {
                screen.onShow();
            } catch (Throwable ignore) {
            }
            display.setCurrent(displayable);
            screen.repaint();
        }
    }

    public static BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public static Display getDisplay() {
        if (display == null)
            throw new IllegalStateException("Must first call UIManager.init");
        return display;
    }

    public final static int getWidth() {
        return width;
    }

    public final static int getHeight() {
        return height;
    }

    public final static boolean hasPointerEvents() {
        return pointerEvents;
    }

    public static StringTable getStrings() {
        return strings;
    }

    // picks a size class name from the screen dimensions, computed once
    public final static String getScreenSize() {
        if (sizeResolved) return sizeName;
        // Landscape picks by height and portrait by width, e.g. 320 wide by 240 high gives
        // "320x240" and 240 by 320 gives "240x320"; once resolved, the name is never recomputed.
        boolean isLandscape = width > height;
        if (isLandscape) {
            if (height < 208) sizeName = "128x160";
            else if (height < 240) sizeName = "176x220";
            else if (height >= 240) sizeName = "320x240";
            else sizeName = "240x320";
        } else {
            if (width < 176) sizeName = "128x160";
            else if (width < 240) sizeName = "176x220";
            else sizeName = "240x320";
        }
        sizeResolved = true;
        return sizeName;
    }

    static boolean setPointerEvents(boolean enabled) {
        pointerEvents = enabled;
        return enabled;
    }

    static int setWidth(int w) {
        width = w;
        return w;
    }

    static int setHeight(int h) {
        height = h;
        return h;
    }
}
