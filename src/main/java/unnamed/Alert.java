package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message screen with up to two soft keys: the left one calls onLeftAction(mode), the right
 * one onRightAction(mode) on the listener. It does not leave by itself.
 */
public final class Alert extends ItemListScreen {

    private final ActionListener actionListener;
    private final int mode;
    private final String left;
    private final String right;

    public Alert(String title, String text, String left, String right, ActionListener l, int mode) {
        this.actionListener = l;
        this.mode = mode;
        this.left = left;
        this.right = right;
        setTitle(title);
        setLabels(left, right);
        addItem(new TextItem(text, Graphics.HCENTER));
    }

    protected void onPauseTransition() {
        if (left != null && actionListener != null)
            actionListener.onLeftAction(mode);
    }

    protected void onResume() {
        if (right != null && actionListener != null)
            actionListener.onRightAction(mode);
    }
}
