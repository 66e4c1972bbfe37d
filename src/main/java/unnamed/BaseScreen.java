package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen frame: title bar, status line, content area (painted by paintItems) and the two
 * soft-key labels. Turns keys and pointer events into the screen's own calls: left soft key ->
 * onPauseTransition, right soft key -> onResume, game keys -> handleKeyEvent(-gameAction), pointer
 * events -> onPointerPressed/Dragged/Released in content-area coordinates.
 */
public abstract class BaseScreen extends Canvas {

    /** Told about selected items (ItemListScreen calls it). */
    protected SelectionListener listener;
    /** Lets horizontal drags page the screen (ItemListScreen reads it). */
    protected boolean swipeEnabled;

    private String title;
    private String leftLabel;
    private String rightLabel;
    /** Frame rectangle inside the canvas; a zero size means the whole canvas. */
    private int boundsX, boundsY, boundsW, boundsH;
    /** Set while this screen puts itself on the display, so onShow does not recurse. */
    private boolean showing;
    /** Which press is in progress: 0 none, 1 content, 2 left label, 3 right label. */
    private int pressTarget;

    protected BaseScreen() {
        setFullScreenMode(true);
    }

    /** Paints the content area; the origin is its top left corner and the clip is set to it. */
    protected abstract void paintItems(Graphics g);

    /** Left soft key. */
    protected abstract void onPauseTransition();

    /** Right soft key. */
    protected abstract void onResume();

    protected abstract void onPointerDragged(int x, int y);

    protected abstract void onPointerReleased(int x, int y);

    /** Called after a tap was handled; repaints. */
    protected void onPointerPressed(int x, int y) {
        repaint();
    }

    /** A key: -1 up, -6 down, -2 left, -5 right, -8 fire, or a raw key code. Repaints. */
    protected void handleKeyEvent(int keyCode) {
        repaint();
    }

    // ---- showing and hiding

    /** Puts this screen on the display. */
    public void show() {
        putOnDisplay();
    }

    /** Puts this screen back on the display (used to return to it). */
    public void hide() {
        putOnDisplay();
    }

    /** Puts this screen on the display. */
    public void layout() {
        putOnDisplay();
    }

    /**
     * Puts this screen on the display when it is not there yet; UiManager.showScreen calls it
     * back, and then it only runs handleShow and repaints.
     */
    public void onShow() {
        if (!showing && (UiManager.getCurrentScreen() != this
                || UiManager.getDisplay().getCurrent() != this)) {
            putOnDisplay();
        } else {
            handleShow();
            repaint();
        }
    }

    private void putOnDisplay() {
        if (showing)
            return;
        showing = true;
        try {
            UiManager.showScreen(this, this);
        } finally {
            showing = false;
        }
    }

    /** Hook run each time the screen is shown. */
    public void handleShow() {
        setFullScreenMode(true);
    }

    /**
     * Hook run when another screen replaces this one, before the new one is shown; it runs
     * onLeave then, so what a screen does on leaving is done before the next screen's work starts.
     */
    public void onHide() {
        onLeave();
    }

    /** Hook run when the screen leaves the display. */
    public void onLeave() {
    }

    /** Hook run when the screen comes onto the display (showNotify). */
    public void onShowNotify() {
        repaint();
    }

    protected void showNotify() {
        onShowNotify();
    }

    protected void sizeChanged(int w, int h) {
        invalidate();
        repaint();
    }

    /** Marks the layout as stale; ItemListScreen lays its items out again. */
    public void invalidate() {
    }

    /** Lays out again and repaints. */
    public void refresh() {
        invalidate();
        repaint();
    }

    /** Lays out again and repaints. */
    public void requestRepaint() {
        invalidate();
        repaint();
    }

