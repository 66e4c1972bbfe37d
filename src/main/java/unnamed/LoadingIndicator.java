package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A spinning ring of dots; a thread repaints the owner about every 200 ms until stop().
 */
public final class LoadingIndicator extends Command implements Runnable {

    private static final int DOTS = 8;
    /** Dot offsets around the ring, in 1/100 of the radius. */
    private static final int[] SIN = {0, 71, 100, 71, 0, -71, -100, -71};
    private static final int[] COS = {100, 71, 0, -71, -100, -71, 0, 71};

    private final ItemListScreen owner;
    private final int size;
    private final boolean withText;
    private volatile boolean running = true;
    private int frame;

    /**
     * size is the ring diameter in pixels (0 or less: two text lines); withText adds a
     * "Loading..." line under the ring.
     */
    public LoadingIndicator(ItemListScreen owner, int size, boolean withText) {
        this.owner = owner;
        this.size = size;
        this.withText = withText;
        new Thread(this).start();
    }

    /** Ends the animation thread. */
    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            frame++;
            if (running && owner != null && owner.isShown())
                owner.repaint();
        }
    }

    public boolean isFocusable() {
        return false;
    }

    private int diameter(Font font) {
        return size > 0 ? size : font.getHeight() * 2;
    }

    public int[] measure(Theme theme, int w, int h) {
        Font font = theme.getFont();
        return new int[] {w, diameter(font) + 4 + (withText ? font.getHeight() : 0)};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        Font font = theme.getFont();
        int d = diameter(font);
        int dot = Math.max(3, d / 5);
        int r = (d - dot) / 2;
        int cx = x + w / 2;
        int cy = y + 2 + d / 2;
        for (int i = 0; i < DOTS; i++) {
            int age = (frame - i + DOTS) % DOTS;
            g.setColor(age == 0 ? Theme.HIGHLIGHT : age < 3 ? Theme.LINE : Theme.STATUS);
            g.fillArc(cx + COS[i] * r / 100 - dot / 2, cy + SIN[i] * r / 100 - dot / 2, dot, dot, 0, 360);
        }
        if (withText) {
            g.setFont(font);
            g.setColor(Theme.TEXT);
            g.drawString("Loading...", cx, y + d + 4, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
