package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A channel row that only holds a place; the selection skips it.
 */
public final class PlaceholderItem extends ChannelItem {

    public PlaceholderItem(String text, Image image) {
        super(text, image, 4);
    }

    public boolean isFocusable() {
        return false;
    }
}
