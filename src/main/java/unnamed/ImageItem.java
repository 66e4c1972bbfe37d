package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image placed by a Graphics anchor layout (HCENTER, LEFT or RIGHT); not focusable. A null
 * image takes no room.
 */
public class ImageItem extends Command {

    private Image image;
    private final int layout;

    public ImageItem(Image image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /** Caption text; a plain image has none. */
    public String getText() {
        return null;
    }

    public boolean isFocusable() {
        return false;
    }

    /** Room kept around the image for the selection frame. */
    private int pad() {
        return isFocusable() ? 2 : 0;
    }

    public int[] measure(Theme theme, int w, int h) {
        if (image == null)
            return new int[] {0, 0};
        return new int[] {image.getWidth() + 2 * pad(), image.getHeight() + 2 * pad()};
    }

    public void paint(Graphics g, Theme theme, ItemListScreen screen,
                      int x, int y, int w, int h, boolean selected) {
        if (image == null)
            return;
        int pad = pad();
        int iw = image.getWidth();
        int ix = x + (w - iw) / 2;
        if ((layout & Graphics.LEFT) != 0)
            ix = x + pad;
        else if ((layout & Graphics.RIGHT) != 0)
            ix = x + w - pad - iw;
        if (selected && isFocusable()) {
            g.setColor(Theme.HIGHLIGHT);
            g.fillRect(ix - pad, y, iw + 2 * pad, image.getHeight() + 2 * pad);
        }
        g.drawImage(image, ix, y + pad, Graphics.TOP | Graphics.LEFT);
    }
}
