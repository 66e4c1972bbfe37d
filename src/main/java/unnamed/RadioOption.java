package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A round check box with a label; fire or a tap toggles it before the screen's listener runs.
 */
public final class RadioOption extends Command {

    private static final int PAD = 3;

    private final TextItem label;
    private boolean checked;

    public RadioOption(String label) {
        this.label = new TextItem(label);
    }

    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean checked) {
        this.checked = checked;
    }

    public void handleKey(int keyCode) {
        if (keyCode == -8)
            checked = !checked;
    }

    public void onTap() {
        checked = !checked;
    }

    private static int mark(Font font) {
        return font.getHeight() - 2;
    }

    public int[] measure(Theme theme, int w, int h) {
        int d = mark(theme.getFont());
        int textHeight = label.measure(theme, w - 3 * PAD - d, h)[1];
        return new int[] {w, Math.max(textHeight, d) + 2 * PAD};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        Font font = theme.getFont();
        int d = mark(font);
        if (selected)
            Theme.drawHighlight(g, x, y, w, h);
        int cx = x + PAD;
        int cy = y + PAD + 2;
        g.setColor(Theme.BACKGROUND);
        g.fillArc(cx, cy, d - 1, d - 1, 0, 360);
        g.setColor(Theme.BAR);
        g.drawArc(cx, cy, d - 1, d - 1, 0, 360);
        if (checked) {
            g.setColor(Theme.HIGHLIGHT);
            g.fillArc(cx + 3, cy + 3, d - 6, d - 6, 0, 360);
        }
        label.paintText(g, font, x + 2 * PAD + d, y + PAD, w - 3 * PAD - d,
                selected ? Theme.HIGHLIGHT_TEXT : Theme.TEXT);
    }
}