    // ---- frame contents

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    /** Soft-key labels; null hides one. */
    public void setLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
        repaint();
    }

    public void setCommandListener(SelectionListener l) {
        listener = l;
    }

    public void setWrap(boolean wrap) {
        swipeEnabled = wrap;
    }

    /** Places the frame inside the canvas; a zero width or height means the whole canvas. */
    public void setBounds(int x, int y, int w, int h) {
        boundsX = x;
        boundsY = y;
        boundsW = w;
        boundsH = h;
        invalidate();
        repaint();
    }

    // ---- geometry

    /** Canvas width, or the display width, or 176. */
    public int getScreenWidth() {
        int w = getWidth();
        if (w <= 0)
            w = UiManager.getWidth();
        return w > 0 ? w : 176;
    }

    private int getScreenHeight() {
        int h = getHeight();
        if (h <= 0)
            h = UiManager.getHeight();
        return h > 0 ? h : 220;
    }

    private int frameWidth() {
        return boundsW > 0 ? boundsW : getScreenWidth() - boundsX;
    }

    private int frameHeight() {
        return boundsH > 0 ? boundsH : getScreenHeight() - boundsY;
    }

    private static int lineHeight() {
        return Theme.current().getFont().getHeight();
    }

    private static int titleHeight() {
        return lineHeight() + 4;
    }

    private static int statusHeight() {
        return lineHeight() + 2;
    }

    private static int labelsHeight() {
        return lineHeight() + 4;
    }

    /** Width of the content area. */
    public int getContentWidth() {
        return frameWidth();
    }

    /** Height of the content area. */
    public int getContentHeight() {
        return getViewHeight();
    }

    public int getViewWidth() {
        return frameWidth();
    }

    public int getViewHeight() {
        return Math.max(0, frameHeight() - titleHeight() - statusHeight() - labelsHeight());
    }

    /** True when the x, y, w, h box meets the clip of g. */
    public boolean isInClip(Graphics g, int x, int y, int w, int h) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        return x < cx + g.getClipWidth() && x + w > cx && y < cy + g.getClipHeight() && y + h > cy;
    }

    // ---- painting

    protected void paint(Graphics g) {
        Theme theme = Theme.current();
        Font font = theme.getFont();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        int w = frameWidth();
        int h = frameHeight();
        int top = titleHeight() + statusHeight();
        int bottom = h - labelsHeight();
        g.translate(boundsX, boundsY);
        g.setClip(0, 0, w, h);

        // title bar
        g.setColor(Theme.BAR);
        g.fillRect(0, 0, w, titleHeight());
        if (title != null) {
            Font bold = theme.getTitleFont();
            g.setFont(bold);
            g.setColor(Theme.BAR_TEXT);
            g.drawString(TextFormatter.fit(title, bold, w - 6), w / 2, 2, Graphics.TOP | Graphics.HCENTER);
        }

        // status line: status text at the left, subtitle at the right
        g.setColor(Theme.STATUS);
        g.fillRect(0, titleHeight(), w, statusHeight());
        g.setFont(font);
        g.setColor(Theme.STATUS_TEXT);
        String status = Theme.getStatus();
        String subtitle = Theme.getSubtitle();
        int statusWidth = 0;
        if (status != null) {
            status = TextFormatter.fit(status, font, w - 6);
            statusWidth = font.stringWidth(status) + 8;
            g.drawString(status, 3, titleHeight() + 1, Graphics.TOP | Graphics.LEFT);
        }
        if (subtitle != null)
            g.drawString(TextFormatter.fit(subtitle, font, w - 6 - statusWidth), w - 3,
                    titleHeight() + 1, Graphics.TOP | Graphics.RIGHT);

        // content area
        g.translate(0, top);
        g.setClip(0, 0, w, bottom - top);
        g.setColor(Theme.BACKGROUND);
        g.fillRect(0, 0, w, bottom - top);
        try {
            paintItems(g);
        } finally {
            g.translate(tx + boundsX - g.getTranslateX(), ty + boundsY - g.getTranslateY());
            g.setClip(0, 0, w, h);
        }

        // soft-key labels
        g.setColor(Theme.BAR);
        g.fillRect(0, bottom, w, h - bottom);
        g.setFont(font);
        g.setColor(Theme.BAR_TEXT);
        if (leftLabel != null)
            g.drawString(TextFormatter.fit(leftLabel, font, w / 2 - 4), 3, bottom + 2, Graphics.TOP | Graphics.LEFT);
        if (rightLabel != null)
            g.drawString(TextFormatter.fit(rightLabel, font, w / 2 - 4), w - 3, bottom + 2, Graphics.TOP | Graphics.RIGHT);
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
    }

    // ---- input

    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            onPauseTransition();
            return;
        }
        if (keyCode == -7) {
            onResume();
            return;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        if (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE)
            handleKeyEvent(-action);
        else
            handleKeyEvent(keyCode);
    }

    /** Holding up or down keeps moving. */
    protected void keyRepeated(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        if (action == UP || action == DOWN)
            handleKeyEvent(-action);
    }

    protected void pointerPressed(int x, int y) {
        x -= boundsX;
        y -= boundsY;
        int bottom = frameHeight() - labelsHeight();
        if (y >= bottom) {
            pressTarget = x < frameWidth() / 2 ? 2 : 3;
            return;
        }
        pressTarget = 1;
        onPointerPressed(x, y - titleHeight() - statusHeight());
    }

    protected void pointerDragged(int x, int y) {
        if (pressTarget == 1)
            onPointerDragged(x - boundsX, y - boundsY - titleHeight() - statusHeight());
    }

    protected void pointerReleased(int x, int y) {
        int target = pressTarget;
        pressTarget = 0;
        x -= boundsX;
        y -= boundsY;
        if (target == 1) {
            onPointerReleased(x, y - titleHeight() - statusHeight());
        } else if (target > 1 && y >= frameHeight() - labelsHeight()) {
            // a tap on a shown label works like its soft key
            boolean left = x < frameWidth() / 2;
            if (left && target == 2 && leftLabel != null)
                onPauseTransition();
            else if (!left && target == 3 && rightLabel != null)
                onResume();
        }
    }
}
