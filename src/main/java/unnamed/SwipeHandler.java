package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The "Menu" overlay of an ItemListScreen: a list of entries (Strings) drawn over the bottom of
 * the owner's content area. Up/down move, fire or a tap chooses: "Help" opens the help screen,
 * "Recommend to friend" the recommend screen. A tap outside the menu closes it.
 */
public final class SwipeHandler {

    private static final int PAD = 4;

    private final ItemListScreen owner;
    private final Vector entries;
    private int index;
    private boolean finished;

    public SwipeHandler(ItemListScreen owner, Object unused, Vector entries) {
        this.owner = owner;
        this.entries = entries != null ? entries : new Vector();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** -1 up, -6 down, -8 chooses the highlighted entry; other keys are ignored. */
    public void onKey(int keyCode) {
        int n = entries.size();
        if (n == 0)
            return;
        if (keyCode == -1)
            index = (index + n - 1) % n;
        else if (keyCode == -6)
            index = (index + 1) % n;
        else if (keyCode == -8)
            choose(index);
        else
            return;
        finished = true;
    }

    /** A drag inside the menu moves the highlight to the entry under the pointer. */
    public void onPointerDragged(int dy, int x, int y) {
        int i = entryAt(x, y);
        if (i >= 0 && i != index) {
            index = i;
            finished = true;
        }
    }

    /** A release on an entry chooses it; outside the menu it closes the menu. */
    public void onPointerReleased(int x, int y) {
        int[] box = box();
        if (x < box[0] || x >= box[0] + box[2] || y < box[1] || y >= box[1] + box[3]) {
            owner.finishTransition();
            return;
        }
        int i = entryAt(x, y);
        if (i >= 0)
            choose(i);
    }

    /** Feeds a key event to onKey and a pointer event to onPointerReleased. */
    public void handleEvent(InputEvent event) {
        if (event.pointer)
            onPointerReleased(event.x, event.y);
        else
            onKey(event.keyCode);
    }

    /** Draws the menu; g is set up for the owner's content area. */
    public void paint(Graphics g) {
        Font font = Theme.current().getFont();
        int[] box = box();
        int row = rowHeight(font);
        g.setColor(Theme.BAR);
        g.fillRect(box[0], box[1], box[2], box[3]);
        g.setFont(font);
        for (int i = 0; i < entries.size(); i++) {
            int ry = box[1] + PAD / 2 + i * row;
            if (i == index)
                Theme.drawHighlight(g, box[0] + 2, ry, box[2] - 4, row);
            g.setColor(Theme.BAR_TEXT);
            g.drawString(TextFormatter.fit(String.valueOf(entries.elementAt(i)), font, box[2] - 2 * PAD),
                    box[0] + PAD, ry + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void choose(int i) {
        String entry = String.valueOf(entries.elementAt(i));
        // the menu opens on its first entry next time
        index = 0;
        owner.finishTransition();
        if ("Help".equals(entry))
            new HelpScreen(owner).show();
        else if ("Recommend to friend".equals(entry))
            new RecommendScreen(owner);
        finished = true;
    }

    private static int rowHeight(Font font) {
        return font.getHeight() + 4;
    }

    /** Menu box in content-area coordinates: {x, y, w, h}, at the bottom left. */
    private int[] box() {
        Font font = Theme.current().getFont();
        int w = 0;
        for (int i = 0; i < entries.size(); i++)
            w = Math.max(w, font.stringWidth(String.valueOf(entries.elementAt(i))));
        w = Math.min(w + 2 * PAD, owner.getViewWidth());
        int h = entries.size() * rowHeight(font) + PAD;
        return new int[] {0, Math.max(0, owner.getViewHeight() - h), w, h};
    }

    /** Index of the entry at x, y, or -1. */
    private int entryAt(int x, int y) {
        int[] box = box();
        if (x < box[0] || x >= box[0] + box[2])
            return -1;
        int i = (y - box[1] - PAD / 2) / rowHeight(Theme.current().getFont());
        return y >= box[1] + PAD / 2 && i < entries.size() ? i : -1;
    }
}
