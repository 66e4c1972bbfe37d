package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A home-page entry: a rendered thumbnail with its title; focusable once setSelected(true).
 */
public final class ThumbnailItem extends ImageItem {

    private final String text;
    private boolean selectable;

    public ThumbnailItem(String text, Image image) {
        super(image, 1);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Lets the selection stop on this item. */
    public void setSelected(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isFocusable() {
        return selectable;
    }
}
