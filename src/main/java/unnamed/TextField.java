/*
 * Shows a label over a framed box of up to rows wrapped lines of the text, and edits the text in a
 * system TextBox. Fire (-8) or a tap runs edit, which remembers the current screen, shows the
 * TextBox with OK and Cancel, and listens to it. commandAction copies the typed string only for
 * that OK command, then shows and repaints the remembered screen.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A label over an input box. Fire or a tap opens a system TextBox to type the text; OK keeps it,
 * and both OK and Cancel return to the screen that was shown.
 */
public final class TextField extends Command implements javax.microedition.lcdui.CommandListener {

    private static final int PAD = 2;

    private final String labelText;
    private final TextItem label;
    private final int maxSize;
    /** lcdui TextField constraints: 0 any, 1 e-mail, 2 numeric, 3 phone number, ... */
    private final int constraints;
    private final int rows;
    private String text = "";

    private javax.microedition.lcdui.Command okCommand;
    private BaseScreen returnTo;

    public TextField(String label) {
        // Defaults: up to 64 characters, constraints 0, one row.
        this(label, 64, 0, 1);
    }

    public TextField(String label, int maxSize, int constraints) {
        this(label, maxSize, constraints, 1);
    }

    public TextField(String label, int maxSize, int constraints, int rows) {
        this.labelText = label == null ? "" : label;
        this.label = new TextItem(label);
        // Non-positive sizes fall back to 64 and rows to 1, keeping the TextBox size and box
        // height positive.
        this.maxSize = maxSize > 0 ? maxSize : 64;
        this.constraints = constraints;
        this.rows = rows > 0 ? rows : 1;
    }

    /** The text; "" when empty. */
    public String getText() {
        return text;
    }

    /** Sets the text; null clears it. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public int[] measure(Theme theme, int w, int h) {
        int labelHeight = label.measure(theme, w - 2 * PAD, h)[1];
        // Label height plus box plus top and bottom padding; e.g. label 18 and one row of a 14 px
        // font (box 18) give 18 + 18 + 4 = 40.
        return new int[] {w, labelHeight + boxHeight(theme.getFont()) + 2 * PAD};
    }

    private int boxHeight(Font font) {
        return rows * font.getHeight() + 4;
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        Font font = theme.getFont();
        if (selected)
            Theme.drawHighlight(g, x, y, w, h);
        label.paintText(g, font, x + PAD, y + PAD, w - 2 * PAD,
                selected ? Theme.HIGHLIGHT_TEXT : Theme.TEXT);
        int bh = boxHeight(font);
        int bx = x + PAD;
        // The box is aligned to the bottom of the given height, so the label sits in whatever is
        // left above it.
        int by = y + h - PAD - bh;
        int bw = w - 2 * PAD;
        g.setColor(Theme.BACKGROUND);
        g.fillRect(bx, by, bw, bh);
        g.setColor(selected ? Theme.BAR : Theme.LINE);
        g.drawRect(bx, by, bw - 1, bh - 1);
        // Wrapped 3 px in from each side of the frame, matching the x offset of the drawn text.
        String[] lines = TextItem.wrap(text, font, bw - 6);
        g.setFont(font);
        g.setColor(Theme.TEXT);
        for (int i = 0; i < lines.length && i < rows; i++) {
            String line = lines[i];
            // On the last visible row, when more lines follow, the row gets "..." so cut text
            // shows; fit may then shorten it again.
            if (i == rows - 1 && i < lines.length - 1)
                line = line + "...";
            g.drawString(TextFormatter.fit(line, font, bw - 6), bx + 3,
                    by + 2 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void handleKey(int keyCode) {
        if (keyCode == -8)
            edit();
    }

    public void onTap() {
        edit();
    }

    /** Opens the system text editor over the current screen. */
    private void edit() {
        // Captured before the TextBox replaces it, so commandAction knows where to go back.
        returnTo = UiManager.getCurrentScreen();
        TextBox box;
        try {
            box = new TextBox(labelText, text, maxSize, constraints);
        } catch (IllegalArgumentException e) {
            // the stored text does not suit the constraints or the size
            box = new TextBox(labelText, "", maxSize, constraints);
        }
        // Kept in a field because commandAction tells OK from Cancel by identity against it.
        okCommand = new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1);
        box.addCommand(okCommand);
        box.addCommand(new javax.microedition.lcdui.Command("Cancel",
                javax.microedition.lcdui.Command.CANCEL, 2));
        box.setCommandListener(this);
        UiManager.getDisplay().setCurrent(box);
    }

    /** OK or Cancel on the TextBox. */
    public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        if (c == okCommand)
            setText(((TextBox) d).getString());
        if (returnTo != null) {
            UiManager.getDisplay().setCurrent(returnTo);
            returnTo.repaint();
        }
    }
}
