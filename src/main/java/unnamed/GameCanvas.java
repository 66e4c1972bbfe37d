/*
 * Full-screen canvas that only records pointer support and the full-screen width and height into
 * UiManager; painting draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas {
    public GameCanvas() {
        UiManager.setPointerEvents(hasPointerEvents());
        setFullScreenMode(true);
        UiManager.setWidth(getWidth());
        UiManager.setHeight(getHeight());
    }
    protected final void paint(Graphics g) {
    }
}
